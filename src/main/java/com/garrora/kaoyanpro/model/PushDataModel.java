/*
 * Holds a pushed message with its alert text, id, int type and taskid, and maps type codes to the
 * enum below.
 */
package com.garrora.kaoyanpro.model;

/**
 * 推送的的相关数据
 */
public class PushDataModel extends BaseDataProvider {

	public String alert;
	public String id;
	public int type;
	public String taskid;
	@Override
	public String toString() {
		return "PushDataModel [alert=" + alert + ", id=" + id + ", type="
				+ type + ", taskid=" + taskid + "]";
	}
	
	
	/**
	 * Matches the argument, not the type field, against each constant; an unlisted code such as 3
	 * returns null, so callers must check the result before switching on it.
	 */
	public PushDataTypeEnum getPushDataType(int value){
		PushDataTypeEnum dataType = null;
		for(PushDataTypeEnum temp : PushDataTypeEnum.values()){
			if(temp.getValue() == value){
				dataType = temp;
				break;
			}
		}
		return dataType;
	}
	
	/**
	 * 数据类型：1=首页，2=用户中心，4=app地址
	80 跳转获取更多老师信息界面
	81 跳转用户中心 -- 我要成为老师界面
	 */
	public enum PushDataTypeEnum{
		HOME_PAGE(1), //跳转到首页
		USERCENTER(2),//跳转到用户中心
		APP_URL(4), //跳转到 app 地址
		GET_NOTICE(80), //跳转获取更多老师的信息界面
		TEACHER_CHECKSUCCESS(81); //跳转用户中心 -- 我要成为老师界面
		
		
		
		int value;
		PushDataTypeEnum(int value){
			this.value = value;
		}
		public int getValue(){
			return value;
		}
	}
}
