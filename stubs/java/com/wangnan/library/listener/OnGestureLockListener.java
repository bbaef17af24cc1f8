/*
 * Stand-in for GestureLockView's listener (the library is not served by any registry).
 */
package com.wangnan.library.listener;

public interface OnGestureLockListener {
    void onStarted();

    void onProgress(String progress);

    void onComplete(String result);
}
