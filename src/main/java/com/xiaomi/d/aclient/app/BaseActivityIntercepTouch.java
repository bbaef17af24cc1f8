/*
 * Extends the base activity so that vertical swipes hide or show the title bar.
 * bindIntercepDirectTouch builds a listener and hands it to the InterceptDirectTouch instance;
 * after that, dispatchTouchEvent passes every touch to that instance while interception is
 * enabled. A down-to-up swipe hides the title and an up-to-down swipe shows it. During the
 * animation the status is set to running, and when the animation ends it becomes the state that
 * accepts the opposite swipe.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.xiaomi.d.aclient.lib.ui.widget.InterceptDirectTouch;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;

public class BaseActivityIntercepTouch extends BaseActivity {

    protected InterceptDirectTouch interceptDirectTouch = null;
    InterceptDirectTouch.OnDirectTouchListener mListDirectListener = null;
    /**
     * Only takes effect once bindIntercepDirectTouch has created the interceptor, because
     * setInterceptTouchEnable ignores calls made before that.
     */
    protected boolean bInterceptEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void bindIntercepDirectTouch() {

        // 监听touch事件.
        mListDirectListener = new InterceptDirectTouch.OnDirectTouchListener() {
            @Override
            public boolean onDownToUpTouch() {
                // Hides the title (bVisable false) and returns toggleTitle's result to the
                // interceptor.
                return toggleTitle(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // 此时不接受触摸事件。
                        interceptDirectTouch.setStatus(InterceptDirectTouch.OnDirectTouchListener._status_runnig);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 动画执行完了，我们变为可以接受上滑的状态。
                        interceptDirectTouch.setStatus(InterceptDirectTouch.OnDirectTouchListener._status_up2downEnable);
                    }
                }, false);
            }

            @Override
            public boolean onUpToDownTouch() {
                return !toggleTitle(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // 此时不接受触摸事件。
                        interceptDirectTouch.setStatus(InterceptDirectTouch.OnDirectTouchListener._status_runnig);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 动画执行完了，我们变为可以接受下拉的状态。
                        interceptDirectTouch.setStatus(InterceptDirectTouch.OnDirectTouchListener._status_down2upEnable);
                    }
                }, true);
            }
        };

        interceptDirectTouch = InterceptDirectTouch.getInstance();
        // Passes 20dp converted to pixels for this screen's density.
        interceptDirectTouch.setOnDirectTouchInterface(mListDirectListener, DensityUtil.dip2px(this, 20));
        // Both directions: the state set after hiding combined with the state set after showing.
        interceptDirectTouch.setStatus(InterceptDirectTouch.OnDirectTouchListener._status_enable); // 只建议在状态改变的时候set

    }

    public boolean toggleTitle(Animation.AnimationListener animationListener, boolean bVisable) {
        // With no title bar, nothing animates and false is returned, so the animation listeners
        // never change the status.
        if (mBasicTitle != null) return mBasicTitle.toggleViewVisable(animationListener, bVisable);
        return false;
    }

    protected void setInterceptTouchEnable(boolean bEnable) {
        if (interceptDirectTouch != null) {
            bInterceptEnable = bEnable;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The interceptor only observes the event; its result is ignored and the event always
        // continues through normal dispatch.
        if (interceptDirectTouch != null && bInterceptEnable) interceptDirectTouch.dispathcTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


}
