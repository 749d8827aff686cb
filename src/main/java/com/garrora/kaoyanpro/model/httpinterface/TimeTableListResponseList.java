/*
 * Holds one page of timetable entries typed as CourseTableModel, with the inherited paging
 * counters; toString prints only the list, so skip, total and psize are missing.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTableModel;

import java.util.ArrayList;

public class TimeTableListResponseList extends InterfaceResponseListBase {

	public ArrayList<CourseTableModel> list;

	public TimeTableListResponseList() {
		super();
	}

	@Override
	public String toString() {
		return "TimeTableListResponseList [list=" + list + "]";
	}


}
