/*
 * Callback for handling a tap on a course table entry.
 */
package com.garrora.kaoyanpro.app;

import com.garrora.kaoyanpro.model.CourseTableModel;

interface OnClickCourseItem {
	public void clickItem(CourseTableModel model);
}
