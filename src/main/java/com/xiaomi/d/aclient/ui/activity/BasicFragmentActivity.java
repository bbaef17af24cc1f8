/*
 * Hosts a single Fragment inside a full-size FrameLayout built in code and given the id
 * android.R.id.primary; setFrament attaches its arguments and swaps the fragment into that
 * container.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.d.aclient.app.BaseActivityIntercepTouch;

/**
 * 基本Fragment Activity
 */
public class BasicFragmentActivity extends BaseActivityIntercepTouch {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("插件管理");

		FrameLayout frameLayout = new FrameLayout(this);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(params);

		// setFrament's replace looks up the container by this id.
		frameLayout.setId(android.R.id.primary);

		setContentView(frameLayout);
	}

	/** 设置fragment,并显示 */
	protected void setFrament(final Fragment fg, Bundle bundle) {
		fg.setArguments(bundle);
		// commitAllowingStateLoss lets the swap run even after state was saved, and the swap can
		// then be lost on restore.
		getFragmentManager().beginTransaction().replace(android.R.id.primary, fg).commitAllowingStateLoss();
	}

	/** 设置标题 */
	protected void setTitle(final String value) {
		mBasicTitle.setTitle(value);
	}

}
