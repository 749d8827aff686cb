/*
 * Wraps a paged task list in res; toString prints only res, leaving out the inherited status
 * fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class TaskListResponse extends InterfaceResponseBase {

	public TaskListResponseList res;

	public TaskListResponse() {
		super();
	}

	@Override
	public String toString() {
		return "TaskListResponse [res=" + res + "]";
	}
	
	
}
