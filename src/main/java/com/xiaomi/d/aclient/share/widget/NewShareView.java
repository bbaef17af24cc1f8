/*
 * A share panel that only its Builder creates. The builder collects a title, share items and a
 * cancel flag. build() then lays out, top to bottom, a centred title, one row of targets in the
 * order added and an optional cancel row.
 */
package com.xiaomi.d.aclient.share.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.d.aclient.share.entity.ShareViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel: a title over a row of share targets, each an icon with its text.
 */
public class NewShareView extends LinearLayout {

    /**
     * The constructor is private so panels come only from Builder.build, and it fixes the vertical
     * stacking of title, row and cancel.
     */
    private NewShareView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private boolean mCancelEnable = true;
        private final List<ShareViewItem> mItems = new ArrayList<ShareViewItem>();

        public Builder with(Context context) {
            mContext = context;
            return this;
        }

        public Builder setTitleText(String title) {
            mTitle = title;
            return this;
        }

        /** Items without text or icon are left out. */
        public Builder addShareViewItem(ShareViewItem item) {
            // Null items and items whose isEmpty is true are skipped, so they take no slot in the
            // row.
            if (item != null && !item.isEmpty()) {
                mItems.add(item);
            }
            return this;
        }

        /** Whether the panel has a cancel row. */
        public Builder setCancelEnable(boolean enable) {
            mCancelEnable = enable;
            return this;
        }

        public NewShareView build() {
            // with must be called before build, since every view here is built on mContext.
            NewShareView view = new NewShareView(mContext);
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setGravity(Gravity.CENTER);
            view.addView(title);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(HORIZONTAL);
            for (final ShareViewItem item : mItems) {
                TextView target = new TextView(mContext);
                target.setText(item.mText);
                target.setGravity(Gravity.CENTER);
                // The icon resource goes above the text, and the other three sides get no
                // drawable.
                target.setCompoundDrawablesWithIntrinsicBounds(0, item.mIconRes, 0, 0);
                target.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item with no callback still shows but does nothing when clicked.
                        if (item.mCallback != null) {
                            item.mCallback.onShareItemClick();
                        }
                    }
                });
                // Width 0 with weight 1 splits the row evenly, so four items each get a quarter of
                // its width.
                row.addView(target, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            view.addView(row);
            // The cancel row goes last, below the targets, and is on unless setCancelEnable(false)
            // was called.
            if (mCancelEnable) {
                final TextView cancel = new TextView(mContext);
                cancel.setText(android.R.string.cancel);
                cancel.setGravity(Gravity.CENTER);
                view.addView(cancel);
            }
            return view;
        }
    }
}
