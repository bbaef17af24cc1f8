/*
 * Connects the app to the push service and routes what the service delivers. init installs an SDK
 * logger whose methods do nothing, creates the shared static handler once, and registers for push
 * only when running in the app's main process. Messages sent to the handler from getHandler go one
 * of two ways. A registration id is stored in the static mRegId and uploaded. A pushed message is
 * parsed into a PushItem and opens a screen that carries it. An upload needs both a non-empty id
 * and a logged-in user, so MainApplication.loginUser calls updateRegId again once a user is known.
 */
package com.xiaomi.d.aclient;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.plugin.PushItem;
import com.xiaomi.d.aclient.ui.activity.HandActionActivity;
import com.xiaomi.d.aclient.ui.activity.LockManagerActivity;
import com.xiaomi.d.aclient.ui.activity.SplashActivity;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MIPush {

	public final static int _MsgType_BindTopic = 0;
	public final static int _MsgType_BindRegId = 99; // 接受到regid

	/**
	 * A message of this type must carry a MiPushMessage in obj, because the handler casts it
	 * without checking.
	 */
	public final static int _MsgType_ReveicePullMsg = 100;

	/**
	 * Preference key set to true once the server answers a registration id upload with code 2801.
	 */
	public final static String _ProfPull_Initialization = "_ProfPull_Initialization";

	public final static String TAG = MIPush.class.getCanonicalName();
	/**
	 * These credentials, with APP_KEY, are passed unchanged to registerPush in init.
	 */
	public static String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	/**
	 * Static, so every MIPush instance shares one handler; only the first init creates it.
	 */
	private static ReceviceHandler handler = null;

	/**
	 * Last registration id delivered through the handler; updateRegId returns early while it is
	 * empty.
	 */
	public static String mRegId;

	/**
	 * Set by init; every other instance method dereferences it, so init must run first.
	 */
	MainApplication mApp;

	/**
	 * Built with the no-argument Handler constructor, so it dispatches on the looper of the thread
	 * that runs init, which is the main thread when called from MainApplication.onCreate.
	 */
	public class ReceviceHandler extends Handler {
		private Context context;

		public ReceviceHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case _MsgType_ReveicePullMsg:
				MiPushMessage msgcontent = (MiPushMessage) msg.obj;
				String content = msgcontent.getContent();
				boolean bNotified = msgcontent.isNotified();//通知栏展示的消息
				LogUtils.printLog("==========", "接到了推送的消息：" + content + "    "+bNotified);
				// Messages take this screen-opening path whether or not they were shown in the
				// notification bar.
				clickNotifiacation(bNotified, content);
				break;
			case _MsgType_BindRegId:
				// The obj of this message must be a String, or the cast throws.
				mRegId = (String) msg.obj;
				updateRegId();
				break;
			}
		};
	};

	public void init(MainApplication context) {
		this.mApp = context;

		LoggerInterface newLogger = new LoggerInterface() {

			@Override
			public void setTag(String tag) {
			}

			@Override
			public void log(String content, Throwable t) {
			}

			@Override
			public void log(String content) {
			}
		};
		Logger.setLogger(mApp, newLogger);
		if (handler == null) {
			handler = new ReceviceHandler(context.getApplicationContext());
		}

		// Registers only when the current process is the app's main process, so other processes
		// hosting the application skip registration.
		if (shouldInit()) {
			MiPushClient.registerPush(mApp, APP_ID, APP_KEY);
		}

	}

	/**
	 * 判断是否是主进程
	 */
	private boolean shouldInit() {
		// Matches this process's pid against the running processes and accepts only the entry
		// named exactly as the package; a process named "package:push" fails the name check and
		// gives false.
		ActivityManager am = ((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = mApp.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	public void updateRegId() {

		// Either missing piece makes the method return silently without sending anything.
		if (StringUtils.isEmpty(mRegId))
			return;

		if(mApp.getCurLoginUser()==null)
			return;
		
		HashMap<String, String> vHashMap = new HashMap<String, String>();

		// The "imei" field carries the application's digital sign, not the raw device id.
		vHashMap.put("imei", mApp.getDigitalSign());
		vHashMap.put("regid", mRegId);

		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_uploadRegid(),
				new JSONObject(vHashMap), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only code 2801 sets the flag; any other code leaves it unchanged,
							// and a response without "code" throws a JSONException that is just
							// printed.
							if (response != null && response.getInt("code") == 2801) {
								DConfig.Preference.setBooleanPref(mApp, _ProfPull_Initialization, true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; nothing retries the upload.
						String desc = AppErrorUtils.getErrorDesc(error);
						LogUtils.printLog(desc);
					}
				});
	}

	public static ReceviceHandler getHandler() {
		return handler;
	}

	private void clickNotifiacation(Boolean hasNotified, String content) {
		// A content string that parses to null makes startActivity do nothing.
		PushItem pushItem = JSONUtil.parse(content, PushItem.class);
		startActivity(pushItem);
	}

	private void startActivity(PushItem pushItem) {
		if (pushItem != null) {
			
			// Uses the last resumed activity, held through a soft reference, and falls back to the
			// application when none is available.
			Context context = mApp.getCurActivity();
			if(context == null){
				context = mApp; 
			}
			
			Intent intent = null;
			
			// When the static unlock flag is set, the screen goes straight to HandActionActivity;
			// otherwise SplashActivity starts in a fresh task that clears the existing ones.
			if (LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS) { // 解锁后直接进入动作列表
				intent = new Intent(context, HandActionActivity.class);
			} else {
				intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			// The PushItem is serialized back to JSON under "dapp_pull_info" so the target screen
			// can read it.
			intent.putExtra("dapp_pull_info", JSONUtil.format(pushItem));
			// A screen started from the application context needs a task of its own.
			if (!(context instanceof android.app.Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);

		}
	}
}
