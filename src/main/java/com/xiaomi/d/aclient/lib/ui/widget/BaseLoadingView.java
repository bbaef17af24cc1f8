package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred in its area, shown while something loads.
 */
public class BaseLoadingView extends FrameLayout {

	public BaseLoadingView(Context context) {
		this(context, null);
	}

	public BaseLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
