/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.caltetor.yb;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.caltetor.yb.permission.JPUSH_MESSAGE";
    }
}
