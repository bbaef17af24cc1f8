package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A centred line of text telling why there is nothing to show.
 */
public class BaseTipView extends TextView {

	public BaseTipView(Context context) {
		this(context, null);
	}

	public BaseTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setTip(String tip) {
		setText(tip);
	}
}
