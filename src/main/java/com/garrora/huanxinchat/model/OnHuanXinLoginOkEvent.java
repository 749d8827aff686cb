/*
 * Event object carrying a single login-outcome flag, set by the sender after construction.
 */
package com.garrora.huanxinchat.model;

public class OnHuanXinLoginOkEvent {

	//是否登陆成功
	public boolean isLoginok;
}
