/*
 * Carries notice counts with a flag; UserCenterActivity reads eventInfo.pays when flag is true, so
 * eventInfo must be set then.
 */
package com.garrora.kaoyanpro.model;

public class OnHaveHomeNoticeEvent  {
    public HomeNoticeModel eventInfo;
    public boolean flag = false;
}
