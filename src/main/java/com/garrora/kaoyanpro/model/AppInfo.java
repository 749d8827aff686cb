/*
 * Holds an app's id, name, url and intro as plain strings.
 */
package com.garrora.kaoyanpro.model;

public class AppInfo {
    public String id;
    public String name;
    public String url;
    public String intro;
}
