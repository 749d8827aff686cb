/*
 * Wraps one HomeNoticeModel in res next to the inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.HomeNoticeModel;

public class HomeNoticeResponse extends InterfaceResponseBase {

	public HomeNoticeModel res;

	public HomeNoticeResponse() {
		super();
	}
	

}
