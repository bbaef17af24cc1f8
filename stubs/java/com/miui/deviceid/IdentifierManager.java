/*
 * Stand-in for MIUI's device identifier service (a system service of the device, not served by
 * any registry). This device offers no OAID.
 */
package com.miui.deviceid;

import android.content.Context;

public class IdentifierManager {
    public static boolean isSupported() {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }
}
