/*
 * Holds one news item as strings plus an int coll_state; it defines no toString, so logs show the
 * default Object form.
 */
package com.garrora.kaoyanpro.model;

public class NewsInfo extends BaseDataProvider {
    
    public String id;
    public String sid;
    public String cid;
    public String target;
    public String content;
    public String url;
    public String title;
    public String intro;
    public String hits;
    public String ctime;
    public String onpic;
    public String copyfrom;
    public String comments;
    public String cname;
    public int coll_state;
    
}
