/*
 * Shows the result of a QR scan for the current operation and, for return and store, sends it to
 * the server. newInstance stores the status code and the scanned JSON text, and onCreate reads
 * them along with this phone's device id. onCreateView finds the views and calls parseStatus,
 * which fills the type and user lines from the JSON's "app" field and wires the confirm button to
 * deviceStore. The server's reply either closes the activity or shows its message. The rescan
 * button returns to the scanner with the same status.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseRootFragment;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.ui.activity.DeviceActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 扫码结果确认页面
 *
 * @see com.xiaomi.d.aclient.ui.activity.DeviceActivity
 */
public class Fragment_Device_QRConfirm extends BaseRootFragment
{
    Button btnBind;
    Button btnReScanning;
    TextView txtDType;
    TextView txtIMEI;
    /**
     * updateInfo is the raw scanned JSON string; it is parsed for display and also posted
     * unchanged as qr_info.
     */
    String updateInfo, imei;
    TextView txtUser;

    int opStatus;


    public static Fragment_Device_QRConfirm newInstance(int statusCode, String json)
    {
        Fragment_Device_QRConfirm fragment = new Fragment_Device_QRConfirm();
        Bundle bundle = new Bundle();
        bundle.putInt("opStatus", statusCode);
        bundle.putString("updateInfo", json);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment is attached to its activity by onCreate, so the device id can be read here;
        // onCreateView reads it again.
        imei = getCurIMIE();

        opStatus = getArguments().getInt("opStatus");
        updateInfo = getArguments().getString("updateInfo");
    }


    @Override
    protected void bindFragment(Bundle savedInstanceState)
    {}


    public String getCurIMIE()
    {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Service.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the device info layout, so the same view ids exist here as on that page.
        View view = inflater.inflate(R.layout.fragment_device_info, null);

        imei = getCurIMIE();

        // 获取控件
        btnBind = (Button) view.findViewById(R.id.DeviceInfo_Btn_Confirm);
        txtDType = (TextView) view.findViewById(R.id.DeviceInfo_Txt_Sku);
        txtIMEI = (TextView) view.findViewById(R.id.DeviceInfo_Txt_Imei);
        txtUser = (TextView) view.findViewById(R.id.DeviceInfo_Txt_User);

        btnReScanning = (Button) view.findViewById(R.id.DeviceInfo_Btn_ReScanning);
        // Unlike the device info page, the rescan button is shown here, and it reopens the scanner
        // for the same operation status.
        btnReScanning.setVisibility(View.VISIBLE);
        btnReScanning.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                go2Scanning(opStatus);
            }
        });

        // 初始化状态
        parseStatus(opStatus);
        txtIMEI.setText(imei);
        return view;
    }


    /**
     * Expects the "app" value in the form type->user. For "A->B", indexOf returns 1, so sku is
     * "A"; userName starts at 1 + 2 = 3, giving "B".
     */
    public void parseAssignInfo()
    {
        String sku = "";
        String userName = "";
        try
        {
            JSONObject object = new JSONObject(updateInfo);
            // This local shadows the field, so from here on updateInfo means the "app" string, not
            // the whole JSON.
            String updateInfo = object.getString("app");
            String letter = "->";
            if (!StringUtils.isEmpty(updateInfo))
            {
                // Without "->", indexOf gives -1 and substring throws; the empty catch then leaves
                // both lines unset, as it does for invalid JSON or a missing "app" key.
                sku = updateInfo.substring(0, updateInfo.indexOf(letter));
                userName = updateInfo.substring(updateInfo.indexOf(letter) + letter.length());
                txtDType.setText(sku);
                txtUser.setText(userName);
            }
        }
        catch (Exception e)
        {}
    }


    /**
     * For store scans, the whole "app" value goes into the type line and the user line is left
     * untouched; parse errors are swallowed the same way.
     */
    private void parseStoreInfo()
    {
        try
        {
            JSONObject object = new JSONObject(updateInfo);
            String msg = object.getString("app");
            if (!StringUtils.isEmpty(msg))
                txtDType.setText(msg);
        }
        catch (Exception e)
        {}
    }


    /**
     * 设置按钮的样式
     *
     * @param status 操作状态码
     */
    public void parseStatus(int status)
    {
        // Assign hides the button and gives it a listener that does nothing, so that status can
        // only rescan; return and store both post the scan through deviceStore. Other codes get no
        // listener here.
        switch (status)
        {
            case DeviceActivity._OPStatus_Assi:
                parseAssignInfo();
                btnBind.setText("确认领取");
                btnBind.setVisibility(View.GONE);
                btnBind.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {}
                });
                break;
            case DeviceActivity._OPStatus_Reture:
                parseAssignInfo();
                btnBind.setText("确认退还");
                btnBind.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deviceStore(updateInfo);
                    }
                });
                break;
            case DeviceActivity._OPStatus_Store:
                parseStoreInfo();
                btnBind.setText("确认入库");
                btnBind.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deviceStore(updateInfo);
                    }
                });
                break;

            default:
                break;
        }
    }


    public void go2Scanning(int opType)
    {
        ((DeviceActivity) getActivity()).openQRScanning(opType);
    }

    /**
     * 入库
     */
    private void deviceStore(String qr)
    {
        // Request body: qr_info carries the scanned JSON as text and sn_code carries this phone's
        // device id.
        HashMap<String, Object> vParams = new HashMap<>();
        vParams.put("qr_info", qr);
        vParams.put("sn_code", getCurIMIE());

        RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_DeviceInfo_Store(), new JSONObject(
                        vParams), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                GeneralResponse result = JSONUtil.parse(response.toString(), GeneralResponse.class);
                // A reply that can't be read says so, as DeviceActivity does, and the page stays.
                if (result == null)
                {
                    Toast.makeText(getActivity(), "服务不可用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only code 3749 is treated as success: a toast confirms storing and the host
                // activity is finished. Any other code shows the server's message and keeps the
                // page open for another try.
                if (result.getCode() == 3749)
                {
                    Toast.makeText(getActivity(), "手机入库完成", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                else
                    Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network or HTTP failures only show a toast; the page stays so the user can
                // rescan.
                Toast.makeText(getActivity(), "网络不给力、请重新扫描", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
