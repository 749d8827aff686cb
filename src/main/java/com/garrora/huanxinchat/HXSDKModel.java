/*
 * Persistence contract HXSDKHelper uses for the chat account and password; save methods report
 * success.
 */
package com.garrora.huanxinchat;

/**
 * 环信SDK的本地数据：当前登录的环信账号和密码
 */
public abstract class HXSDKModel {

	/**
	 * 保存环信账号，null为清除
	 */
	public abstract boolean saveHXId(String hxId);

	public abstract String getHXId();

	/**
	 * 保存环信密码，null为清除
	 */
	public abstract boolean savePassword(String pwd);
}
