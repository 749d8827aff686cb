/*
 * Holds one custom permission name as a static string constant.
 */
package com.garrora.kaoyanpro;

public final class Manifest {

    public static final class permission {
        public static final String kaoyanpro = "getui.permission.GetuiService.com.tal.kaoyanpro";
    }
}
