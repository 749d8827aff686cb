package com.garrora.huanxinchat;

/**
 * 联系人
 */
public class User {
	public String username; // 环信账号
	public String nick; // 昵称
	public String header; // 头像地址
}
