/*
 * Holds chat target data as strings, with chatType starting at 1.
 */
package com.garrora.kaoyanpro.model;

public class HuanXinDataModel extends BaseDataProvider{

    public String isfromconversition;
    public String toUserId;
    public String nickname;
    public String toUserType;
    public int chatType = 1;
}
