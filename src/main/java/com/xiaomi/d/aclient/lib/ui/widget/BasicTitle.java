/*
 * Builds a title bar in code: a centered title text, a left and a right button that stay hidden
 * until configured, and a frame beside the title for caller content. Each constructor runs the
 * same build step, and the setters then fill in and show each part. The bar can slide itself in or
 * out with a reusable animation. It can also lazily add a second BasicTitle as a child overlay,
 * used as a confirm/cancel bar that slides down over the title from above and back up.
 */
package com.xiaomi.d.aclient.lib.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.d.aclient.lib.R;
import com.xiaomi.d.aclient.lib.utils.DensityUtil;

public class BasicTitle extends RelativeLayout {

	private final static int DP_TITLEBAR_HEIGHT = 40;
	private final static int DP_TOTAL_HEIGHT = 72;

	/**
	 * Left and right buttons; both start GONE and become visible only through setLBtn/setRBtn.
	 */
	protected DImageBtn btnL, btnR;
	protected TextView txtTitle;
	protected FrameLayout customView;
	/**
	 * Lazily created overlay bar, null until createActionTitle runs; every method that touches it
	 * either creates it first or checks it for null.
	 */
	protected BasicTitle actionTitle;

	private ColorStateList tabTextColor = new ColorStateList(new int[][] {
			new int[] { android.R.attr.state_pressed },
			new int[] { android.R.attr.state_selected }, new int[] {} },
			new int[] { Color.rgb(36, 41, 55), Color.rgb(36, 41, 55),
					Color.argb(0, 0, 0, 0) });

	public BasicTitle(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		createContentView(context);
	}

	public BasicTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createContentView(context);
	}

	public BasicTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		createContentView(context);
	}

	public BasicTitle(Context context) {
		super(context);
		createContentView(context);
	}

	/**
	 * Order matters: the title must exist before createCustomView, which anchors the frame to the
	 * title's id with RIGHT_OF and ALIGN_BOTTOM. Children added later are drawn above earlier
	 * ones, so the buttons sit over the title where they overlap.
	 */
	private void createContentView(Context context) {
		setBackgroundResource(R.color.actionbar_title_bg);
		createTitle(context);
		createLBtn(context);
		createRBtn(context);
		createCustomView(context);
	}

	public void setBackGround(int color) {
		setBackgroundColor(color);
	}

	public void createTitle(Context context) {
		txtTitle = new TextView(context);
		txtTitle.setId(R.id.BaseTitle_Title);

		// Height comes from R.dimen.title_dimens, the same height used for both buttons and for
		// the slide distance in toggleViewVisable.
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) getResources().getDimension(R.dimen.title_dimens));
		lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);

		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txtTitle.setTextColor(getResources().getColor(R.color.white));

		addView(txtTitle, lpTitle);
	}

	public void createCustomView(Context context) {
		customView = new FrameLayout(context);
		customView.setId(R.id.BaseTitle_CustomView);

		LayoutParams lpCustom = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The frame starts right after the title text and shares its bottom edge, so its position
		// follows the title's width.
		lpCustom.addRule(RIGHT_OF, txtTitle.getId());
		lpCustom.addRule(ALIGN_BOTTOM, txtTitle.getId());

		addView(customView, lpCustom);
	}

	public void createLBtn(Context context) {
		btnL = new DImageBtn(context);
		btnL.setId(R.id.BaseTitle_LBtn);
		btnL.setBackgroundResource(R.drawable.dactionbar_btn);

		LayoutParams lpLBtn = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) getResources().getDimension(R.dimen.title_dimens));
		lpLBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		btnL.setVisibility(View.GONE);
		btnL.setClickable(true);
		addView(btnL, lpLBtn);
	}

	public void createRBtn(Context context) {
		btnR = new DImageBtn(context);
		btnR.setId(R.id.BaseTitle_RBtn);
		btnR.setBackgroundResource(R.drawable.dactionbar_btn);

		LayoutParams lpRBtn = new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) getResources().getDimension(R.dimen.title_dimens));
		lpRBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		btnR.setVisibility(View.GONE);
		btnR.setClickable(true);
		addView(btnR, lpRBtn);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	/**
	 * Shows the left button with a 24 dp icon (size passed through DensityUtil.dip2px) and the
	 * given listener, then resets it to the dimmed alpha.
	 */
	public void setLBtn(int resourceId, OnClickListener clickListener) {
		btnL.setIcon(resourceId, DensityUtil.dip2px(getContext(), 24));
		btnL.setOnClickListener(clickListener);
		btnL.setVisibility(View.VISIBLE);

		setLBtnClickStatus(false);
	}

	public void setLBtn(Bitmap icon, OnClickListener clickListener) {
		btnL.setIcon(icon, DensityUtil.dip2px(getContext(), 24));
		btnL.setOnClickListener(clickListener);
		btnL.setVisibility(View.VISIBLE);

		setLBtnClickStatus(false);
	}

	public void setLBtn(String text, int fontSize,
			OnClickListener clickListener) {
		btnL.setText(text, fontSize);
		btnL.setOnClickListener(clickListener);
		btnL.setVisibility(View.VISIBLE);

		setLBtnClickStatus(false);
	}

	/**
	 * true gives full alpha 255; false gives 229, about 90% opacity (229 / 255 ≈ 0.90), applied to
	 * both the icon drawable and the text through DImageBtn.setDrawableAlpha.
	 */
	public void setLBtnClickStatus(boolean bClick) {
		if (bClick) {
			btnL.setDrawableAlpha(255);
		} else {
			btnL.setDrawableAlpha(229);
		}
	}

	public void setLBtnGone() {
		btnL.setVisibility(View.GONE);
	}

	/**
	 * Same steps as setLBtn, applied to the right button.
	 */
	public void setRBtn(int resurceId, OnClickListener clickListener) {
		btnR.setIcon(resurceId, DensityUtil.dip2px(getContext(), 24));
		btnR.setOnClickListener(clickListener);
		btnR.setVisibility(View.VISIBLE);

		setRBtnClickStatus(false);
	}

	public void setRBtn(Bitmap icon, OnClickListener clickListener) {
		btnR.setIcon(icon, DensityUtil.dip2px(getContext(), 24));
		btnR.setOnClickListener(clickListener);
		btnR.setVisibility(View.VISIBLE);

		setRBtnClickStatus(false);
	}

	public void setRBtn(String text, int fontSize,
			OnClickListener clickListener) {
		btnR.setText(text, fontSize);
		btnR.setOnClickListener(clickListener);
		btnR.setVisibility(View.VISIBLE);

		setRBtnClickStatus(false);
	}

	/**
	 * Same alpha rule as setLBtnClickStatus, for the right button.
	 */
	public void setRBtnClickStatus(boolean bClick) {
		if (bClick) {
			btnR.setDrawableAlpha(255);
		} else {
			btnR.setDrawableAlpha(229);
		}
	}

	public void setRBtnGone() {
		btnR.setVisibility(View.GONE);
	}

	public View getCustomView() {
		return customView;
	}

	public TextView getTitleText() {
		return txtTitle;
	}

	/**
	 * Returns only the inner ImageView, not the clickable button; getBtnLeft returns the whole
	 * button.
	 */
	@Deprecated
	public ImageView getBtnL() {
		return btnL.getIcon();
	}

	public DImageBtn getBtnLeft() {
		return btnL;
	}

	@Deprecated
	public ImageView getBtnR() {
		return btnR.getIcon();
	}

	public DImageBtn getBtnRight() {
		return btnR;
	}

	ToggleAnimation toggleAni;

	/**
	 * Returns true only when it starts an animation: hiding while the animation reports visible,
	 * or showing while it reports hidden. A request for the state already held returns false and
	 * leaves any listener untouched.
	 */
	public boolean toggleViewVisable(Animation.AnimationListener aniListener,
			boolean bVisable) {
		// The ToggleAnimation is built once and reused, with the title_dimens pixel height, 250 ms
		// and a decelerating curve.
		if (toggleAni == null) {
			toggleAni = new ToggleAnimation(this, getResources()
					.getDimensionPixelSize(R.dimen.title_dimens));
			toggleAni.setDuration(250);
			toggleAni.setInterpolator(new DecelerateInterpolator());
		}

		// 1 hides the view, 0 shows it
		if (toggleAni.getAniViewVisable() && !bVisable) {
			toggleAni.BindViewAni(1);
		} else if (!toggleAni.getAniViewVisable() && bVisable) {
			toggleAni.BindViewAni(0);
		} else {
			return false;
		}

		// A null listener keeps whichever listener was set by an earlier call.
		if (aniListener != null)
			toggleAni.setAnimationListener(aniListener);

		// Clearing first stops any running animation on this view before the new one starts.
		clearAnimation();
		startAnimation(toggleAni);
		return true;
	}

	public void setCustomViewGone() {
		customView.setVisibility(View.GONE);
	}

	/**
	 * Adds a nested BasicTitle as a child with default layout params. A zero-length animator then
	 * moves it up by this bar's current height so it starts above the visible area; if this runs
	 * before layout, getHeight() is 0 and so is the offset. It is then set GONE, and repeat calls
	 * do nothing.
	 */
	protected void createActionTitle() {
		if (actionTitle == null) {
			actionTitle = new BasicTitle(getContext());
			addView(actionTitle);

			ObjectAnimator aniShow = ObjectAnimator.ofFloat(actionTitle,
					"translationY", getHeight() * -1, 0);
			aniShow.setDuration(0);
			aniShow.start();
			actionTitle.setVisibility(View.GONE);
		}
	}

	public void createActionBarConfirmCancle(String title,
			OnClickListener clickCancle, OnClickListener clickOK) {
		createActionTitle();

		actionTitle.setTitle(title);
		// Cancel goes on the left with the cross icon and confirm on the right with the check
		// icon; both get the dimmed alpha from setLBtn/setRBtn.
		actionTitle.setLBtn(R.drawable.icon_cross, clickCancle);
		actionTitle.setRBtn(R.drawable.icon_check, clickOK);

		setConfirmViewVisable(true);
	}

	/**
	 * Creates the overlay if needed, so the caller can configure it before showing it with
	 * setConfirmViewVisable(true).
	 */
	public BasicTitle getActionConfirmView() {
		createActionTitle();
		return actionTitle;
	}

	/**
	 * Does nothing when the overlay was never created or is already in the requested state.
	 * Showing makes it VISIBLE first, then slides translationY from minus this bar's height to 0
	 * over 200 ms; for a 120 px bar it travels from -120 to 0.
	 */
	public void setConfirmViewVisable(boolean bShow) {
		if (bShow && actionTitle != null
				&& actionTitle.getVisibility() == View.GONE) {
			actionTitle.setVisibility(View.VISIBLE);
			ObjectAnimator aniShow = ObjectAnimator.ofFloat(actionTitle,
					"translationY", getHeight() * -1, 0);
			aniShow.setDuration(200);
			aniShow.setInterpolator(new AccelerateDecelerateInterpolator());
			aniShow.start();
			aniShow.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					actionTitle.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
		} else if (!bShow && actionTitle != null
				&& actionTitle.getVisibility() == View.VISIBLE) {

			// Hiding slides from 0 back up to minus the height with an accelerating curve, and
			// sets GONE only once the animation ends, so the overlay stays visible during the
			// slide.
			ObjectAnimator aniShow = ObjectAnimator.ofFloat(actionTitle,
					"translationY", 0, getHeight() * -1);
			aniShow.setDuration(200);
			aniShow.setInterpolator(new AccelerateInterpolator());
			aniShow.start();
			aniShow.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					actionTitle.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});

		}
	}
}
