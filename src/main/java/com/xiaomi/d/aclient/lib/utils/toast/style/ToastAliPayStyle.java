/*
 * Toast style anchored at bottom centre and raised 100 dp, with 5 dp corners, fixed colours, 16 sp
 * text, and 16 dp start and 10 dp top padding. Values not overridden here come from
 * BaseToastStyle.
 */
package com.xiaomi.d.aclient.lib.utils.toast.style;

import android.content.Context;
import android.view.Gravity;

/**
 * 吐司样式（支付宝）
 */
public class ToastAliPayStyle extends BaseToastStyle {

    public ToastAliPayStyle(Context context) {
        super(context);
    }

    @Override
    public int getGravity() {
        // CENTER is combined with BOTTOM, so the offset from getYOffset lifts the toast above the
        // bottom edge.
        return Gravity.CENTER | Gravity.BOTTOM;
    }

    @Override
    public int getYOffset() {
        return dp2px(100);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(5);
    }

    @Override
    public int getBackgroundColor() {
        return 0xee575757;
    }

    @Override
    public int getTextColor() {
        return 0xffffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(16);
    }

    /**
     * Only start and top padding are overridden here. End and bottom padding come from the base
     * class.
     */
    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(10);
    }
}
