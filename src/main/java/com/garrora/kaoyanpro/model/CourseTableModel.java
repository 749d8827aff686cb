/*
 * Holds one scheduled lesson with a numeric day, hour, month, year and state, an optional comment
 * model, and an enum that names the state codes.
 */
package com.garrora.kaoyanpro.model;

public class CourseTableModel extends BaseDataProvider{
    
    public String id;
    public String uid;
    public String uname;
    public int day;
    public int hour;
    public int tuid;
    public String tname;
    public int state;
    public String title;
    public String stime;
    public String intro;
    public String area;
    public int sort;
    public String course;
    public CourseDetailRecommendedModel comment;
    public int month;
    public int year;
    
    /**
     * toString omits uid, uname, comment, month and year.
     */
    @Override
    public String toString() {
        return "CourseTableModel [id=" + id + ", day=" + day + ", hour=" + hour + ", tuid=" + tuid
                + ", tname=" + tname + ", state=" + state + ", title=" + title + ", stime=" + stime
                + ", intro=" + intro + ", area=" + area + ", sort=" + sort + ", course=" + course
                + "]";
    }

    /**
     * The values are strings even though the state field is an int, so lookups compare text; this
     * enum has no static lookup.
     */
    public enum CourseTableStateEnum{
        NEW("0"), //新建
        SEND("1"),//通知学生
        START("2"),//开始授课
        FINISH("3"),//授课完毕
        CANCEL("4");//排课取消
       String value;
       CourseTableStateEnum(String value){
           this.value = value;
       }
       public String getValue(){ return value;};
    }
    
    public CourseTableStateEnum getTableStateEnum(){
        CourseTableStateEnum result = CourseTableStateEnum.NEW;
        for(CourseTableStateEnum temp : CourseTableStateEnum.values()){
            // state+"" turns the int into text, so 3 matches FINISH; any code outside 0 to 4, such
            // as 7 or -1, keeps the NEW default.
            if(temp.getValue().equals(state+"")){
                result = temp;
                break;
            }
        }
        return result;
    }
    
    
    
}
