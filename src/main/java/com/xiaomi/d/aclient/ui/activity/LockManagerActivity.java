/*
 * Routes an incoming launch to the gesture lock screens and then finishes itself. With no stored
 * gesture password it opens the setup screen; otherwise it opens the verify screen, passing on any
 * extras it received.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.utils.StatUtils;

public class LockManagerActivity extends BasicActivity {
	/**
	 * Preference keys that HomeWebActivity removes on logout.
	 */
	public static final String DAPP_KEY_GESTURE_RESULT = "dapp_key_gesture_result";
	public static final String DAPP_KEY_FINGER_RESULT = "dapp_key_finger_result";
	public static final String DAPP_KEY_FINGER_SKIP = "dapp_key_finger_skip";

	public static final long TIME_DEV = 1000L;
	public static final int MAX_RETRY_CNT = 3;
	/**
	 * Set true by HomeWebActivity in onCreate and false in its onDestroy.
	 */
	public static boolean DAPP_KEY_UNLOCK_SUCCESS = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatUtils.updateCrash("权限组个数(LockManagerActivity):" + mainApp.getAllSyncPlugins().size());

		Intent intent;
		String gesturePasswd = DConfig.Preference.getStringPref(LockManagerActivity.this, DAPP_KEY_GESTURE_RESULT, "");
		if (TextUtils.isEmpty(gesturePasswd)) {
			intent = new Intent(LockManagerActivity.this, GestureLockSetActivity.class);
		} else {
			intent = new Intent(LockManagerActivity.this, GestureLockVerifyActivity.class);
			if(getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
		}

		startActivity(intent);
		finish();
		// No enter animation; this activity leaves with the disappear animation.
		overridePendingTransition(0, R.anim.disappear);
	}
}
