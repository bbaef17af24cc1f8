/*
 * Offers fingerprint unlock: the user can skip, which stores a skip flag, or agree, which builds a
 * FingerprintVerifyManager whose callback drives the rest of the screen. A success stores a result
 * flag; a second failed match or any error also ends the flow. Every exit goes to
 * HandActionActivity and passes on the incoming extras. The verify manager is cancelled before
 * leaving on the callback paths, and again in onDestroy if one was built.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.finger.FingerprintCallback;
import com.xiaomi.d.aclient.finger.FingerprintVerifyManager;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.utils.SystemPropertyUtil;

public class FingerprintSetActivity extends BasicActivity implements View.OnClickListener {

    private FingerprintVerifyManager mFingerVerifyManager;//指纹管理类
    private TextView mTvTopTip;
    private TextView mTvBottomTip;
    private Button mBtSkip;
    private Button mBtSetOk;
    private Button mBtGoHome;
    private ImageView mImageFinger;
    private ImageView mImageFlag;
    private View mLayoutSet;
    /**
     * Counts failed matches on this screen; the second failure ends the flow.
     */
    private int verifyFailedCnt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_lock_set);
        setTranslucentStatusBar(true);
        mImageFinger = (ImageView) findViewById(R.id.iv_finger_lock_verify);
        mImageFlag = (ImageView) findViewById(R.id.iv_finger_lock_verify_flag);
        mTvTopTip = (TextView) findViewById(R.id.tv_top_tip);
        mTvBottomTip = (TextView) findViewById(R.id.tv_bottom_tip);
        mBtSkip = (Button) findViewById(R.id.btn_skip);
        mBtSetOk = (Button) findViewById(R.id.btn_set_ok);
        mBtGoHome = (Button) findViewById(R.id.btn_go2home);
        mLayoutSet = findViewById(R.id.layout_set_btn);

        mBtSkip.setOnClickListener(this);
        mBtSetOk.setOnClickListener(this);

        // Start in the choice state: the skip and set buttons and the grey finger image show,
        // while the bottom tip and the result flag stay hidden.
        mTvBottomTip.setVisibility(View.GONE);
        mImageFlag.setVisibility(View.GONE);
        mLayoutSet.setVisibility(View.VISIBLE);
        mImageFinger.setImageResource(R.drawable.img_finger_false);
        mTvTopTip.setText(R.string.finger_verify_set_tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Disabled at once so a second tap cannot store the flag and start the next screen
                // twice.
                mBtSkip.setEnabled(false);
                DConfig.Preference.setBooleanPref(this, LockManagerActivity.DAPP_KEY_FINGER_SKIP, true);
                startActivityRoot();
                break;
            case R.id.btn_set_ok:
                mLayoutSet.setVisibility(View.GONE);
                mTvBottomTip.setVisibility(View.VISIBLE);
                setFingerImageVisible();
                // The manager is kept so the callback and onDestroy can cancel it; its results
                // arrive through fingerprintCallback.
                mFingerVerifyManager = new FingerprintVerifyManager.Builder(this).
                        callback(fingerprintCallback).
                        build();
                break;
            default:
                break;
        }
    }

    private void setFingerImageVisible(){
        // When the property reads exactly "true" the finger image is hidden with INVISIBLE, which
        // keeps its layout space; a null value or any other text shows it.
        String result = SystemPropertyUtil.getSystemProperty("ro.hardware.fp.fod");
        if (result != null && result.equals("true")) {
            mImageFinger.setVisibility(View.INVISIBLE);
        }else {
            mImageFinger.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same property test as setFingerImageVisible, applied to the result flag image.
     */
    private void setFingerFlagVisible(){
        String result = SystemPropertyUtil.getSystemProperty("ro.hardware.fp.fod");
        if (result != null && result.equals("true")) {
            mImageFlag.setVisibility(View.INVISIBLE);
        }else {
            mImageFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置动画效果
     */
    public void setShakeAnimation(View v) {
        v.startAnimation(shakeAnimation(2));
    }

    /**
     * 抖动的动画
     */
    public static Animation shakeAnimation(int counts) {
        // Moves the view from 0 to 10 pixels on the x axis; CycleInterpolator(counts) turns that
        // into a sine swing between -10 and +10, so counts 2 gives two full shakes within the 300
        // ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

    /**
     * 指纹认证回调
     */
    FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public void onSucceeded() {
            Log.d("FingerprintCallback", "onSucceeded");
            setFingerFlagVisible();
            mBtGoHome.setVisibility(View.VISIBLE);
            mTvBottomTip.setVisibility(View.GONE);
            // Shown but disabled, since the screen leaves on its own a few lines below.
            mBtGoHome.setEnabled(false);
            mImageFinger.setImageResource(R.drawable.img_finger_true);
            mTvTopTip.setText(R.string.finger_success_open);
            // Stores that fingerprint unlock is turned on before the manager is cancelled and the
            // next screen opened.
            DConfig.Preference.setBooleanPref(FingerprintSetActivity.this, LockManagerActivity.DAPP_KEY_FINGER_RESULT,true);
            mFingerVerifyManager.cancelFingerprint();
            startActivityRoot();
        }

        @Override
        public void onFailed() {
            Log.d("FingerprintCallback", "onFailed");
            // First failure: count 1, a retry message and a shake. Second failure: count 2, the
            // failed text shows, listening is cancelled and the next screen opens.
            verifyFailedCnt++;
            if (verifyFailedCnt >= 2) {
                mTvTopTip.setText(R.string.verify_failed_next_try);
                mTvBottomTip.setVisibility(View.INVISIBLE);
                mFingerVerifyManager.cancelFingerprint();
                startActivityRoot();
            } else {
                mTvTopTip.setText(getString(R.string.biometricprompt_verify_failed));
            }
            setShakeAnimation(mTvTopTip);
        }

        @Override
        public void onError(int error) {
            // Any error ends the flow (a cancel comes to onCancel): the set and skip buttons are
            // hidden by now, so the user goes on to the next screen.
            mTvTopTip.setText(R.string.verify_failed_next_try);
            mTvBottomTip.setVisibility(View.INVISIBLE);
            mFingerVerifyManager.cancelFingerprint();
            startActivityRoot();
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
            Log.d("FingerprintCallback", "onCancel");
        }
    };


    /**
     * Passes this screen's extras on unchanged so HandActionActivity gets what the caller sent;
     * finish removes this screen from the back stack.
     */
    public void startActivityRoot() {
        Intent intent = new Intent(this, HandActionActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the user skipped or left before tapping the set button.
        if (mFingerVerifyManager != null) {
            mFingerVerifyManager.cancelFingerprint();
        }
    }
}
