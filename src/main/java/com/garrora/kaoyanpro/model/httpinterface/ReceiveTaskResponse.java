/*
 * Wraps a paged task list in res; toString prints only res, leaving out the inherited status
 * fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class ReceiveTaskResponse extends InterfaceResponseBase {

	public ReceiveTaskResponseList res;

	public ReceiveTaskResponse() {
		super();
	}

	@Override
	public String toString() {
		return "ReceiveTaskResponse [res=" + res + "]";
	}
	
	
}
