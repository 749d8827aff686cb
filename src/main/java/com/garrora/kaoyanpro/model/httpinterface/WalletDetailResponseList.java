/*
 * Holds one page of WalletDetailModel entries plus a separate balance string and the inherited
 * paging counters; toString prints list and balance but not skip, total or psize.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.WalletDetailModel;

import java.util.ArrayList;

public class WalletDetailResponseList extends InterfaceResponseListBase {

	public ArrayList<WalletDetailModel> list;
	public String balance;

	public WalletDetailResponseList() {
		super();
	}
	@Override
	public String toString() {
		return "WalletDetailResponseList [list=" + list + ", balance="
				+ balance + "]";
	}

}
