/*
 * Carries a CourseTableModel list directly in res, without the skip, total and psize counters that
 * the list payload classes add.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTableModel;

import java.util.ArrayList;

public class CourseTableResponse extends InterfaceResponseBase {

	public ArrayList<CourseTableModel> res;

	public CourseTableResponse() {
		super();
	}


}
