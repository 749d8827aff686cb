/*
 * Holds one page of SuggestionItemModel items together with the inherited skip, total and psize
 * paging strings.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.SuggestionItemModel;

import java.util.ArrayList;

public class SuggestResponseList extends InterfaceResponseListBase {
	public ArrayList<SuggestionItemModel> list;

	public SuggestResponseList() {
		super();
	}

}
