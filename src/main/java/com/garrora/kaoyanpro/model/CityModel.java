/*
 * Holds a city's id, pid and name as strings, and is serializable through its base class.
 */
package com.garrora.kaoyanpro.model;

public class CityModel extends BaseDataProvider{

    public String id;
    public String pid;
    public String name;
    @Override
    public String toString() {
        return "CityModel [id=" + id + ", pid=" + pid + ", name=" + name + "]";
    }
    
}
