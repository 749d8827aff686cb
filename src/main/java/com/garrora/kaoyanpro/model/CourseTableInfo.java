/*
 * Pairs a date with a map of lessons keyed by string; toString prints the map through each
 * lesson's own toString.
 */
package com.garrora.kaoyanpro.model;

import java.util.Date;
import java.util.HashMap;

public class CourseTableInfo extends BaseDataProvider{

    public Date date;
    public HashMap<String, CourseTableModel> course;
    
    @Override
    public String toString() {
        return "CourseTableInfo [ date=" + date
                + ", course=" + course + "]";
    }
}
