/*
 * Holds one page of CourseModel items with the inherited skip, total and psize counters; toString
 * prints only the list, not those counters.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseModel;

import java.util.ArrayList;

public class CourseListResponseList extends InterfaceResponseListBase {

	public ArrayList<CourseModel> list;

	public CourseListResponseList() {
		super();
	}

	@Override
	public String toString() {
		return "CourseListResponseList [list=" + list + "]";
	}
	
}
