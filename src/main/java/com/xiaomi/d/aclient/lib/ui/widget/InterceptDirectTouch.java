/*
 * Classifies a touch gesture as a mainly vertical drag, up-to-down or down-to-up, and reports it
 * to one registered listener. A process-wide instance holds the listener, the minimum vertical
 * distance and a status bit mask. The caller feeds it each MotionEvent: DOWN records the start
 * point, and each MOVE compares the current point with it.
 */
package com.xiaomi.d.aclient.lib.ui.widget;

import android.view.MotionEvent;

public class InterceptDirectTouch {

    public interface OnDirectTouchListener {
        /**
         * Bit flags for status: down-to-up is bit 0 (1), up-to-down is bit 4 (16), and the running
         * flag is 0, so the enabled mask is 17.
         */
        int _status_runnig = 0;
        int _status_down2upEnable = 1;
        int _status_up2downEnable = 1 << 4;
        int _status_enable = _status_runnig | _status_down2upEnable | _status_up2downEnable;

        boolean onUpToDownTouch();

        boolean onDownToUpTouch();
    }

    /**
     * Lazily creates one shared instance, with no synchronization.
     */
    public static InterceptDirectTouch getInstance() {
        if (mInstance == null) {
            mInstance = new InterceptDirectTouch();
        }
        return mInstance;
    }

    /**
     * dyDelta is the minimum vertical travel, in the same units as MotionEvent.getY, before a move
     * counts. The listener must be set before MOVE events arrive, since proTouchDirct calls it
     * directly.
     */
    public void setOnDirectTouchInterface(OnDirectTouchListener tListener, int dyDelta) {
        onDirectListener = tListener;
        nYDelta = dyDelta;
    }

    protected OnDirectTouchListener onDirectListener;
    public int status = OnDirectTouchListener._status_enable;
    private float lasty;
    private float lastx;
    private int nYDelta;
    public static InterceptDirectTouch mInstance = null;

    public void setStatus(int nStatus) {
        status = nStatus;
    }

    /**
     * Always returns false. The start point is set only on DOWN, so each MOVE is measured from the
     * press point, not from the previous MOVE.
     */
    public boolean dispathcTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lasty = ev.getY();
                lastx = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float cury = ev.getY();
                float curx = ev.getX();
                proTouchDirct(lasty, cury, lastx, curx);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Trace: with nYDelta 30, a move from y 100 to 150 and x 100 to 120 has dy 50 ≥ 30 and 50 ≥
     * 20, so if bit 16 is set the up-to-down callback decides the result. If the status has
     * neither bit set, the result is false.
     */
    private boolean proTouchDirct(float yDown, float yCur, float xDown, float xCur) {
        boolean bFlag = true;
        if ((status & OnDirectTouchListener._status_enable) == 0) {
            // just disable
            bFlag = false;
        }
        else if (Math.abs(yCur - yDown) < nYDelta || Math.abs(yCur - yDown) < Math.abs(xCur - xDown)) {
            // movement too small, or y axis less than x.
            bFlag = false;
        }
        else if ((status & OnDirectTouchListener._status_up2downEnable) > 0 && (yCur > yDown)) {
            bFlag = onDirectListener.onUpToDownTouch();
        }
        else if ((status & OnDirectTouchListener._status_down2upEnable) > 0 && (yCur < yDown)) {
            bFlag = onDirectListener.onDownToUpTouch();
        }

        return bFlag;
    }

}
