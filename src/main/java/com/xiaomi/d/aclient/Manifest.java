/*
 * Holds, as a compile-time constant, the permission name string for receiving push messages.
 */
package com.xiaomi.d.aclient;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.xiaomi.d.aclient.permission.MIPUSH_RECEIVE";
    }
}
