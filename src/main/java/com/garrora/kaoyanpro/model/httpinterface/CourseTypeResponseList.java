/*
 * Holds one page of CourseTypeModel items plus the inherited paging counters; toString prints only
 * the list, so skip, total and psize are missing from logs.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTypeModel;

import java.util.ArrayList;

public class CourseTypeResponseList extends InterfaceResponseListBase {

	public ArrayList<CourseTypeModel> list;

	public CourseTypeResponseList() {
		super();
	}

	@Override
	public String toString() {
		return "CourseTypeResponseList [list=" + list + "]";
	}
	
}
