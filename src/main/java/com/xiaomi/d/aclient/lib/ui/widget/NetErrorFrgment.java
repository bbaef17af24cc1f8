/*
 * Shows a network-error screen with a tip text and a refresh button. newInstance stores the tip in
 * the arguments Bundle and the click listener in a field. onCreateView inflates the layout and
 * finds both views, and bindFragment then fills in the tip and wires the button.
 */
package com.xiaomi.d.aclient.lib.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.d.aclient.app.BaseFragment;
import com.xiaomi.d.aclient.lib.R;

public class NetErrorFrgment extends BaseFragment{

    View.OnClickListener clickFresh;
    String tip;
    TextView txtTip;
    View btnFresh;

    /**
     * Only the tip goes into the Bundle, under key "tip". The listener lives only in the field, so
     * a fragment recreated by the system from its arguments has no listener.
     */
    public static NetErrorFrgment newInstance(String tip,
                                              View.OnClickListener newOnClickListener) {
        Bundle bundle = new Bundle();
        bundle.putString("tip", tip);


        NetErrorFrgment fragment = new NetErrorFrgment();
        fragment.setArguments(bundle);

        fragment.setOnClickListener(newOnClickListener);
        return fragment;
    }

    public void setOnClickListener(View.OnClickListener clickFresh) {
        this.clickFresh = clickFresh;
    }

    /**
     * Uses txtTip and btnFresh, so it depends on onCreateView having run first; a null clickFresh
     * leaves the button with no click listener.
     */
    @Override
    protected void bindFragment(Bundle savedInstanceState) {
        tip = getArguments().getString("tip");
        txtTip.setText(tip);

        btnFresh.setOnClickListener(clickFresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not applied against the
        // container.
        View viewRoot = inflater.inflate(R.layout.pluginps_neterror, null);
        txtTip = (TextView) viewRoot
                .findViewById(R.id.DataReader_NetError_Tip);
        btnFresh = viewRoot
                .findViewById(R.id.DataReader_NetError_BtnReFresh);

        return viewRoot;
    }
}
