package com.xiaomi.d.aclient.finger;

/**
 * What a fingerprint check reports to its screen.
 */
public interface FingerprintCallback {
    /** The finger matched. */
    void onSucceeded();

    /** A finger was read and did not match; the sensor keeps listening. */
    void onFailed();

    /** The sensor stopped with the system's error code (7: too many attempts, locked out). */
    void onError(int error);

    /** No fingerprint hardware. */
    void onHwUnavailable();

    /** The hardware is there but no finger is enrolled. */
    void onNoneEnrolled();

    /** The user chose the password instead. */
    void onUsepwd();

    /** The check was cancelled. */
    void onCancel();
}
