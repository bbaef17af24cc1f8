package com.xiaomi.d.aclient.finger;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.xiaomi.d.aclient.finger.uitls.CipherHelper;

/**
 * Listens for a finger on the device's sensor from build() until it matches, fails for good or
 * cancelFingerprint() is called, and reports to the FingerprintCallback.
 */
public class FingerprintVerifyManager {
    private final FingerprintManager mManager;
    private final FingerprintCallback mCallback;
    private CancellationSignal mCancel;

    private FingerprintVerifyManager(Builder builder) {
        mManager = (FingerprintManager) builder.activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mCallback = builder.callback;
    }

    /** The hardware is there and a finger is enrolled. */
    public boolean canFingerprint() {
        return mManager != null && mManager.isHardwareDetected() && mManager.hasEnrolledFingerprints();
    }

    public void cancelFingerprint() {
        if (mCancel != null && !mCancel.isCanceled()) {
            mCancel.cancel();
        }
    }

    private void start() {
        if (mManager == null || !mManager.isHardwareDetected()) {
            mCallback.onHwUnavailable();
            return;
        }
        if (!mManager.hasEnrolledFingerprints()) {
            mCallback.onNoneEnrolled();
            return;
        }
        FingerprintManager.CryptoObject crypto = null;
        try {
            javax.crypto.Cipher cipher = new CipherHelper().createCipher();
            if (cipher != null) {
                crypto = new FingerprintManager.CryptoObject(cipher);
            }
        } catch (Exception e) {
            // no key store here: the check runs without a crypto object
        }
        mCancel = new CancellationSignal();
        mManager.authenticate(crypto, mCancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                mCallback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                mCallback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    mCallback.onCancel();
                } else {
                    mCallback.onError(errorCode);
                }
            }
        }, null);
    }

    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Starts listening at once. */
        public FingerprintVerifyManager build() {
            FingerprintVerifyManager manager = new FingerprintVerifyManager(this);
            manager.start();
            return manager;
        }
    }
}
