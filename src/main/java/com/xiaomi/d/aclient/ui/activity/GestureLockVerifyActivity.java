/*
 * Gates entry to the app behind the saved gesture pattern or, if one is enrolled, a fingerprint.
 * onCreate reads the stored gesture key and fingerprint flags from preferences, sets up the lock
 * view and its custom painter, and builds the fingerprint manager on a background thread. A
 * handler message then shows the fingerprint icon or cancels fingerprint listening. Gesture and
 * fingerprint failures share one counter; reaching the retry limit clears the stored lock
 * settings, logs out and goes to login. On success, control goes to fingerprint setup or to
 * HandActionActivity with the original extras.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.wangnan.library.GestureLockView;
import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.model.Point;
import com.wangnan.library.painter.Painter;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.finger.FingerprintCallback;
import com.xiaomi.d.aclient.finger.FingerprintVerifyManager;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;
import com.xiaomi.d.aclient.lib.utils.Device;
import com.xiaomi.d.aclient.utils.StatUtils;
import com.xiaomi.d.aclient.utils.SystemPropertyUtil;

/**
 * 验证手势密码或者指纹
 */
public class GestureLockVerifyActivity extends BasicActivity {

    /**
     * Stored gesture key, compared verbatim with the key the lock view reports on completion.
     */
    private String mGesturePass = "";
    /**
     * Read from preferences in onCreate; mHasFingerPass decides whether fingerprint unlock is
     * offered here, and both flags decide whether fingerprint setup is offered after a gesture
     * success.
     */
    private boolean mHasFingerPass, mSkipFingerPass;
    /**
     * Written by threadInit, and stays null if building it throws; every use checks for null
     * first.
     */
    private FingerprintVerifyManager mFingerVerifyManager;
    private ImageView mImageFinger;
    private GestureLockView gestureLockView;
    private TextView verifyTopTip;
    /**
     * Shared by gesture attempts of four or more points and by fingerprint failures, so both
     * methods together use up one budget of LockManagerActivity.MAX_RETRY_CNT tries.
     */
    private int verifyCnt;
    /**
     * 指纹管理器初始化完成后，决定显示指纹图标或取消指纹验证
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mFingerVerifyManager != null) {
                        // Clearing the whole queue also stops runnableTime, so the three-second
                        // cutoff no longer applies once this message arrives.
                        handler.removeCallbacksAndMessages(null);
                        // The icon is shown only when fingerprint unlock is enabled for the app
                        // and the manager reports it can fingerprint; otherwise listening is
                        // cancelled so the sensor callback never fires.
                        if (mHasFingerPass && mFingerVerifyManager != null && mFingerVerifyManager.canFingerprint()) {
                            setFingerImageVisible();
                            mImageFinger.setImageResource(R.drawable.img_finger_false);
                        } else {
                            if (mFingerVerifyManager != null) {
                                mFingerVerifyManager.cancelFingerprint();
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Counts runnableTime ticks; it is reset only when a new activity instance is created.
     */
    int initSecond;
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            initSecond += 1;
            // First tick runs one second after onCreate; on the third tick, about three seconds
            // in, the queue is cleared, dropping a pending message 1 so the fingerprint icon stays
            // invisible.
            if (initSecond >= 3) {
                handler.removeCallbacksAndMessages(null);
            } else {
                handler.postDelayed(this, 1000);
            }

        }
    };
    Thread threadInit = new Thread() {
        @Override
        public void run() {
            try {
                // Building on a worker thread keeps onCreate from waiting on fingerprint setup;
                // any exception leaves the manager null, which message 1 treats as no fingerprint.
                mFingerVerifyManager = new FingerprintVerifyManager.Builder(GestureLockVerifyActivity.this).callback(fingerprintCallback).build();
            } catch (Exception e) {
                mFingerVerifyManager = null;
            }
            // Posted from the worker thread to a handler created on the main thread, so
            // handleMessage and its view updates run on the UI thread.
            handler.sendEmptyMessageDelayed(1, 400);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        this.setTranslucentStatusBar(true);

        mGesturePass = DConfig.Preference.getStringPref(this, LockManagerActivity.DAPP_KEY_GESTURE_RESULT, "");
        mHasFingerPass = DConfig.Preference.getBooleanPref(this, LockManagerActivity.DAPP_KEY_FINGER_RESULT, false);
        mSkipFingerPass = DConfig.Preference.getBooleanPref(this, LockManagerActivity.DAPP_KEY_FINGER_SKIP, false);

        verifyTopTip = findViewById(R.id.verify_top_tip);
        gestureLockView = findViewById(R.id.gesture_locker_view);
        mImageFinger = findViewById(R.id.iv_finger_lock);
        // DappPainter draws the points; setRadiusRatio and the press colour must be set before the
        // user starts drawing.
        gestureLockView.setPainter(new DappPainter());
        gestureLockView.setRadiusRatio(1);
        gestureLockView.setPressColor(getResources().getColor(R.color.gesture_line));
        gestureLockView.setLineThickness(DensityUtil.dip2px(1));
        setGestureListener();
        // Hidden until message 1 decides; INVISIBLE keeps its layout space reserved.
        mImageFinger.setVisibility(View.INVISIBLE);
        handler.postDelayed(runnableTime, 1000);
        try {
            threadInit.start();
        } catch (Exception e) {
        }
        // Records the count of sync plugins with the crash reporter.
        StatUtils.updateCrash("权限组个数(GestureLockVerifyActivity):" + mainApp.getAllSyncPlugins().size());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an existing manager that can fingerprint is replaced with a fresh one on the same
        // callback; a null manager stays null.
        if (mHasFingerPass && mFingerVerifyManager != null && mFingerVerifyManager.canFingerprint()) {
            mFingerVerifyManager = new FingerprintVerifyManager.Builder(this)
                    .callback(fingerprintCallback)
                    .build();
        }
    }

    private void setFingerImageVisible() {
        String result = SystemPropertyUtil.getSystemProperty("ro.hardware.fp.fod");
        // With the property reading "true" the icon is removed from layout (GONE); any other
        // value, or null, shows it.
        if (result != null && result.equals("true")) {
            mImageFinger.setVisibility(View.GONE);
        } else {
            mImageFinger.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置手势密码结果回调
     */
    private void setGestureListener() {
        gestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onComplete(String key) {
                // After the limit, further patterns are wiped and neither counted nor checked.
                if (verifyCnt >= LockManagerActivity.MAX_RETRY_CNT) {
                    gestureLockView.clearView();
                    return;
                }
                // Patterns under four points are cleared without using a try.
                if (key.length() >= 4) {
                    verifyCnt++;
                    if (key.equals(mGesturePass)) {
                        verifyTopTip.setText(getString(R.string.unlock_success_verify));
                        // Detaching the listener ignores any input drawn while the next screen is
                        // starting.
                        gestureLockView.setGestureLockListener(null);
                        // Setup is offered only when the device can fingerprint, the user has not
                        // skipped it and it is not already enabled; otherwise listening is
                        // cancelled before going home.
                        if (mFingerVerifyManager != null && mFingerVerifyManager.canFingerprint()
                                && !mSkipFingerPass && !mHasFingerPass) {
                            start2FingerSet();
                        } else {
                            if (mFingerVerifyManager != null) {
                                mFingerVerifyManager.cancelFingerprint();
                            }
                            startActivityRoot();
                        }
                    } else {
                        // The try that reaches the limit wipes the gesture and fingerprint
                        // preferences and logs out, so the next start needs a fresh login.
                        if (verifyCnt >= LockManagerActivity.MAX_RETRY_CNT) {
                            verifyTopTip.setText(R.string.unlock_failed_relogin);
                            gestureLockView.setGestureLockListener(null);
                            gestureLockView.clearView();
                            DConfig.Preference.removePref(GestureLockVerifyActivity.this, LockManagerActivity.DAPP_KEY_GESTURE_RESULT);
                            DConfig.Preference.removePref(GestureLockVerifyActivity.this, LockManagerActivity.DAPP_KEY_FINGER_RESULT);
                            DConfig.Preference.removePref(GestureLockVerifyActivity.this, LockManagerActivity.DAPP_KEY_FINGER_SKIP);
                            mainApp.loginOut();

                            // The one-second delay keeps the relogin message on screen before the
                            // task is replaced by login.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    go2Login();
                                }
                            }, 1000);
                        } else {
                            // With two or more tries left (limit minus count above 1) the retry
                            // text shows; with exactly one left, the last-chance text.
                            if (LockManagerActivity.MAX_RETRY_CNT - verifyCnt > 1) {
                                verifyTopTip.setText(getString(R.string.unlock_failed_retry));
                                setShakeAnimation(verifyTopTip);
                                gestureLockView.clearView();
                            } else {
                                verifyTopTip.setText(R.string.unlock_failed_last);
                                setShakeAnimation(verifyTopTip);
                                gestureLockView.clearView();
                            }
                        }
                    }
                } else {
                    gestureLockView.clearView();
                }
            }
        });
    }

    public void setShakeAnimation(View view) {
        // Two shake cycles.
        view.startAnimation(shakeAnimation(2));
    }

    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     */
    public static Animation shakeAnimation(int counts) {
        // Shifts the view up to 10 px to the right and back; CycleInterpolator(counts) repeats
        // that sine swing counts times within the 300 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    /**
     * Fingerprint results; failures increase the same verifyCnt as wrong gestures and follow the
     * same limit and message rules.
     */
    FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public void onSucceeded() {
            //指纹验证成功
            Log.d("FingerprintCallback", "onSucceeded");
            mImageFinger.setImageResource(R.drawable.img_finger_true);
            verifyTopTip.setText(getString(R.string.unlock_success_verify));
            // A fingerprint match skips the setup offer and goes straight on with the intent
            // extras.
            startActivityRoot();
        }

        @Override
        public void onFailed() {
            //指纹验证失败
            Log.d("FingerprintCallback", "onFailed");
            verifyCnt++;
            if (verifyCnt >= LockManagerActivity.MAX_RETRY_CNT) {
                verifyTopTip.setText(R.string.unlock_failed_relogin);
                if (mFingerVerifyManager != null) {
                    mFingerVerifyManager.cancelFingerprint();
                }
                DConfig.Preference.removePref(GestureLockVerifyActivity.this, LockManagerActivity.DAPP_KEY_GESTURE_RESULT);
                DConfig.Preference.removePref(GestureLockVerifyActivity.this, LockManagerActivity.DAPP_KEY_FINGER_RESULT);
                DConfig.Preference.removePref(GestureLockVerifyActivity.this, LockManagerActivity.DAPP_KEY_FINGER_SKIP);
                mainApp.loginOut();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        go2Login();
                    }
                }, 1000);
            } else {
                if (LockManagerActivity.MAX_RETRY_CNT - verifyCnt > 1) {
                    verifyTopTip.setText(R.string.unlock_failed_retry);
                    setShakeAnimation(verifyTopTip);
                } else {
                    verifyTopTip.setText(R.string.unlock_failed_last);
                    setShakeAnimation(verifyTopTip);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            // The lockout text shows only after at least one counted failure.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && verifyCnt > 0) {
                verifyTopTip.setText(R.string.unlock_finger_error7);
            }
        }

        @Override
        public void onNoneEnrolled() {
            //硬件可用，但未录入指纹
        }

        @Override
        public void onHwUnavailable() {
            //硬件不可用
        }

        @Override
        public void onUsepwd() {
            //用户通过锁屏密码解锁
        }

        @Override
        public void onCancel() {
            //用户取消解锁
            Log.d("FingerprintCallback", "onCancel");
        }
    };

    public void start2FingerSet() {
        Intent intent = new Intent(this, FingerprintSetActivity.class);
        startActivity(intent);
        // Finishing removes the lock screen from the back stack; the zero animations make the
        // switch instant.
        finish();
        overridePendingTransition(0, 0);
    }

    private void go2Login() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK makes login the only activity in its task, so Back cannot
        // return to a locked screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void startActivityRoot() {
        Intent intentHome = new Intent(this, HandActionActivity.class);
        // Pass-through of launch extras lets HandActionActivity act on push data, such as
        // dapp_pull_info, that came with the locked launch.
        if (getIntent().getExtras() != null)
            intentHome.putExtras(getIntent().getExtras());
        startActivity(intentHome);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Grid spacing unit; for example, a 1080 px display where dip2px(80) returns 240 gives (1080 -
     * 240) / 3 = 280, and the pressed stroke width is 280 / 6 = 46 px.
     */
    int pointWidth = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(80)) / 3;

    /**
     * Inner class so it can read resources, pointWidth and gestureLockView; the empty
     * drawErrorPoint makes error points invisible.
     */
    class DappPainter extends Painter {
        @Override
        public void drawNormalPoint(Point point, Canvas canvas, Paint paint) {
            //绘制背景
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.black_eee));
            canvas.drawCircle(point.x, point.y, point.radius / 6, paint);
        }

        @Override
        public void drawErrorPoint(Point point, Canvas canvas, Paint paint) {
        }

        @Override
        public void drawPressPoint(Point point, Canvas canvas, Paint paint) {
            //绘制背景
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.gesture_line));
            canvas.drawCircle(point.x, point.y, point.radius / 6, paint);
            //绘制描边
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pointWidth / 6);
            paint.setColor(getResources().getColor(R.color.gesture_stroke));
            // Ring radius comes from the view's radius, not the point's, so every pressed ring is
            // the same size; the colour is then reset for the connecting line.
            canvas.drawCircle(point.x, point.y, gestureLockView.getRadius() / 3, paint);
            paint.setColor(getResources().getColor(R.color.gesture_line));
        }
    }
}
