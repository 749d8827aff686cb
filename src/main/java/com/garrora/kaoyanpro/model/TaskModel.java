/*
 * Holds one task record as public string fields plus a list of TaskScheme entries, and maps string
 * codes onto two enums. Both lookups scan the enum values in order and compare each value string
 * with equals. When nothing matches they fall back to the first constant, so an unknown or null
 * code yields COMMON or ALL instead of an error.
 */
package com.garrora.kaoyanpro.model;

import java.util.ArrayList;

public class TaskModel extends BaseDataProvider{

	public String ctime;
	public String content;
	public String id;
	public String title;
	public String uid;
	public String uname;
	public String total;
	public ArrayList<TaskScheme> list;
	public String schid;
	public String speid;
	public String schname;
	public String spename;
	public String cname;
	public String replyid;
	public String state;

	@Override
	public String toString() {
		return "TaskModel [id=" + id + ", title=" + title + ", uid=" + uid
				+ ", uname=" + uname + ", content=" + content + ", ctime="
				+ ctime + ", total=" + total + ", list=" + list + ", schids="
				+ schid + ", schnames=" + schname + ", speid=" + speid
				+ ", spename=" + spename + ", cname=" + cname + ", replyid="
				+ replyid + ", state=" + state + "]";
	}



	public TaskModel() {
		super();
	}

	/**
	 * State codes are kept as strings so they compare directly against the string state field.
	 */
	public enum TaskStateEnum
	{
		COMMON("0"),
		ACCEPT("1"),
		REJECT("2")
		;
		TaskStateEnum(String value)
		{
			this.value=value;
		}
		String value;
		public String getValue()
		{
			return value;
		}
	}

	/**
	 * The value strings run "0" to "2" in declaration order.
	 */
	public enum TaskRequireType{
		/**全部  */
		ALL("0"),
		/**指定学校  */
		SCHOOL("1"),
		/**指定提供方案者  */
		PARTAKE("2")
		;
		TaskRequireType(String value)
		{
			this.value=value;
		}
		String value;
		public String getValue()
		{
			return value;
		}

		/**
		 * Linear search over values(); for example "2" returns PARTAKE, while "9" or null leaves
		 * the default ALL.
		 */
		public static TaskRequireType getRequireType(String value)
		{
			TaskRequireType result = ALL;
			for (TaskRequireType temp:values()){
				if(temp.getValue().equals(value)){
					result = temp;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Reads this.state at call time; "1" gives ACCEPT, and anything unmatched, null included,
	 * gives COMMON.
	 */
	public TaskStateEnum getTaskStateEnum()
	{
		TaskStateEnum typeValue=TaskStateEnum.COMMON;
		for(TaskStateEnum temp:TaskStateEnum.values())
		{
			if(temp.getValue().equals(this.state))
			{
				typeValue=temp;
				break;
			}
		}
		return typeValue;
	}
}
