/*
 * Holds one wallet transaction entry as public string fields; toString prints intro under the
 * label title, so log output shows "title=" for that field.
 */
package com.garrora.kaoyanpro.model;

public class WalletDetailModel extends BaseDataProvider{

	public WalletDetailModel() {
		super();
	}
	public String id;
	public String tuid;
	public String srcid;
	public String intro;
	public String type;
	public String money;
	public String ctime;
	public String balance;
	@Override
	public String toString() {
		return "WalletDetailModel [id=" + id + ", tuid=" + tuid + ", srcid="
				+ srcid + ", title=" + intro + ", type=" + type + ", money="
				+ money + ", ctime=" + ctime + ", balance=" + balance + "]";
	}


}
