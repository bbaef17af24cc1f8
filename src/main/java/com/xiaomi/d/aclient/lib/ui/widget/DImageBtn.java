/*
 * A clickable container that centers an icon, a text label or both inside horizontal padding. Both
 * children are created hidden at construction. setIcon and setText set their content and layout,
 * center them and make them visible, and setDrawableAlpha dims both together.
 */
package com.xiaomi.d.aclient.lib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.d.aclient.lib.R;

public class DImageBtn extends RelativeLayout {
	protected ImageView iconView;
	protected TextView txtView;

	public DImageBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createChildViews();
	}

	public DImageBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		createChildViews();
	}

	public DImageBtn(Context context) {
		super(context);
		createChildViews();
	}

	/**
	 * Replaces the whole LayoutParams with plain RelativeLayout ones, so alignment rules set by a
	 * parent, such as BasicTitle's ALIGN_PARENT_LEFT, are not kept.
	 */
	public void setBtnSize(int width, int height) {
		LayoutParams lp = new LayoutParams(width, height);
		setLayoutParams(lp);
	}

	protected void createChildViews() {
		iconView = new ImageView(getContext());
		iconView.setVisibility(View.GONE);

		txtView = new TextView(getContext());
		txtView.setVisibility(View.GONE);

		// Left and right padding both come from R.dimen.listitem_left; top and bottom are 0.
		setPadding(getResources().getDimensionPixelSize(R.dimen.listitem_left),
				0,
				getResources().getDimensionPixelSize(R.dimen.listitem_left), 0);

		addView(iconView);
		addView(txtView);
	}

	/**
	 * size is in pixels and is used for both width and height, so the icon box is square.
	 */
	public void setIcon(int resIcon, int size) {
		if (iconView != null) {
			LayoutParams lpIcon = new LayoutParams(size, size);
			lpIcon.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			iconView.setLayoutParams(lpIcon);
			iconView.setImageResource(resIcon);

			iconView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * fontSize is in dp units, and the color is always reset to R.color.white.
	 */
	public void setText(String text, int fontSize) {
		if (txtView != null) {
			txtView.setText(text);
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			txtView.setTextColor(getResources().getColor(R.color.white));
			LayoutParams lpTxt = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lpTxt.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			txtView.setLayoutParams(lpTxt);
			txtView.setVisibility(View.VISIBLE);
		}
	}

	public void setIcon(Bitmap icon, int size) {
		if (iconView != null) {
			LayoutParams lpIcon = new LayoutParams(size, size);
			lpIcon.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			iconView.setLayoutParams(lpIcon);
			iconView.setImageBitmap(icon);

			iconView.setVisibility(View.VISIBLE);
		}
	}

	public ImageView getIcon() {
		return iconView;
	}

	public TextView getText() {
		return txtView;
	}

	/**
	 * alpha uses the drawable's 0..255 range. The icon is skipped while it has no drawable, and
	 * the text gets alpha / 255f, so 229 gives about 0.90.
	 */
	public void setDrawableAlpha(int alpha) {
		if (iconView != null && iconView.getDrawable() != null)
			iconView.getDrawable().setAlpha(alpha);

		if (txtView != null) {
			// view alpha is 0..1, drawable alpha is 0..255
			txtView.setAlpha(alpha / 255f);
		}
	}
}
