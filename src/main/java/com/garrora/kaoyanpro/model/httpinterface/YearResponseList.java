/*
 * Holds one page of plain year strings with the inherited paging counters.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import java.util.ArrayList;

public class YearResponseList extends InterfaceResponseListBase {


	public ArrayList<String> list;

	public YearResponseList() {
		super();
	}


}
