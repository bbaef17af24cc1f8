/*
 * Base for view animations built with nineoldandroids: buildAnimator makes a new AnimatorSet on
 * each call and lets the subclass fill it with animators for the given view.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * nineoldandroids动画的封装
 */
public abstract class AnimatorEffects {

    public static final int DURATION = 300;
    protected long mDuration = DURATION;

    public AnimatorSet buildAnimator(View animateView) {
        AnimatorSet animatorSet = new AnimatorSet();
        customAnimation(animatorSet, animateView);
        return animatorSet;
    }

    /**
     * 自定义动画效果
     * 
     * @param animatorSet 动画集
     * @param animateView view
     */
    protected abstract void customAnimation(AnimatorSet animatorSet, View animateView);

    /**
     * 设置动画时长
     * 
     * @param time 时间，为毫秒数
     */
    public void setDuration(long time) {
        // Subclasses read mDuration while building, so a change affects only sets built
        // afterwards; the default is 300 ms.
        this.mDuration = time;
    }

    public long getDuration() {
        return mDuration;
    }
}
