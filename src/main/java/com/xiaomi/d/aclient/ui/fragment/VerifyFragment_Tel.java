/*
 * First step of registration login: the user enters a phone number, prefilled from the device's
 * number when mApp has one. A click sends the trimmed number with the "userName" argument to the
 * SMS-code endpoint. On success code 2200 the hosting LoginActivity is asked to switch to the code
 * fragment with that user name and number. The inputs are disabled while a request is pending and
 * enabled again by every reply path.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.ui.widget.DEditText;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册登陆的输入手机号界面
 */
public class VerifyFragment_Tel extends BasicFragment {
    private DEditText editTel;
    private ImageView imgCross;
    private Button btnGetVerifyTel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_inputtel, null);
        editTel = (DEditText) view
                .findViewById(R.id.Fragment_VerficyTel_input);
        imgCross = (ImageView) view
                .findViewById(R.id.Fragment_VerficyTel_inputCross);
        editTel.setbinderImg(imgCross);
        btnGetVerifyTel = (Button) view.findViewById(R.id.Fragment_VerficyTel_btn);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initTitle();

        // A non-empty local number is prefilled; the user can still edit it.
        String localTel = mApp.getLocalTelNO();
        if (!StringUtils.isEmpty(localTel)) {
            editTel.setText(localTel);
        }

        btnGetVerifyTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, not the number format; an empty field shakes and
                // takes focus instead of sending.
                String telePhone = editTel.getText().toString().trim();
                if (!StringUtils.isEmpty(telePhone)) {
                    sendMsg(telePhone);
                } else {
                    editTel.setShakeAnimation();
                    editTel.setFocus();
                }
            }
        });
    }

    /**
     * Hides the title bar's left button.
     */
    private void initTitle() {
        getBasicTitle().setLBtnGone();
    }

    String userName;
    String subTel;
    private void sendMsg(final String telePhone) {
        // Nothing is sent when the fragment has no arguments, and the inputs stay enabled.
        if (getArguments() != null) {
            userName = getArguments().getString("userName");
            HashMap<String, String> vParams = new HashMap<String, String>();
            vParams.put("username", userName);
            vParams.put("mobile", telePhone);
            
            subTel = telePhone;
            setViewEnable(false); // one request at a time: the reply enables the inputs again
            RequestQueueManager.getInstance().postJsonRequest(this,
                    GlobalUrl.getUrl_getSmsCode(), new JSONObject(vParams),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // On 2200 the activity gets the user name and the number that was
                                // sent; the host must be a LoginActivity for the cast to hold.
                                if (response.getInt("code") == 2200) {
                                    setViewEnable(true);
                                    ((LoginActivity) getActivity())
                                            .switchVirifyCodeFragment(userName,subTel);
                                } else {
                                    // Other codes show the server's msg and let the user correct
                                    // the number.
                                    showTip(response.getString("msg"));
                                    setViewEnable(true);
                                }
                            } catch (JSONException e) {
                                // A reply without code or msg shows a generic send-failure tip.
                                e.printStackTrace();
                                showTip("验证码发送失败，请重试");
                                setViewEnable(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showTip(AppErrorUtils.getErrorDesc(error));
                            setViewEnable(true);
                        }
                    });
        }
    }

    /**
     * Toggles the button, the number field and its clear icon together.
     */
    private void setViewEnable(boolean bEnable) {
        btnGetVerifyTel.setEnabled(bEnable);
        editTel.setEnabled(bEnable);
        imgCross.setEnabled(bEnable);
    }

    private void showTip(String tip) {
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

}
