package com.garrora.kaoyanpro.model;

public class MajorModel extends BaseDataProvider {

    public String id;
    public String name;
    public String pid;
    public String pname;
    /**
     * A view flag: starts false and is left out of toString.
     */
    public boolean isSelected = false;
    public MajorModel()
    {

    }
    @Override
    public String toString() {
        return "MajorModel [id=" + id + ", name=" + name + ", pname="
                + pname + ", pid=" + pid + "]";
    }
}
