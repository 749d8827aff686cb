/*
 * Wraps one UserAuthInfo profile in res next to the inherited status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.UserAuthInfo;

public class UserAuthInfoResponse extends InterfaceResponseBase {

	public UserAuthInfo res;

	public UserAuthInfoResponse() {
		super();
	}


}
