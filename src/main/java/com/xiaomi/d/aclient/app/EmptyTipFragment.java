/*
 * Shows one line of tip text in a BaseTipView. newInstance stores the text in the arguments under
 * "tip", onCreateView creates the view and calls the empty bindNewTip hook that subclasses may
 * override, and bindFragment reads the text back and puts it on the view.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.lib.ui.widget.BaseTipView;

/**
 * 显示空白提示文字的Fragment
 */
public class EmptyTipFragment extends BaseFragment {

    protected BaseTipView tipView;

    public static EmptyTipFragment newInstance(String tip) {
        EmptyTipFragment fragment = new EmptyTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tipView = new BaseTipView(getActivity());
        bindNewTip();
        return tipView;
    }

    protected void bindNewTip(){}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void bindFragment(Bundle savedInstanceState) {
        //获取提示文字
        String tip = getArguments().getString("tip");
        // tipView exists only after onCreateView, so before that the text is not set.
        if(tipView!=null)
            tipView.setTip(tip);
    }
}
