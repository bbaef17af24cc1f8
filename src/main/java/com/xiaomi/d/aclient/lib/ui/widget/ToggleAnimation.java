package com.xiaomi.d.aclient.lib.ui.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view up out of sight (1) or back down into place (0) by the given height.
 */
public class ToggleAnimation extends Animation {
	private final View mView;
	private final int mHeight;
	private int mDirection;
	private boolean mVisable = true;

	public ToggleAnimation(View view, int height) {
		mView = view;
		mHeight = height;
		setFillAfter(true);
	}

	public boolean getAniViewVisable() {
		return mVisable;
	}

	/** 1 hides the view, 0 shows it. */
	public void BindViewAni(int direction) {
		mDirection = direction;
		mVisable = direction == 0;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float progress = mDirection == 1 ? interpolatedTime : 1 - interpolatedTime;
		t.getMatrix().setTranslate(0, -mHeight * progress);
		if (interpolatedTime >= 1 && mDirection == 0) {
			mView.setVisibility(View.VISIBLE);
		}
	}
}
