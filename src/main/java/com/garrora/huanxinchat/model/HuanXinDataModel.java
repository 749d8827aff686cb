/*
 * Holds the target of a chat session as plain public fields on a BaseDataProvider: recipient id
 * and type, nickname and chat type.
 */
package com.garrora.huanxinchat.model;

import com.garrora.huanxinchat.BaseDataProvider;

public class HuanXinDataModel extends BaseDataProvider{
	public String isfromconversition;
	
	public int chatType = 1; //chatType用于商洽群之类的做判断，1.个人，2.商洽群。（该接口不返回chatType默认为1.个人。）

	public String toUserId;
	public String toUserType;
	public String nickname;

}
