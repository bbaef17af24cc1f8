/*
 * Hosts the QR scanner view for one operation type and forwards each decoded result to
 * DeviceActivity's confirm page. newInstance stores the type and onCreate reads it. onCreateView
 * builds ViewScanning inside the layout's scanner container, handing it the callback and the type.
 * Both confirm callbacks vibrate and open the confirm page with the same type and the scanned
 * JSON; the rescan callback does nothing.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseFragment;
import com.xiaomi.d.aclient.ui.activity.DeviceActivity;
import com.xiaomi.opensource.zxing.view.ViewScanning;

/**
 * 二维码扫描页面
 * 
 * @see com.xiaomi.d.aclient.ui.activity.DeviceActivity
 */
public class Fragment_Device_QRScanning extends BaseFragment
{
    ViewScanning viewScanning;
    private int opType;


    public static Fragment_Device_QRScanning newInstance(int opType)
    {
        Fragment_Device_QRScanning fragment = new Fragment_Device_QRScanning();
        Bundle bundle = new Bundle();
        bundle.putInt("opType", opType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        opType = getArguments().getInt("opType");
    }


    @Override
    protected void bindFragment(Bundle savedInstanceState)
    {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device_qr, null);
        RelativeLayout saner = (RelativeLayout) view.findViewById(R.id.Device_QRCenter_ScannerView);
        // onConfirmInterface is a field initialised at construction, so it is already set when
        // passed here; the callbacks in turn use the viewScanning assigned on this line.
        viewScanning = new ViewScanning(getActivity(), saner, onConfirmInterface, opType);
        return view;
    }


    public interface OnConfirmInterface
    {
        public void onReScanning();


        public void onScanningConfirm_DeviceInfo(String json);


        public void onScanningConfirm_DeviceStore(String json);
    }

    /**
     * Which confirm method fires is decided by ViewScanning; both take the same path here, so the
     * confirm page gets the same opType either way.
     */
    OnConfirmInterface onConfirmInterface = new OnConfirmInterface()
    {
        @Override
        public void onReScanning()
        {}


        @Override
        public void onScanningConfirm_DeviceInfo(String json)
        {
            viewScanning.playVibrate();
            ((DeviceActivity) getActivity()).openQRConfirm(opType, json);
        }


        @Override
        public void onScanningConfirm_DeviceStore(String json)
        {
            viewScanning.playVibrate();
            ((DeviceActivity) getActivity()).openQRConfirm(opType, json);
        }
    };
}
