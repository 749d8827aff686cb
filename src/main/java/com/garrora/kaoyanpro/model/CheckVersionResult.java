/*
 * Holds a version check reply: a url, an int version and minversion, a description and a domain;
 * it is not Serializable.
 */
package com.garrora.kaoyanpro.model;

public class CheckVersionResult {
    public String url;
    public int version;
    public int minversion;
    public String verdesc;
    public String domain;

    @Override
    public String toString() {
        return "CheckVersionResult [url=" + url + ", version=" + version + ", minversion="
                + minversion + ", verdesc=" + verdesc + ", domain=" + domain + "]";
    }
}
