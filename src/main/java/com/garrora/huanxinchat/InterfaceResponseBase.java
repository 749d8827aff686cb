/*
 * Holds the registration reply; Gson fills these public fields, and the helper checks state
 * against "1".
 */
package com.garrora.huanxinchat;

public class InterfaceResponseBase extends BaseDataProvider{
	
	public String errcode;
	public String errmsg;//错误内容
	public String version;//版本
	public String state;//状态
	@Override
	public String toString() {
		return "InterfaceResponseBase [errcode=" + errcode + ", errmsg="
				+ errmsg + ", version=" + version + ", state=" + state + "]";
	}

	
}
