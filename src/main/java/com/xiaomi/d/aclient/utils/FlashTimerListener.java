/*
 * Receives each FlashTimer tick with the timer's computed time value.
 */
package com.xiaomi.d.aclient.utils;

public interface FlashTimerListener {
    void onTick(long currentTime);
}
