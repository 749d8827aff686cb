/*
 * Wraps one CourseTableModel in res, the same shape as CourseDetailResponse, with the shared
 * status fields inherited.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTableModel;

public class CourseTableDetailResponse extends InterfaceResponseBase {

	public CourseTableModel res;

	public CourseTableDetailResponse() {
		super();
	}


}
