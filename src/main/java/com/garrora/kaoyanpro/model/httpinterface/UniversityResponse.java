/*
 * Wraps a paged university list in res next to the shared status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

public class UniversityResponse extends InterfaceResponseBase {

	public UniversityResponseList res;

	public UniversityResponse() {
		super();
	}
}
