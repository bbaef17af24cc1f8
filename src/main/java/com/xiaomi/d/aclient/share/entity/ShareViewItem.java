package com.xiaomi.d.aclient.share.entity;

import android.text.TextUtils;

/**
 * entity for the view show in ShareView
 */
public class ShareViewItem {

    /**
     * the text of the item
     */
    public String mText;

    /**
     * the icon of the item
     */
    public int mIconRes;

    public ShareViewCallback mCallback;

    public ShareViewItem(String text, int iconRes, ShareViewCallback callback) {
        mText = text;
        mIconRes = iconRes;
        mCallback = callback;
    }

    /**
     * An item counts as empty when it has no positive icon resource id or no text, so both are
     * required to show it.
     */
    public boolean isEmpty() {
        return mIconRes <= 0 || TextUtils.isEmpty(mText);
    }

    public interface ShareViewCallback {

        void onShareItemClick();
    }
}
