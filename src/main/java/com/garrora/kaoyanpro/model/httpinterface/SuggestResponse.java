/*
 * Wraps a paged suggestion list in res next to the inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class SuggestResponse extends InterfaceResponseBase {

	public SuggestResponseList res;

	public SuggestResponse() {
		super();
	}

	
	
}
