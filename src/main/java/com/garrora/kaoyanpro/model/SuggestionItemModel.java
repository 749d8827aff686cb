/*
 * Holds one suggestion with its reply; unlike most models here, ctime is a long rather than a
 * string.
 */
package com.garrora.kaoyanpro.model;

public class SuggestionItemModel extends BaseDataProvider {

    public String id;
    public String content;
    public String reply;
    public long ctime;
    @Override
    public String toString() {
        return "SuggestionItemModel [id=" + id + ", content=" + content + ", reply=" + reply
                + ", ctime=" + ctime + "]";
    }
    
    
}
