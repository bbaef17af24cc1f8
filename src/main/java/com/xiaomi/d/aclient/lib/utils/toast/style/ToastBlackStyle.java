/*
 * Toast style with 8 dp corners, fixed background and text colours, 14 sp text, 24 dp start
 * padding and 16 dp top padding. ToastWhiteStyle inherits all of it except the two colours.
 */
package com.xiaomi.d.aclient.lib.utils.toast.style;

import android.content.Context;

/**
 * 吐司样式（纯黑）
 */
public class ToastBlackStyle extends BaseToastStyle {

    public ToastBlackStyle(Context context) {
        super(context);
    }

    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public int getBackgroundColor() {
        return 0x88000000;
    }

    @Override
    public int getTextColor() {
        return 0xeeffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(14);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(24);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(16);
    }
}
