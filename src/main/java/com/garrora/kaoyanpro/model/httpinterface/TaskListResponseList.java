/*
 * Holds one page of TaskModel items with the inherited paging counters; toString prints only the
 * list, so skip, total and psize are missing.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.TaskModel;

import java.util.ArrayList;

public class TaskListResponseList extends InterfaceResponseListBase {

	public ArrayList<TaskModel> list;

	public TaskListResponseList() {
		super();
	}

	@Override
	public String toString() {
		return "TaskListResponseList [list=" + list + "]";
	}
	
	
}
