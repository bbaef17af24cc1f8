/*
 * Stand-in for the MiPush SDK's client (the SDK and its push service are not available here).
 * registerPush assigns the app a reg id and delivers it the way the service does: a broadcast to
 * the app's registered PushMessageReceiver. sendMessage delivers a message the same way, as the
 * service does when one is sent to the app and tapped.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_REG_ID = "mipush_reg_id";
    static final String EXTRA_MESSAGE = "mipush_message";

    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (sRegId == null) {
            sRegId = UUID.nameUUIDFromBytes((context.getPackageName() + appId + appKey + System.nanoTime())
                    .getBytes()).toString();
        }
        Logger.log("registerPush " + appId + " -> " + sRegId);
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, COMMAND_REGISTER).putExtra(EXTRA_REG_ID, sRegId));
    }

    /** The reg id this device was given, or null before registration. */
    public static String getRegId(Context context) {
        return sRegId;
    }

    /** Delivers a message to the app as the push service does when the user taps it. */
    public static void sendMessage(Context context, String content) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, "message").putExtra(EXTRA_MESSAGE, new MiPushMessage(content, true)));
    }
}
