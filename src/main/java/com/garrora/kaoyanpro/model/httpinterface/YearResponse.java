/*
 * Wraps a paged list of year strings in res next to the shared status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class YearResponse extends InterfaceResponseBase {

	public YearResponseList res;

	public YearResponse() {
		super();
	}


}
