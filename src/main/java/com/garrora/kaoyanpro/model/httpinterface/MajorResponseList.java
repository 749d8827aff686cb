/*
 * Holds one page of MajorModel items together with the inherited skip, total and psize counters.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.MajorModel;

import java.util.ArrayList;

public class MajorResponseList extends InterfaceResponseListBase {

	public ArrayList<MajorModel> list;

	public MajorResponseList() {
		super();
	}



}
