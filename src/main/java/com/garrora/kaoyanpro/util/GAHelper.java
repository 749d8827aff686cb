/*
 * Joins its arguments with "_" and turns null or empty ones into "0". For example ("a", null, "c")
 * gives "a_0_c". A null array or no arguments gives "".
 */
package com.garrora.kaoyanpro.util;

import android.text.TextUtils;

public class GAHelper {

    public static String getLable(String... args) {

        String lable = "";
        if (args != null) {
            for (String arg : args) {
                String labelStr = arg;
                if (TextUtils.isEmpty(labelStr)) {
                    labelStr = "0";
                }
                // Since labelStr is never empty, this branch is taken only for the first argument.
                if (TextUtils.isEmpty(lable)) {
                    lable = labelStr;
                } else {
                    lable += ("_" + labelStr);
                }
            }
        }
        return lable;
    }
}
