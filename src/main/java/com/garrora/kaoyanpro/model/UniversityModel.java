/*
 * Holds one university entry as public fields, plus two display flags that start false and are
 * left out of toString.
 */
package com.garrora.kaoyanpro.model;

public class UniversityModel extends BaseDataProvider {

    public String pname;
    public String pid;
    public String id;
    public String name;
    public boolean isSelected = false;
    public boolean isShowDel = false;
    public UniversityModel()
    {

    }
    @Override
    public String toString() {
        return "UniversityModel [id=" + id + ", name=" + name + ", pname="
                + pname + ", pid=" + pid + "]";
    }
}
