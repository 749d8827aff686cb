/*
 * Wraps the logged-in user's UserBasicInfoModel in res next to the shared status fields.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.UserBasicInfoModel;

public class LoginResponse extends InterfaceResponseBase {

    public UserBasicInfoModel res;

    public LoginResponse() {
        super();
    }


}
