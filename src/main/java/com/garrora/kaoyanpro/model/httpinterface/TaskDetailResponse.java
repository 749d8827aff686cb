/*
 * Wraps a single TaskModel, with its scheme list, in res; toString prints only res, not the
 * inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.TaskModel;

public class TaskDetailResponse extends InterfaceResponseBase {

	public TaskModel res;

	public TaskDetailResponse() {
		super();
	}

	@Override
	public String toString() {
		return "TaskDetailResponse [res=" + res + "]";
	}

}
