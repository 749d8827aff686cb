/*
 * Holds one page of ReceiveCommentModel items plus a score string and the inherited paging
 * counters; toString prints list and score but not skip, total or psize.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.ReceiveCommentModel;

import java.util.ArrayList;

public class ReceiveCommentResponseList extends InterfaceResponseListBase {

	public ArrayList<ReceiveCommentModel> list;
	public String score;

	public ReceiveCommentResponseList() {
		super();
	}

	@Override
	public String toString() {
		return "ReceiveCommentResponseList [list=" + list + ", score=" + score
				+ "]";
	}
	
	
}
