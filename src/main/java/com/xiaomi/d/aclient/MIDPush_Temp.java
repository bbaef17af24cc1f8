/*
 * Registers the app with the MiPush service, subscribes it to topics and routes incoming push
 * messages to the splash screen. init starts registration only outside the push service process
 * and hands a CallbackImpl to MiPushClient. Its onInitializeResult then subscribes the topics,
 * stores the registration id and calls checkUploadRegId, which posts the id with the device sign
 * and topics to the server. onReceiveMessage turns each message into a PushItem and, depending on
 * whether the app runs and whether the SDK already notified, shows a notification or opens
 * SplashActivity with the item as JSON under dapp_pull_info.
 */
package com.xiaomi.d.aclient;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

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
import com.xiaomi.d.aclient.ui.activity.SplashActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MIDPush_Temp {
    // 消息推送
    private static final String TAG = "MIDPush";

    // 推送服务的id 和key
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Topics given at construction; they are subscribed after registration and also sent,
     * space-joined, in the registration upload.
     */
    String[] topics;
    MainApplication mApp;

    /**
     * Registration id from onInitializeResult; it stays null until then, so checkUploadRegId does
     * nothing before registration succeeds.
     */
    private String regId;

    // 推送日志输出
    static {
        new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
    }

    /**
     * Only stores its arguments; init must be called afterwards to start registration.
     */
    public MIDPush_Temp(MainApplication app, String[] topics) {
        this.mApp = app;
        this.topics = topics;

    }
    // 注册
    public boolean init() {
        // Returns true only when initialize was requested; false means this code is running inside
        // the app's own :pushservice process.
        boolean isInit = true;
        // 判断是否已经注册过
        ActivityManager manager = (ActivityManager) mApp.getSystemService(
                mApp.ACTIVITY_SERVICE);
        // 遍历服务
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(1000)) {
            // 进程id
            int myPid = android.os.Process.myPid();
            int pid = service.pid;
            // A match needs the service to live in this very process under the name package plus
            // ":pushservice", which only holds when this code runs in the push process itself.
            if (pid == myPid && (mApp.getPackageName() + ":pushservice").equals(service.process)) {
                isInit = false;
            }
        }
        if (isInit) {
              // 注册回调接口
            CallbackImpl mCallback = new CallbackImpl();
            // Registration is asynchronous; its result arrives later through
            // CallbackImpl.onInitializeResult.
            MiPushClient.initialize(mApp, APP_ID, APP_KEY, mCallback);
            return true;
        }
        return false;
    }
    // 设置topic
    public void setTopic(String[] topics) {
        // Subscribes each topic in its own call; results come back through
        // CallbackImpl.onSubscribeResult, which only logs them.
        for (int i=0; i<topics.length; i++) {
            String t = topics[i];
            MiPushClient.subscribe(mApp, t, null);
        }

    }
    // 显示通知
    private void showNotification(PushItem pushItem) {
        // A null item is dropped without any notification.
        if (pushItem != null) {
            // 获取消息通知器manager
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager)mApp.getSystemService(ns);
            // 定义状态条的图标
            int icon = R.drawable.icon;
            // 定义状态栏显示的信息
            CharSequence tickerText = "米数—消息通知";
            long when = System.currentTimeMillis();
            Context context = mApp.getApplicationContext();
            // 下拉展示的内容
            CharSequence contentTitle = pushItem.getTitle();
            CharSequence contentText = pushItem.getSubTitle();
            // 点击消息之后跳转的页面内容
            Intent notificationIntent = new Intent(mApp, SplashActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent whose extras are
            // replaced by the newest item, and with the fixed notification id 1 a new message
            // overwrites the previous notification.
            notificationIntent.putExtra("dapp_pull_info", JSONUtil.format(pushItem));
            // 创建PendingIntent
            PendingIntent contentItent = PendingIntent.getActivity(mApp, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Lights stay on for 5000 ms with 0 ms off, and auto-cancel removes the notification
            // once it is tapped.
            Notification notification = new Notification.Builder(context)
                    .setTicker(tickerText)                // 状态栏显示的消息
                    .setWhen(when)
                    .setSmallIcon(icon)
                    .setContentTitle(contentTitle)
                    .setSubText(contentText)
                    .setContentIntent(contentItent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setLights(Color.BLUE, 5000, 0)
                    .build();

            // 把Notification传递给 NotificationManager
            mNotificationManager.notify(1, notification);
        }
    }
    /**
     * 解释收到的 消息
     * @param pullItem
     */
    private void parseContent(PushItem pullItem) {

        // Opens the splash screen at once instead of posting a notification; it is used when the
        // app runs and the SDK has already notified.
        if (pullItem != null) {
            Context context = mApp.getApplicationContext();
            // 点击消息之后跳转的页面内容
            Intent notificationIntent = new Intent(mApp, SplashActivity.class);
            // NEW_TASK is required because the launch comes from the application context, and
            // CLEAR_TASK drops the activities already open so the splash screen starts fresh.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("dapp_pull_info", JSONUtil.format(pullItem));
            context.startActivity(notificationIntent);
        }
    }
    /**
     * Used when the app is not running; only NEW_TASK is set, so no existing task is cleared.
     */
    private void startActivity(PushItem pullItem) {
        if (pullItem != null) {
            Intent intent = new Intent(mApp.getApplicationContext(), SplashActivity.class);
            intent.putExtra("dapp_pull_info", JSONUtil.format(pullItem));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(intent);
        }
    }
    /**
     *  设置检测并且激活推送
     * */
    public void checkUploadRegId() {
        // Needs both a registration id and a logged-in user; when either is missing the method
        // sends no request.
        if (StringUtils.isEmpty(regId) == false &&
                mApp.getCurLoginUser() != null) {
            LogUtils.printLog("重新绑定设备");
            HashMap<String,String> vHashMap = new HashMap<String,String>();
            vHashMap.put("imei", mApp.getDigitalSign());
            vHashMap.put("regid", regId);
            // Each topic gets a trailing space, e.g. {"news","ops"} gives "news ops ".
            String topicDesc = "";
            for (int i=0; i<topics.length; i++) {
                topicDesc += topics[i]+" ";
            }
            vHashMap.put("topic", topicDesc);
            RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_uploadRegid(), new JSONObject(vHashMap), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response != null) {
                            // Only code 2801 records the initRegId preference; other codes, or a
                            // missing code field that makes getInt throw, leave it unset.
                            int code = response.getInt("code");
                            if (code == 2801) {
                                DConfig.Preference.setBooleanPref(mApp, "initRegId", true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; regId stays set, so a later call can send it
                    // again.
                    String desc = AppErrorUtils.getErrorDesc(error);
                    LogUtils.printLog(desc);
                }
            });
        }
    }

    public class CallbackImpl extends MiPushClient.MiPushClientCallback {

        @Override
        public void onUnsubscribeResult(long code, String reason, String topic) {
            Log.d(TAG, "onUnsubscribeResult is called.");
        }

        @Override
        public void onSubscribeResult(long code, String reason, String topic) {
            Log.d(TAG, "onSubscribeResult is called.");
        }

        @Override
        public void onReceiveMessage(String content, String alias, String topic, boolean hasNotified) {
            Log.d(TAG, "onReceiveMessage is called. " + content + ", " + alias + ", " + topic + ", " + hasNotified);
            // If the item is null, every branch below does nothing, since all three handlers check
            // for null.
            PushItem item = JSONUtil.parse(content, PushItem.class);
            // With the app running, a notification is shown unless the SDK already showed one, in
            // which case the splash screen opens directly; with the app not running, the splash
            // screen is launched.
            if (mApp.isAppRun())  {
                // 在前台收到消息，发出提示
                if (hasNotified == false) {
                    showNotification(item);
                } else {
                    parseContent(item);
                }
            } else {
               startActivity(item);
            }

        }

        // 初始化
        @Override
        public void onInitializeResult(long code, String reason, String regID) {
            Log.d(TAG, "onInitializeResult is called. " + regID);
            // An empty id means registration gave no id, so nothing is subscribed or uploaded.
            if (StringUtils.isEmpty(regID) == false) {
                // regId must be assigned before checkUploadRegId runs, because that method skips
                // the upload while the id is empty.
                setTopic(topics);
                regId = regID;
                checkUploadRegId();
            }
        }

        @Override
        public void onCommandResult(String command, long resultCode, String reason, List<String> params) {
            Log.d(TAG, "onCommandResult is called. " + command + ": " + params);
        }

    }
}
