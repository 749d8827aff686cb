/*
 * Holds a page of CourseTableModel items together with the inherited skip, total and psize paging
 * strings.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CourseTableModel;

import java.util.ArrayList;

public class CourseTableResponseList extends InterfaceResponseListBase {

	public ArrayList<CourseTableModel> list;

	public CourseTableResponseList() {
		super();
	}

}
