/*
 * Holds one course type; isSelected starts false and, like intro, is left out of toString.
 */
package com.garrora.kaoyanpro.model;

public class CourseTypeModel extends BaseDataProvider {
    
    public String id;
    public String name;
    public String intro;
    public boolean isSelected;
    
    @Override
    public String toString() {
        return "CourseTypeModel [id=" + id + ", name=" + name + "]";
    }
    
    
}
