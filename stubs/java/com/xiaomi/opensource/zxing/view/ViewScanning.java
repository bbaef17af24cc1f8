/*
 * Stand-in for the QR scanner view (it drives the device's camera; not rebuilt). It takes the
 * camera stand-in's frame, decodes its QR code with zxing, and hands the text to the screen: as
 * a device store scan for the store operation, as a device info scan otherwise. An unreadable
 * frame is retried until the screen goes away.
 */
package com.xiaomi.opensource.zxing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.xiaomi.d.aclient.ui.activity.DeviceActivity;
import com.xiaomi.d.aclient.ui.fragment.Fragment_Device_QRScanning;
import com.xiaomi.opensource.zxing.camera.CameraManager;

public class ViewScanning {
    private static final long FRAME_INTERVAL = 500;
    private final Activity mActivity;
    private final RelativeLayout mContainer;
    private final Fragment_Device_QRScanning.OnConfirmInterface mConfirm;
    private final int mOpType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ViewScanning(Activity activity, RelativeLayout container,
            Fragment_Device_QRScanning.OnConfirmInterface confirm, int opType) {
        mActivity = activity;
        mContainer = container;
        mConfirm = confirm;
        mOpType = opType;
        mHandler.post(mScan);
    }

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (mActivity.isFinishing() || mContainer.getWindowToken() == null && mContainer.getParent() == null) {
                return;
            }
            String text = decode(CameraManager.get() == null ? null : CameraManager.get().takeFrame());
            if (text == null) {
                mHandler.postDelayed(this, FRAME_INTERVAL);
            } else if (mOpType == DeviceActivity._OPStatus_Store) {
                mConfirm.onScanningConfirm_DeviceStore(text);
            } else {
                mConfirm.onScanningConfirm_DeviceInfo(text);
            }
        }
    };

    static String decode(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public void playVibrate() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }
}
