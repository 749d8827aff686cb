/*
 * Holds one received comment with its author, time, remark and star rating, all kept as strings,
 * with a toString that lists every field.
 */
package com.garrora.kaoyanpro.model;

public class ReceiveCommentModel extends BaseDataProvider {
    
    public String id;
    public String uid;
    public String uname;
    public String ctime;
    public String remark;
    public String star;
    @Override
    public String toString() {
        return "ReceiveCommentModel [id=" + id + ", uid=" + uid + ", uname=" + uname + ", ctime="
                + ctime + ", remark=" + remark + ", star=" + star + "]";
    }
    
}
