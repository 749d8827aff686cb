/*
 * Base of the response wrappers in this package: it carries the status strings they share, and
 * each subclass adds a res field with its payload. All values stay raw strings without checks, so
 * callers read errcode and state as text.
 */
package com.garrora.kaoyanpro.model.httpinterface;

import com.garrora.kaoyanpro.model.BaseDataProvider;

public class InterfaceResponseBase extends BaseDataProvider {

    //错误码
    public String errcode;
    //错误消息
    public String errmsg;
    //版本
    public String version;
    public String state;

    public InterfaceResponseBase() {
        super();
    }

    @Override
    public String toString() {
        return "InterfaceResponseBase [errcode=" + errcode + ", errmsg="
                + errmsg + ", version=" + version + ", state=" + state + "]";
    }

}
