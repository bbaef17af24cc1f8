/*
 * Reports whether the running device's Android API level is at least Pie or Marshmallow.
 */
package com.xiaomi.d.aclient.finger.uitls;

import android.os.Build;

public class AndrVersionUtil {

    /**
     * True on Pie itself as well as on later releases, despite the name.
     */
    public static boolean isAboveAndrP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Also true on Marshmallow itself, the first release with the keystore features gated on it.
     */
    public static boolean isAboveAndrM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
