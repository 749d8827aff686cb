/*
 * Wraps an AboutUs payload in res alongside the inherited error and version fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.AboutUs;

public class AboutUsResponse extends InterfaceResponseBase {

	public AboutUs res;

	public AboutUsResponse() {
		super();
	}
	
	
}
