/*
 * Holds one page of AppInfo items together with the inherited skip, total and psize counters.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.AppInfo;

import java.util.ArrayList;

public class RecommendedAppResponseList extends InterfaceResponseListBase {

	public ArrayList<AppInfo> list;

	public RecommendedAppResponseList() {
		super();
	}

}
