/*
 * Toast style with no Z elevation, 4 dp corners, fixed colours, 12 sp text, and 16 dp start and 14
 * dp top padding. Gravity, offsets and the remaining padding come from BaseToastStyle.
 */
package com.xiaomi.d.aclient.lib.utils.toast.style;

import android.content.Context;

/**
 * 吐司样式（手机QQ）
 */
public class ToastQQStyle extends BaseToastStyle {

    public ToastQQStyle(Context context) {
        super(context);
    }

    /**
     * Returns zero, so this style has no Z-axis shadow whatever elevation the base class would
     * supply.
     */
    @Override
    public int getZ() {
        return 0;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(4);
    }

    @Override
    public int getBackgroundColor() {
        return 0xff333333;
    }

    @Override
    public int getTextColor() {
        return 0xffe3e3e3;
    }

    @Override
    public float getTextSize() {
        return sp2px(12);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(14);
    }
}
