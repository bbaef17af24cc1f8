/*
 * A full-width dialog anchored to the screen's bottom. onCreate builds the content from createView
 * and then sizes the window, and each show runs the subclass's setUiBeforeShow hook first.
 */
package com.xiaomi.d.aclient.share.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog along the bottom of the screen, full width, with the content the subclass creates.
 */
public abstract class BaseBottomDialog extends Dialog {

    public BaseBottomDialog(Context context) {
        super(context);
    }

    protected abstract android.view.View createView(Context context);

    protected abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since Android rejects window feature requests once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(getContext()));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        // This runs before super.show, so on the first show it comes before onCreate and
        // createView.
        setUiBeforeShow();
        super.show();
    }
}
