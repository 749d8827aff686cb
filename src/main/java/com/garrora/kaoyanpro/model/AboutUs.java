/*
 * Holds one content string and is serializable through its base class.
 */
package com.garrora.kaoyanpro.model;

public class AboutUs extends BaseDataProvider{
    public String content;
    @Override
    public String toString() {
        return "AboutUs [content=" + content + "]";
    }
    
}
