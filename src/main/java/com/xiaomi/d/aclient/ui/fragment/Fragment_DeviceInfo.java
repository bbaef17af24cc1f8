/*
 * Shows a phone's type and user next to this phone's own device id, and hands the current
 * operation status back to DeviceActivity to start QR scanning. newInstance packs sku, imei, user
 * and status into the arguments, and onCreate unpacks them. onCreateView then finds the views
 * before calling parseStatus, which needs btnBind to be set. Only the store status leaves the
 * confirm button visible, so only then can the user move on to scanning from this page.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.app.Service;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseRootFragment;
import com.xiaomi.d.aclient.ui.activity.DeviceActivity;

/**
 * 设备信息页面
 * 
 * @see com.xiaomi.d.aclient.ui.activity.DeviceActivity
 */
public class Fragment_DeviceInfo extends BaseRootFragment
{
    Button btnBind;
    Button btnReScanning;
    TextView txtDType;
    TextView txtIMEI;
    /**
     * Filled from the arguments in onCreate; imei is later replaced by this phone's own id in
     * onCreateView.
     */
    String sku, imei, user;
    TextView txtUser;
    /**
     * Operation status code matched against DeviceActivity's _OPStatus_ constants; it picks the
     * button label and is passed on unchanged to the scanner.
     */
    int opStatus;


    public static Fragment_DeviceInfo newInstance(String skuIfo, String imei, String user, int statusCode)
    {
        Fragment_DeviceInfo fragment = new Fragment_DeviceInfo();
        Bundle bundle = new Bundle();
        bundle.putString("imei", imei);
        bundle.putString("sku", skuIfo);
        bundle.putString("user", user);
        bundle.putInt("opStatus", statusCode);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imei = getArguments().getString("imei");
        sku = getArguments().getString("sku");
        user = getArguments().getString("user");
        opStatus = getArguments().getInt("opStatus");
    }


    @Override
    protected void bindFragment(Bundle savedInstanceState)
    {}


    /**
     * Reads the device id from the telephony service of the host activity, so it can only be
     * called while the fragment is attached.
     */
    public String getCurIMIE()
    {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Service.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_device_info, null);

        // Overwrites the imei argument, so the IMEI line shows the id of the phone running the app
        // rather than the passed value.
        imei = getCurIMIE();

        // 获取控件
        btnBind = (Button) view.findViewById(R.id.DeviceInfo_Btn_Confirm);
        btnBind.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                go2Scanning(opStatus);
            }
        });
        btnReScanning = (Button) view.findViewById(R.id.DeviceInfo_Btn_ReScanning);
        // The rescan button is part of the layout shared with the confirm page; on this page it is
        // hidden.
        btnReScanning.setVisibility(View.GONE);
        txtDType = (TextView) view.findViewById(R.id.DeviceInfo_Txt_Sku);
        txtIMEI = (TextView) view.findViewById(R.id.DeviceInfo_Txt_Imei);
        txtUser = (TextView) view.findViewById(R.id.DeviceInfo_Txt_User);

        // 初始化状态
        parseStatus(opStatus);
        txtDType.setText(sku);
        txtUser.setText(user);
        txtIMEI.setText(imei);
        return view;
    }


    /**
     * 设置按钮的样式
     * 
     * @param status 操作状态码
     */
    public void parseStatus(int status)
    {
        // Error, assign and return statuses set a label and then hide the button, so only the
        // store status shows it; an unknown status keeps whatever text and visibility the layout
        // gives it.
        switch (status)
        {
            case DeviceActivity._OPStatus_Error:
                btnBind.setText("无法操作");
                btnBind.setVisibility(View.GONE);
                break;
            case DeviceActivity._OPStatus_Assi:
                btnBind.setText("手机领取");
                btnBind.setVisibility(View.GONE);
                break;
            case DeviceActivity._OPStatus_Reture:
                btnBind.setText("手机退还");
                btnBind.setVisibility(View.GONE);
                break;
            case DeviceActivity._OPStatus_Store:
                btnBind.setText("手机入库");
                break;

            default:
                break;
        }
    }


    public void go2Scanning(int opType)
    {
        ((DeviceActivity) getActivity()).openQRScanning(opType);
    }
}
