/*
 * Event object pairing an unread message count with a message id.
 */
package com.garrora.huanxinchat.model;

public class OnNewHuanXinMessageEvent {
	public int munReadMsgCount;
	public String msgId;
}
