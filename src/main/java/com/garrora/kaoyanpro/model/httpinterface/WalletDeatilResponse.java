/*
 * Wraps a paged wallet detail list in res; toString prints only res, leaving out the inherited
 * status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class WalletDeatilResponse extends InterfaceResponseBase {

	public WalletDetailResponseList res;

	public WalletDeatilResponse() {
		super();
	}
	@Override
	public String toString() {
		return "WalletDeatilResponse [res=" + res + "]";
	}

}
