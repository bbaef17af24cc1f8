/*
 * Fades a view out by animating alpha from 1 to 0; the view stays transparent afterwards.
 */
package com.xiaomi.d.aclient.share.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class FadeOut extends AnimatorEffects {

    @Override
    protected void customAnimation(AnimatorSet animatorSet, View animateView) {
        animatorSet.playTogether(ObjectAnimator.ofFloat(animateView, "alpha", 1, 0).setDuration(mDuration));
    }
}
