/*
 * Shows a BaseLoadingView sized to fill its parent and binds no data.
 */
package com.xiaomi.d.aclient.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xiaomi.d.aclient.lib.ui.widget.BaseLoadingView;

public class LoadingFragment extends BaseFragment {
    @Override
    protected void bindFragment(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseLoadingView view = new BaseLoadingView(getActivity());
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return view;
    }

}
