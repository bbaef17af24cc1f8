package com.example.plugin.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.d.aclient.app.BaseFragment;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.pay.PaymentAlipay;
import com.xiaomi.d.aclient.pay.SecurityCallback;

/**
 * The root screen of the test plugin "1001" (stubs/server/data): dex does not load on the JVM, so
 * the plugin's classes come through its class loader's parent, the test class path.
 */
public class RootFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView v = new TextView(getActivity());
        v.setText("attendance");
        return v;
    }

    @Override
    protected void bindFragment(Bundle savedInstanceState) {
    }

    public void openDetail() {
        startFragment(DetailFragment.class, new Bundle());
    }

    public void pay(String orderId, SecurityCallback callback) {
        PaymentAlipay payment = new PaymentAlipay(this, callback);
        payment.setOrderInfo(orderId);
        payment.startAliMSP("alipay");
    }

    public boolean answer(GeneralResponse response) {
        return checkSession(response);
    }

    /** A child screen of the plugin. */
    public static class DetailFragment extends BaseFragment {
        @Override
        protected void bindFragment(Bundle savedInstanceState) {
        }
    }
}
