package com.xiaomi.d.aclient;

import android.content.Context;
import android.os.Handler;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The app's push receiver: hands the reg id and a tapped message to MIPush's handler.
 */
public class MIPushReceiver extends PushMessageReceiver {

	@Override
	public void onReceiveRegisterResult(Context context, String regId) {
		send(MIPush._MsgType_BindRegId, regId);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		send(MIPush._MsgType_ReveicePullMsg, message);
	}

	private static void send(int what, Object obj) {
		Handler handler = MIPush.getHandler();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
