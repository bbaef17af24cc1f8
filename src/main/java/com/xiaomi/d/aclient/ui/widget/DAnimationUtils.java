/*
 * Returns a translate animation from the given x and y start offsets to the end offsets, lasting
 * duration milliseconds and easing in, then out.
 */
package com.xiaomi.d.aclient.ui.widget;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class DAnimationUtils {


    public static TranslateAnimation getTransformation(int duration, int xDelta, int toXDelta, int yDelta, int toYDelta) {

        TranslateAnimation ani = new TranslateAnimation(xDelta, toXDelta, yDelta, toYDelta);
        ani.setDuration(duration);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());

        return ani;
    }
}
