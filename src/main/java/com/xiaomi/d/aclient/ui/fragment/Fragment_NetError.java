/*
 * Shows a network error page with a refresh button. newInstance stores the error text in the
 * arguments and the refresh listener in a field, and onCreateView binds both to the inflated
 * layout.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseFragment;

public class Fragment_NetError extends BaseFragment {

    View btnRefresh;
    TextView txtError;
    String tip;
    View.OnClickListener clickRefresh;

    @Override
    protected void bindFragment(Bundle savedInstanceState) {

    }

    public static Fragment_NetError newInstance(String error,View.OnClickListener onClickListener){
        Fragment_NetError f = new Fragment_NetError();
        Bundle bundle = new Bundle();
        bundle.putString("tip",error);
        f.setArguments(bundle);
        // Only the tip is kept in the arguments. The listener lives in a field, so it has to be
        // set again on a fragment the system recreates.
        f.setOnclickListaner(onClickListener);
        return f;
    }

    /**
     * The public no-argument constructor lets the framework recreate the fragment; newInstance is
     * the way to supply the tip.
     */
    public Fragment_NetError(){

    }

    public void setOnclickListaner(View.OnClickListener clickRefresh){
        this.clickRefresh = clickRefresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        tip = getArguments().getString("tip");


        View rootView = inflater.inflate(R.layout.fragment_net_error, null);

        btnRefresh = rootView.findViewById(R.id.NetFailed_NetRefresh);
        txtError = (TextView) rootView.findViewById(R.id.NetFailed_txtErrorDesc);

        // A null listener leaves the refresh button without click handling.
        btnRefresh.setOnClickListener(clickRefresh);

        txtError.setText(tip);

        return rootView;
    }
}
