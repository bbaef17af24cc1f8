/*
 * Shows a waiting tip screen: after the layout and title bar are set, initTipFragment puts a
 * WaitingFragment into android.R.id.primary, built from the "tip" text extra and the "resId" image
 * extra (defaulting to mitu_empty), and sets the title.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.os.Bundle;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.ui.fragment.WaitingFragment;

/**
 * 等待提示界面，提示内容由 WaitingFragment 显示
 */

public class WaitingActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_plugin_root);
		initBasicTitle();
		initTipFragment();
	}

	private void initTipFragment() {
		String msg = getIntent().getStringExtra("tip");
		int resId = getIntent().getIntExtra("resId", R.drawable.mitu_empty);
		WaitingFragment emptyTipFragment = WaitingFragment.newInstance(msg, resId);
		getSupportFragmentManager().beginTransaction()
		.replace(android.R.id.primary, emptyTipFragment)
		.commitAllowingStateLoss();
		setTitle("小米网数据中心");
	}
}
