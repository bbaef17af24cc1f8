/*
 * Keeps every ToastBlackStyle size, corner and padding value and replaces only the background and
 * text colours.
 */
package com.xiaomi.d.aclient.lib.utils.toast.style;

import android.content.Context;

/**
 * 吐司样式（纯白）
 */
public class ToastWhiteStyle extends ToastBlackStyle {

    public ToastWhiteStyle(Context context) {
        super(context);
    }

    @Override
    public int getBackgroundColor() {
        return 0xffeaeaea;
    }

    @Override
    public int getTextColor() {
        return 0xbb000000;
    }
}
