/*
 * Holds one page of UniversityModel items together with the inherited skip, total and psize paging
 * strings.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.UniversityModel;

import java.util.ArrayList;

public class UniversityResponseList extends InterfaceResponseListBase {


	public ArrayList<UniversityModel> list;

	public UniversityResponseList() {
		super();
	}


}
