/*
 * Wraps a paged list of AppInfo entries in res next to the shared status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class RecommendedAppResponse extends InterfaceResponseBase {

	public RecommendedAppResponseList res;

	public RecommendedAppResponse() {
		super();
	}
}
