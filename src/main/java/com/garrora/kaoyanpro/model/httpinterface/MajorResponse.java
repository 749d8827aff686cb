/*
 * Wraps a paged major list in res; toString prints only res, not the inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class MajorResponse extends InterfaceResponseBase {

	public MajorResponseList res;

	public MajorResponse() {
		super();
	}

	@Override
	public String toString() {
		return "MajorResponse [res=" + res + "]";
	}
	
	
}
