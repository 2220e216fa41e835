/*
 * Exposes one custom permission name as a constant for code.
 */
package com.veltevan.dreamnauting;

public final class Manifest {

     public static final class permission {
        public static final String dreamnauting="getui.permission.GetuiService.com.veltevan.dreamnauting";
    }
}
