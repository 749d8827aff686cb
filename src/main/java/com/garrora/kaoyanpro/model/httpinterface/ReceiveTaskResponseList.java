/*
 * Holds one page of TaskModel items with the inherited paging counters, the same shape as
 * TaskListResponseList; toString prints only the list.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.TaskModel;

import java.util.ArrayList;

public class ReceiveTaskResponseList extends InterfaceResponseListBase {

	public ArrayList<TaskModel> list;

	public ReceiveTaskResponseList() {
		super();
	}

	@Override
	public String toString() {
		return "ReceiveTaskResponseList [list=" + list + "]";
	}
	
	
}
