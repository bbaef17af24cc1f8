/*
 * Placeholder fragment that builds, in code and without a layout file, a single centered TextView
 * saying the feature is not open yet.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.d.aclient.app.BaseFragment;

public class PluginLoadFailed extends BaseFragment {

    @Override
    protected void bindFragment(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView txtView = new TextView(getActivity());
        txtView.setText("该功能暂未开放");
        txtView.setGravity(Gravity.CENTER);
        // MATCH_PARENT in both directions plus center gravity puts the text in the middle of
        // whatever container hosts it.
        txtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return txtView;
    }
}
