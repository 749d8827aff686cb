/*
 * Carries one scheme entry of the kind kept in TaskModel's list, as public string fields; toString
 * prints only some of them and leaves out tid and state.
 */
package com.garrora.kaoyanpro.model;

public class TaskScheme extends BaseDataProvider{



	public String ctime;
	public String tid;
	public String tuid;
	public String tname;
	public String hour;
	public String price;
	public String content;
	public String id;
	public String state;

	public TaskScheme() {
		super();
	}

	@Override
	public String toString() {
		return "TaskScheme [id=" + id + ", tuid=" + tuid + ", tname=" + tname
				+ ", content=" + content + ", ctime=" + ctime + ", hour="
				+ hour + ", price=" + price + "]";
	}





}
