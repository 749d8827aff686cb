/*
 * Holds one page of OrderInfoModel items with the inherited paging counters; toString prints only
 * the list, so skip, total and psize are missing from logs.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.OrderInfoModel;

import java.util.ArrayList;

public class OrderListRresponseList extends InterfaceResponseListBase {

	public ArrayList<OrderInfoModel> list;

	public OrderListRresponseList() {
		super();
	}

	@Override
	public String toString() {
		return "OrderListRresponseList [list=" + list + "]";
	}
	
	
}
