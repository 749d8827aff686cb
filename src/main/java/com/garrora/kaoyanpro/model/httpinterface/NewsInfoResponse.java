/*
 * Wraps a paged NewsInfo list in res next to the inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class NewsInfoResponse extends InterfaceResponseBase {

	public NewsInfoResponseList res;

	public NewsInfoResponse() {
		super();
	}
}
