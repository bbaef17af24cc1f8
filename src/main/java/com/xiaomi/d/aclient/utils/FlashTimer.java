/*
 * A single, process-wide clock that is started with a time value. About every 10 ms it works out
 * the current value from elapsedRealtime and passes it to the registered FlashTimerListeners.
 * start rebases the clock and cancel stops the ticks; these two methods and the tick handler
 * synchronize on the instance. The Handler binds to the looper of the thread that first calls
 * getInstance, and ticks run there.
 */
package com.xiaomi.d.aclient.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public class FlashTimer {

    private static final int MSG = 1;

    private long mSeconds = 0;
    private static FlashTimer mInstance;
    // 设置定时器消息间隔时间
    private final long mCountdownInterval = 10;
    // 设置定时器开始时间
    private long mStartTime = 0;
    // 记录定时器开始时间的参考点
    private long mStartTag = 0;
    // 定时器是否取消
    private boolean mCancelled = false;

    private long mCurrentTime = 0;

    private CopyOnWriteArrayList<FlashTimerListener> mListenerList = new CopyOnWriteArrayList<FlashTimerListener>();

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Holds the same lock as start and cancel, so a tick never sees a half-done rebase.
            synchronized (FlashTimer.this) {
                if (mCancelled) {
                    return;
                }
                // Elapsed real time since start plus the start value: start(1000) at elapsed 5000,
                // tick at 5030, gives 1030.
                long currentTime = SystemClock.elapsedRealtime() - mStartTag + mStartTime;
                final long start = SystemClock.elapsedRealtime();
                onTick(currentTime);
                // Schedules the next tick relative to the start of this one. If onTick took 23 ms,
                // delay is -13, then -3, then 7, so missed intervals are skipped.
                long delay = start + mCountdownInterval - SystemClock.elapsedRealtime();
                // 跳过已错过的间隔
                while (delay < 0) {
                    delay += mCountdownInterval;
                }
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    private FlashTimer() {
        mStartTime = 0;
        mStartTag = 0;
        mSeconds = 0;
    }

    public static FlashTimer getInstance() {
        if (mInstance == null) {
            synchronized (FlashTimer.class) {
                // double check
                if (mInstance == null) {
                    mInstance = new FlashTimer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Duplicates are detected with equals, so one listener is notified only once per tick.
     */
    public void addListener(FlashTimerListener listener) {
        int size = mListenerList.size();
        for (int i = 0; i < size; i++) {
            FlashTimerListener l = mListenerList.get(i);
            if (l.equals(listener)) {
                return;
            }
        }
        mListenerList.add(listener);
    }

    public void removeListener(FlashTimerListener listener) {
        if (listener != null) {
            if (mListenerList.contains(listener)) {
                mListenerList.remove(listener);
            }
        }
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public boolean isStart() {
        // A start value of 0 reads as not started. Cancel resets neither field, so this stays true
        // after cancel.
        return !(mStartTime == 0 || mStartTag == 0);
    }

    public final synchronized void start(long currenttime) {
        // 如果切换时间的间隔<mCountdownInterval 就直接返回
        if (Math.abs(currenttime - mStartTime) < mCountdownInterval && !mCancelled) {
            return;
        }
        // 如果要设置的时间和现在正在增长的时间差距很大，这个时候要重新计数，如果定时器已取消就要重起
        long distanceCurrent = SystemClock.elapsedRealtime() - mStartTag;
        long distanceSet = currenttime - mStartTime;

        if (Math.abs(distanceCurrent - distanceSet) <= mCountdownInterval && !mCancelled) {
            return;
        }
        mCancelled = false;
        mHandler.removeMessages(MSG);
        mStartTime = currenttime;
        mCurrentTime = currenttime;
        mStartTag = SystemClock.elapsedRealtime();
        mSeconds = 0;
        // Ticks at once instead of waiting a full interval.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    public void onTick(long currenttime) {
        // mSeconds counts ticks since the last start, not seconds.
        mSeconds++;
        mCurrentTime = currenttime;
        if (mListenerList != null) {
            // The list's iterator is a snapshot, so a listener may remove itself in its onTick.
            for (FlashTimerListener l : mListenerList) {
                l.onTick(mCurrentTime);
            }
        }
    }

    public void onFinish() {
        if (mListenerList != null) {
            final int size = mListenerList.size();
            for (int i = 0; i < size; i++) {
            }
        }
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public void clearListener() {
        if (mListenerList != null) {
            mListenerList.clear();
        }
    }
}
