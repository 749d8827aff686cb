/*
 * Holds one course record as strings, including a state code, with an enum and two lookups that
 * turn that code into a course state.
 */
package com.garrora.kaoyanpro.model;

public class CourseModel extends BaseDataProvider {
    
    public String id;
    public String cid;
    public String cname;
    public String title;
    public String scname;
    public String speids;
    public String content;
    public String hour;
    public String price;
    public String ctime;
    public String state;
    public String note;
    public String demographic;
    public String hourgoal;
    /**
     * toString leaves out demographic and hourgoal.
     */
    @Override
    public String toString() {
        return "CourseModel [id=" + id + ", cid=" + cid + ", cname=" + cname + ", scname=" + scname
                + ", title=" + title + ", speids=" + speids + ", content=" + content + ", hour="
                + hour + ", price=" + price + ", ctime=" + ctime + ", state=" + state + ", note="
                + note + "]";
    }
    public enum CourseStateEnum{
        NOTPASS("3"), //审核未通过
        UNDERCHECK("2"), //审核中
        GROUNDING("1"),//上架
        UNDERCARRIAGE("0");//下架
        
        String value;
        CourseStateEnum(String value){
            this.value = value;
        }
        public String getValue(){
            return value;
        }
        /**
         * Returns the constant whose value equals the argument exactly; null or an unlisted code
         * such as "5" yields GROUNDING rather than an error.
         */
        public static CourseStateEnum getCourseStateEnum(String value){
            CourseStateEnum resultEnum = CourseStateEnum.GROUNDING;
            for(CourseStateEnum temp : CourseStateEnum.values()){
                if(temp.getValue().equals(value)){
                    resultEnum = temp;
                    break;
                }
            }
            return resultEnum;
        }
    }
    
    /**
     * Repeats the static lookup on the state field with the same GROUNDING default, so state "2"
     * gives UNDERCHECK; if one loop changes without the other, the two can disagree.
     */
    public CourseStateEnum getCourseStateEnum(){
        CourseStateEnum resultEnum = CourseStateEnum.GROUNDING;
        for(CourseStateEnum temp : CourseStateEnum.values()){
            if(temp.getValue().equals(state)){
                resultEnum = temp;
                break;
            }
        }
        return resultEnum;
    }
}
