/*
 * Groups a user's authentication profile as public string fields: contact details, the target
 * school, major and year, exam subjects, and the bs-prefixed fields. The class does no parsing or
 * checks of its own, so values stay as the raw strings they were given. toString prints every
 * field.
 */
package com.garrora.kaoyanpro.model;

public class UserAuthInfo extends BaseDataProvider{
	
	public String uid;
	
	/**
	 * Kept as a plain string code; unlike UserBasicInfoModel, this class offers no enum lookup for
	 * it.
	 */
	public String state;
	
	public String percent;
	
	public String ctime;
	
	/* 联系方式 */
	public String phone; 
	
	 /* QQ */
	public String qq; 
	 
	 /* 支付宝账号 */
	public String alipay; 
	
	/* 个人简介 */
	public String intro; 
	
	public String realname;
	public String maexams;
	/* 考研一专业 */
	public String maexam1;
	/* 考研二专业 */
	public String maexam2;
	
	
	
	public String bsyear;
	public String baschid;
	public String bsschname;
	public String bsspeid;
	public String bsspename;
	
	
	
	 /* 主考专业ID */
	public String speid;
	/* 专业名称 */
	public String maspename;
	 /* 主考学校ID */
	public String maschid;
	/* 学校名称 */
	public String maschname; 
	 /* 考研年份 */
	public String mayear;

	@Override
	public String toString() {
		return "UserAuthInfo [uid=" + uid + ", state=" + state + ", percent="
				+ percent + ", ctime=" + ctime + ", phone=" + phone + ", qq="
				+ qq + ", alipay=" + alipay + ", intro=" + intro
				+ ", realname=" + realname + ", mayear=" + mayear
				+ ", maschid=" + maschid + ", maschname=" + maschname
				+ ", speid=" + speid + ", maspename=" + maspename
				+ ", maexams=" + maexams + ", maexam1=" + maexam1
				+ ", maexam2=" + maexam2 + ", bsyear=" + bsyear
				+ ", baschid=" + baschid + ", bsschname=" + bsschname
				+ ", bsspeid=" + bsspeid + ", bsspename=" + bsspename + "]";
	}
	

}
