/*
 * Displays a message with an icon: newInstance stores both in the arguments bundle, onCreateView
 * finds the text and image views, and onActivityCreated fills them from the bundle.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseFragment;

/**
 * 等待提示界面
 */
public class WaitingFragment extends BaseFragment {
    TextView txtDesc;
    ImageView imgTip;

    /**
     * Packs the tip under "tip" and the drawable id under "resId"; onActivityCreated reads the
     * arguments without a null check, so the fragment must be created here.
     */
    public static WaitingFragment newInstance(String tip, int resId) {
        WaitingFragment fragment = new WaitingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);
        bundle.putInt("resId", resId);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wating_tip, null);
        txtDesc = (TextView) view.findViewById(R.id.Fragment_Tip_Txt);
        imgTip = (ImageView)view.findViewById(R.id.Fragment_Tip_Icon);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String tip = getArguments().getString("tip");
        txtDesc.setText(tip);
        
        // getInt yields 0 when "resId" is missing.
        int resId = getArguments().getInt("resId");
        imgTip.setImageResource(resId);
    }

    /**
     * Left empty; all setup happens in onCreateView and onActivityCreated.
     */
    @Override
    protected void bindFragment(Bundle savedInstanceState) {
    }

}
