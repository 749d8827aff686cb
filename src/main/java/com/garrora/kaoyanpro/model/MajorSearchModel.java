/*
 * Groups a list of majors under one title; unlike most models here, it is not Serializable.
 */
package com.garrora.kaoyanpro.model;

import java.util.ArrayList;

/**
 * 专业搜索结果 model
 *
 */
public class MajorSearchModel{
    public String title;
    public ArrayList<MajorModel> majors;
}
