/*
 * Stand-in for the MiPush SDK's receiver base (the SDK is not served by any registry): it turns
 * the stand-in service's broadcasts into the SDK's callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (MiPushClient.COMMAND_REGISTER.equals(intent.getStringExtra(MiPushClient.EXTRA_KIND))) {
            onReceiveRegisterResult(context, intent.getStringExtra(MiPushClient.EXTRA_REG_ID));
        } else {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
            if (message != null) {
                onNotificationMessageClicked(context, message);
            }
        }
    }

    public void onReceiveRegisterResult(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
