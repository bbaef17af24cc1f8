/*
 * Lets the user draw an unlock gesture twice, saves it, then decides whether to offer fingerprint
 * setup. Confirming stores the gesture string, starts a thread that tries to build a
 * FingerprintVerifyManager and posts a runnable that checks for that manager once a second. If the
 * manager exists and can use the fingerprint, the screen moves to FingerprintSetActivity. If it
 * cannot, if no manager appears by the third second, or if the platform is older than Android M,
 * the screen moves to HandActionActivity. A custom painter draws the gesture points.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class GestureLockSetActivity extends BasicActivity {


    private GestureLockView gestureLockView;
    /**
     * The first accepted gesture; empty means the user is still on the first entry.
     */
    private String mGesturePass = "";
    private TextView gestureTip;
    private LinearLayout mLayoutSetBtn;
    private Button mBtnGo2Home;
    private Button btnReset;
    private Button btnOk;
    private FingerprintVerifyManager mFingerVerifyManager;//指纹管理类
    Handler handler = new Handler();

    /**
     * Seconds elapsed in the check, raised once per run of runnableTime.
     */
    int initSecond;

    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            initSecond++;
            // Trace: the first run at 1 s gives 1 and the second at 2 s gives 2; if the manager is
            // still null then, the third run gives 3 and falls to the home branch. Below Android M
            // the first run goes home at once.
            if (initSecond < 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mFingerVerifyManager != null) {
                    // Drops any other queued run, so a second posted check cannot open another
                    // screen.
                    handler.removeCallbacksAndMessages(null);
                    if (mFingerVerifyManager.canFingerprint()) {
                        mFingerVerifyManager.cancelFingerprint();
                        // Disabled so a further tap cannot save again and post the check anew
                        // while the screen is leaving.
                        btnOk.setEnabled(false);
                        start2FingerSet();
                    } else {
                        mLayoutSetBtn.setVisibility(View.GONE);
                        mBtnGo2Home.setVisibility(View.VISIBLE);
                        mBtnGo2Home.setEnabled(false);
                        start2Home();
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }
            } else {
                handler.removeCallbacksAndMessages(null);
                mLayoutSetBtn.setVisibility(View.GONE);
                mBtnGo2Home.setVisibility(View.VISIBLE);
                mBtnGo2Home.setEnabled(false);
                start2Home();
            }
        }
    };

    Thread threadInit = new Thread() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Built off the main thread; if the builder throws, the field is set to null
                    // and the check sends the user home after its last try.
                    mFingerVerifyManager = new FingerprintVerifyManager.Builder(GestureLockSetActivity.this).
                            callback(fingerprintCallback).
                            build();
                } catch (Exception e) {
                    mFingerVerifyManager = null;
                }
            }
        }
    };

    /**
     * All methods are empty: this manager is only built to ask canFingerprint and is cancelled
     * straight after.
     */
    FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public void onSucceeded() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onError(int error) {
        }

        @Override
        public void onHwUnavailable() {
        }

        @Override
        public void onNoneEnrolled() {
        }

        @Override
        public void onUsepwd() {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_set);
        setTranslucentStatusBar(true);
        gestureTip = (TextView) findViewById(R.id.gesture_tip);
        mLayoutSetBtn = (LinearLayout) findViewById(R.id.layout_set_btn);

        mBtnGo2Home = (Button) findViewById(R.id.btn_go2home);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnOk = (Button) findViewById(R.id.btn_ok);
        gestureLockView = (GestureLockView) findViewById(R.id.gesture_locker_view);
        gestureLockView.setPainter(new DappPainter());
        gestureLockView.setRadiusRatio(1.0f);
        gestureLockView.setPressColor(getResources().getColor(R.color.gesture_line));
        gestureLockView.setLineThickness(DensityUtil.dip2px(1));
        gestureLockView.setUseAnim(true);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGesture();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DConfig.Preference.setStringPref(GestureLockSetActivity.this, LockManagerActivity.DAPP_KEY_GESTURE_RESULT, mGesturePass);
                // The first check runs one second later, which gives the thread time to build the
                // manager.
                handler.postDelayed(runnableTime, 1000);
                // Starting the same Thread twice throws IllegalThreadStateException, so on a
                // repeated tap the empty catch takes it and the first thread's result stands.
                try {
                    threadInit.start();
                } catch (Exception e) {
                }
            }
        });

        gestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(String progress) {

            }

            @Override
            public void onComplete(String result) {
                // Gestures shorter than 4 characters are refused. Otherwise the first is stored
                // and the view cleared for the confirmation; a matching second enables OK, while a
                // mismatch keeps the first and asks again, so only reset clears it.
                if (result.length() >= 4) {
                    mLayoutSetBtn.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(mGesturePass)) {
                        mGesturePass = result;
                        gestureTip.setText(R.string.gesture_set_input_again);
                        gestureLockView.clearView();
                    } else if (mGesturePass.equals(result)) {
                        gestureTip.setText(R.string.gesture_set_success);
                        btnOk.setEnabled(true);
                        btnOk.setAlpha(1.0f);
                    } else {
                        gestureTip.setText(R.string.gesture_set_input_wrong);
                        gestureLockView.clearView();
                    }
                } else {
                    gestureTip.setText(R.string.gesture_set_input_4_tip);
                    gestureLockView.clearView();
                }
            }
        });
        // INVISIBLE keeps the button row's space, so the layout does not jump when the first
        // gesture shows it.
        mLayoutSetBtn.setVisibility(View.INVISIBLE);
        mBtnGo2Home.setVisibility(View.GONE);
        resetGesture();
    }

    private void resetGesture() {
        gestureLockView.clearView();
        this.mGesturePass = "";
        gestureTip.setText(getString(R.string.gesture_set_title));
        btnOk.setEnabled(false);
        btnOk.setAlpha(0.4f);
    }

    class DappPainter extends Painter {
        @Override
        public void drawNormalPoint(Point point, Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            // Unpressed points are a small filled dot, one sixth of the point radius.
            paint.setColor(getResources().getColor(R.color.black_eee));
            canvas.drawCircle(point.x, point.y, point.radius / 6, paint);
        }

        @Override
        public void drawPressPoint(Point point, Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.gesture_line));
            canvas.drawCircle(point.x, point.y, point.radius / 6, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(pointWidth / 6);
            paint.setColor(getResources().getColor(R.color.gesture_stroke));
            // Pressed points add a ring at a third of the view radius, with a stroke a sixth of
            // pointWidth; the paint is then set back to the line colour.
            canvas.drawCircle(point.x, point.y, gestureLockView.getRadius() / 3, paint);

            paint.setColor(getResources().getColor(R.color.gesture_line));
        }

        @Override
        public void drawErrorPoint(Point point, Canvas canvas, Paint paint) {

        }
    }

    /**
     * Screen width less 80 dp, split in three, in integer pixels: a 1080 px screen with dip2px(80)
     * = 240 gives 840 / 3 = 280, and a ring stroke of 280 / 6 = 46.
     */
    int pointWidth = (Device.DISPLAY_WIDTH - DensityUtil.dip2px(80)) / 3;

    public void start2Home() {
        Intent intent = new Intent(this, HandActionActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public void start2FingerSet() {
        Intent intent = new Intent(this, FingerprintSetActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
        // Exits with the disappear animation, unlike start2Home, which uses none.
        overridePendingTransition(0,R.anim.disappear);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending check so runnableTime cannot open a screen after this one is gone.
        handler.removeCallbacksAndMessages(null);
        if (mFingerVerifyManager != null) {
            mFingerVerifyManager.cancelFingerprint();
        }
    }

}
