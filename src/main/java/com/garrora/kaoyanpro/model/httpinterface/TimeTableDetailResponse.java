/*
 * Wraps a single CourseTableModel in res as a timetable detail; toString prints only res, leaving
 * out errcode, errmsg, version and state.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTableModel;

public class TimeTableDetailResponse extends InterfaceResponseBase {

	public CourseTableModel res;

	public TimeTableDetailResponse() {
		super();
	}

	@Override
	public String toString() {
		return "TimeTableDetailResponse [res=" + res + "]";
	}


}
