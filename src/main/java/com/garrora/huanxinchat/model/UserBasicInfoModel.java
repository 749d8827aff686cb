/*
 * Holds one user's profile and teacher-verification record as plain string fields, usually filled
 * from JSON by getEntityFromJson through Gson. The raw state string is turned into a
 * UserAuthStateEnum by getAuthState, and a second enum maps third-party login platforms to their
 * string codes. getNimingUser returns a blank instance instead of a copy.
 */
package com.garrora.huanxinchat.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garrora.huanxinchat.BaseDataProvider;

public class UserBasicInfoModel extends BaseDataProvider {

	public String uid; // 用户ID
	public String uname; // 用户名
	public String istim = "0"; 

	public String state; // 认证状态，取值见 UserAuthStateEnum
	public String reject_reason; // 驳回理由
	public String percent; // 认证进度
	public String ctime; // 认证时间

	public String showname; // 显示的老师名字
	public String phone; // 手机号
	public String qq; // qq号
	public String alipay; // 支付宝账号
	public String intro; // 个人介绍

	public String realname; // 真实姓名
	public String education; // 学历
	public String mayear; // 保研学年
	public String maschid; // 保研学校
	public String maschname; // 保研学校名称
	public String maspeid; // 保研专业
	public String maspename; // 保研专业名称
	public String maexams; // 保研综合成绩
	public String maexam1; // 保研外语
	public String maexam2; // 保研政治
	public String bsyear; // 研究生入学年
	public String bsschid; // 毕业院校id
	public String bsschname; // 研究生毕业学校名称
	public String bsspeid; // 毕业专业id
	public String bsspename; // 研究生毕业专业名称
	public String schid;
	public String schname; // 考研院校名称
	public String speids; // 专业ids(辅导专业)
	public String spenames; // 专业名称(辅导专业)
	public String pay_percent;

	/**
	 * Omits istim and showname from the listed fields.
	 */
	@Override
	public String toString() {
		return "UserBasicInfoModel [uid=" + uid + ", uname=" + uname
				+ ", state=" + state + ", reject_reason=" + reject_reason
				+ ", percent=" + percent + ", ctime=" + ctime + ", phone="
				+ phone + ", qq=" + qq + ", alipay=" + alipay + ", intro="
				+ intro + ", realname=" + realname + ", education=" + education
				+ ", mayear=" + mayear + ", maschid=" + maschid
				+ ", maschname=" + maschname + ", maspeid=" + maspeid
				+ ", maspename=" + maspename + ", maexams=" + maexams
				+ ", maexam1=" + maexam1 + ", maexam2=" + maexam2 + ", bsyear="
				+ bsyear + ", bsschid=" + bsschid + ", bsschname=" + bsschname
				+ ", bsspeid=" + bsspeid + ", bsspename=" + bsspename
				+ ", schid=" + schid + ", schname=" + schname + ", speids="
				+ speids + ", spenames=" + spenames + ", pay_percent="
				+ pay_percent + "]";
	}
 
	/**
	 * Maps the string codes kept in state to named steps; getValue returns the code.
	 */
	public enum UserAuthStateEnum {
		STEP1("0"), SUCCESS("1"), STEP2("2"), STEP3("3"), CHECK("4"), REJECT(
				"5");
		String value;

		private UserAuthStateEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Compares state with every constant's code in turn. A null or unknown state, such as "9",
	 * falls back to STEP1, while "4" yields CHECK.
	 */
	public UserAuthStateEnum getAuthState() {
		UserAuthStateEnum value = UserAuthStateEnum.STEP1;
		UserAuthStateEnum[] values = UserAuthStateEnum.values();
		for (UserAuthStateEnum temp : values) {
			if (temp.getValue().equals(state)) {
				value = temp;
				break;
			}
		}
		return value;
	}

	/**
	 * Each login platform is identified by a string code that getValue returns.
	 */
	public enum UserThirdPartLoginPlatfromEnum {
		SINA("3"), QZONE("1"), RENREN("2");

		String value;

		private UserThirdPartLoginPlatfromEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}



	/**
	 * Ignores its argument and returns a new instance in which only istim has a value ("0").
	 */
	public static UserBasicInfoModel getNimingUser(UserBasicInfoModel userInfo) {
		UserBasicInfoModel nm = new UserBasicInfoModel();
		return nm;
	}
	
	
	/**
	 * Gson returns null for null or empty input, and an exception from malformed JSON is
	 * swallowed, leaving null as well, so callers must check the result.
	 */
	public static UserBasicInfoModel getEntityFromJson(String jsonStr) {
		UserBasicInfoModel model = null;

		Gson gson = new GsonBuilder().create();
		try 
		{
			model = gson.fromJson(jsonStr, UserBasicInfoModel.class);
		} catch (Exception e) 
		{

		}
		return model;
	}
	

}
