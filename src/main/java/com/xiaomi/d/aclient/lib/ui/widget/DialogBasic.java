package com.xiaomi.d.aclient.lib.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.d.aclient.lib.R;

/**
 * A dialog with an icon and a title above the content that the subclass builds.
 */
public abstract class DialogBasic extends DialogFragment {
	private int mIconRes;
	private String mTitle;

	public void setTitle(int iconRes, String title) {
		mIconRes = iconRes;
		mTitle = title;
	}

	protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		View title = inflater.inflate(R.layout.dialog_basic_title, root, false);
		ImageView icon = (ImageView) title.findViewById(R.id.Dialog_basic_title_Icon);
		if (mIconRes != 0) {
			icon.setImageResource(mIconRes);
		}
		((TextView) title.findViewById(R.id.Dialog_basic_title_txt)).setText(mTitle);
		root.addView(title);
		root.addView(setContentView(inflater, root, savedInstanceState));
		return root;
	}
}
