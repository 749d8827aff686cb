/*
 * Wraps a single OrderInfoModel in res; toString prints only res, leaving out errcode, errmsg,
 * version and state.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.OrderInfoModel;

public class OrderDetailResponse extends InterfaceResponseBase {

	public OrderInfoModel res;

	public OrderDetailResponse() {
		super();
	}

	@Override
	public String toString() {
		return "OrderDetailResponse [res=" + res + "]";
	}
	
	
}
