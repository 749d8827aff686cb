/*
 * Carries an eventInfo string and a state code for a course state change.
 */
package com.garrora.kaoyanpro.model;

public class OnCourseStateChangeEvent  {
    public String eventInfo;
    /**课程状态，1为上架，0为下架 {@link CourseModel.CourseStateEnum}*/
    public String state;
}
