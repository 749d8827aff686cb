/*
 * Wraps a paged order list in res; toString prints only res, not the inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class OrderListResponse extends InterfaceResponseBase {

	public OrderListRresponseList res;

	public OrderListResponse() {
		super();
	}

	@Override
	public String toString() {
		return "OrderListResponse [res=" + res + "]";
	}
	
	
}
