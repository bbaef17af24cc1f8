/*
 * Wraps the platform fingerprint manager in one shared instance. The "finger_settings" preferences
 * cache whether fingerprint hardware exists and hold two user flags. haveFingerModel probes the
 * hardware once and stores the result; later calls read the stored value. fingerLogin starts
 * authentication, passes each platform callback on to the caller's OnFingerCallback, and keeps the
 * CancellationSignal so cancelFingerLogin can stop it. The USE_FINGERPRINT flag gates fingerLogin
 * unless isFirst is true.
 */
package com.xiaomi.d.aclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingetUtils {


    /**
     * Mirrors the platform AuthenticationCallback, so the caller needs no platform subclass.
     */
    public interface OnFingerCallback {
        /**
         * onAuthenticationError(指纹报错回调)
         */
        void onAuthenticationError(int errorCode, CharSequence errString);

        /**
         * onAuthenticationSucceeded(指纹成功回调)
         */
        void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);

        /**
         * AuthenticationFailed(指纹失败回调)
         */
        void onAuthenticationFailed();

        /**
         * onAuthenticationHelp(指纹帮助回调)
         */
        void onAuthenticationHelp(int helpCode, CharSequence helpString);

    }

    public static final String SETTINGS = "finger_settings";
    public static final String IS_FINGER_OPEN_OK = "fingerOpenOk";
    public static final String HAS_FINGERPRINT_API = "hasFingerPrintApi";
    public static final String USE_FINGERPRINT = "useFingerPrint";

    SharedPreferences sp;
    FingerprintManager manager;
    Context context;
    CancellationSignal cancellationSignal;

    /**
     * Created on the first getInstence call; the Context passed later is ignored.
     */
    private static FingetUtils fingetUtils;

    public static FingetUtils getInstence(Context context) {
        if (fingetUtils == null) {
            fingetUtils = new FingetUtils(context);
        }
        return fingetUtils;
    }

    private FingetUtils(Context context) {
        // Keeps the application context, so the shared instance does not hold on to an Activity.
        this.context = context.getApplicationContext();
        sp = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // When the hardware flag is already cached, haveFingerModel does not assign manager, so
        // this lookup is what sets it.
        if (haveFingerModel()) {
            try {
                manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            } catch (Exception e) {
                // A failed lookup stores false, so later haveFingerModel calls report no hardware.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(HAS_FINGERPRINT_API, false);
                editor.apply();
                e.printStackTrace();
            }
        }
    }

    public boolean haveFingerModel() {
        boolean haveFinger = false;
        // On the cached path manager is left untouched.
        if (sp.contains(HAS_FINGERPRINT_API)) {
            haveFinger = sp.getBoolean(HAS_FINGERPRINT_API, false);
        } else {
            // false is committed before probing, so if the probe ends the process, the next run
            // reads false and skips the probe.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(HAS_FINGERPRINT_API, false);
            editor.commit();
            try {
                // On platforms without this class forName throws, and the catch below stores
                // false.
                Class fingetManage = Class.forName("android.hardware.fingerprint.FingerprintManager");
                manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                boolean fingedata = manager.hasEnrolledFingerprints();
                // Only hardware presence is cached; enrolled fingerprints are not, so
                // hasFingerData and fingerLogin query them on every call.
                if (manager.isHardwareDetected()) {
                    haveFinger = true;
                    editor.putBoolean(HAS_FINGERPRINT_API, true);
                } else {
                    editor.putBoolean(HAS_FINGERPRINT_API, false);
                }
            } catch (Exception e) {
                editor.putBoolean(HAS_FINGERPRINT_API, false);
                e.printStackTrace();
            }
            editor.commit();
        }
        return haveFinger;
    }

    public boolean hasFingerData() {
        boolean hasFinger = false;
        try {
            if (haveFingerModel()) {
                // Any exception, such as manager being null, yields false.
                if (manager.hasEnrolledFingerprints()) {
                    hasFinger = true;
                }
            }
        } catch (Exception e) {
        }
        return hasFinger;
    }

    public boolean fingerLogin(final OnFingerCallback callback, boolean isFirst) {
        try {
            // Returns true only when authentication has actually started. It returns false when
            // the user flag is off and isFirst is false, when there is no hardware or no enrolled
            // fingerprint, and when anything throws.
            if (isFirst || isUseFingerLogin()) {
                if (haveFingerModel()) {
                    if (manager.hasEnrolledFingerprints()) {
                        // A new signal replaces the previous one, so cancelFingerLogin can cancel
                        // only the latest authentication.
                        cancellationSignal = new CancellationSignal();
                        // No crypto object, flags 0 and a null handler, so the platform delivers
                        // callbacks on the main looper.
                        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                callback.onAuthenticationError(errorCode, errString);
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                                callback.onAuthenticationHelp(helpCode, helpString);
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                callback.onAuthenticationSucceeded(result);
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                callback.onAuthenticationFailed();
                            }
                        }, null);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void cancelFingerLogin() {
        // Skips the call when no login has been started or it is already cancelled.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    public boolean isUseFingerLogin() {
        return sp.getBoolean(USE_FINGERPRINT, false);
    }

    public void setUserFingerLogin(boolean isUseFinger) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USE_FINGERPRINT, isUseFinger);
        editor.apply();
    }

    public boolean isOpenFingerOk() {
        return sp.getBoolean(IS_FINGER_OPEN_OK, false);
    }

    /**
     * Only ever stores true; isOpenFingerOk reads it.
     */
    public void openFinger() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_FINGER_OPEN_OK, true);
        editor.apply();
    }

}
