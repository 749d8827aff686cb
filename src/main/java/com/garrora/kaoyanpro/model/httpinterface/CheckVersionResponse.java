/*
 * Wraps a CheckVersionResult in res on top of the inherited response fields; toString prints only
 * res, not errcode, errmsg, version or state.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.CheckVersionResult;

public class CheckVersionResponse extends InterfaceResponseBase {

	public CheckVersionResult res;

	public CheckVersionResponse() {
		super();
	}

	@Override
	public String toString() {
		return "CheckVersionResponse [res=" + res + "]";
	}
	
	
}
