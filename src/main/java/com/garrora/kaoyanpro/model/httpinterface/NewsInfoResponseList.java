/*
 * Holds one page of NewsInfo items together with the inherited skip, total and psize counters.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.NewsInfo;

import java.util.ArrayList;

public class NewsInfoResponseList extends InterfaceResponseListBase {

	public ArrayList<NewsInfo> list;

	public NewsInfoResponseList() {
		super();
	}




}
