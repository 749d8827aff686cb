/*
 * Wraps a paged comment list in res; toString prints only res, leaving out the inherited status
 * fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class ReceiveCommentResponse extends InterfaceResponseBase {

	public ReceiveCommentResponseList res;

	public ReceiveCommentResponse() {
		super();
	}

	@Override
	public String toString() {
		return "ReceiveCommentResponse [res=" + res + "]";
	}
	
	
}
