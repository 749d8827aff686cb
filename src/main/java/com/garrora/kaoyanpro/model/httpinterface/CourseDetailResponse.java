/*
 * Wraps a single CourseTableModel in res, with the shared error and version fields inherited.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTableModel;

public class CourseDetailResponse extends InterfaceResponseBase {

	public CourseTableModel res;

	public CourseDetailResponse() {
		super();
	}

}
