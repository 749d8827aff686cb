/*
 * Holds a comment's text, time and star value; each starts as an empty string, so unset fields are
 * not null.
 */
package com.garrora.kaoyanpro.model;

public class CourseDetailRecommendedModel extends BaseDataProvider {
    
    public String info="";
    public String ctime="";
    public String star="";
    @Override
    public String toString() {
        return "CourseDetailRecommendedModel [info=" + info + ", ctime=" + ctime + ", star=" + star
                + "]";
    }
    
}
