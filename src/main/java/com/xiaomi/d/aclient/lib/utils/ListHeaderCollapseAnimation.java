/*
 * Animates a LinearLayout header closed by moving its top padding from 0 to minus the bound
 * content height as the animation runs, so its children slide up inside it. bindView must be
 * called before the animation starts, because applyTransformation reads both fields on every
 * frame.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 父View填充属性android:gravity="top"，子View由父view的layout方法中决定其位置。 1. 父View的scrollTo、scrollBy方法将会改变子
 * View的显示区域。 2. 子view的padding属性能够改变父view的区域，从而改变子view如果再显示的话，相应的对齐的位置。
 * 3. 由于子view的位置是父view决定的，所以 View.Invalidate不能够刷新View的位置。 为了实现平滑动画，一般都先将子view的 padding属性
 * 设置正确，再用 setAnimation方法设置补间动画，将会按动画渐进改变子view的位置。
 * 
 * 针对Gravity = top布局，一般使用scrollTo方法会造成View变化的突兀，暂时换一种方式[减少第一个View的上边距]
 */
public class ListHeaderCollapseAnimation extends Animation {
    LinearLayout headView;
    int headContentHeight;

    public void bindView(LinearLayout headView, int headContentHeight) {
        this.headView = headView;
        this.headContentHeight = headContentHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // 逐步改变距离
        if (interpolatedTime < 1.0f) {
            // The cast truncates before negation, so a height of 120 at time 0.5 gives a top
            // padding of -60.
            headView.setPadding(headView.getPaddingLeft(), (int) (headContentHeight * interpolatedTime) * -1, headView.getPaddingRight(), headView.getPaddingBottom());
        } else {
            // Truncation below 1.0 never reaches the full height, so the last frame sets it
            // exactly.
            headView.setPadding(headView.getPaddingLeft(), headContentHeight * -1, headView.getPaddingRight(), headView.getPaddingBottom());
            headView.invalidate();
        }
    }
}
