/*
 * Runs the phone-number and SMS-code step of registration login: it requests a code for a number,
 * counts down sixty seconds, then submits the code and hands the outcome to the hosting
 * LoginActivity. The single button btnVerify changes role through setBtnOPSendMsg, which swaps its
 * label and click listener among request, resend and submit modes, and text watchers on both
 * fields switch modes as the user types. A background Timer posts ticks to handler, and handler
 * changes the button on its own thread. sendMsg stores subTel and userName, which later feed the
 * number watcher and subVerifyCode.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.entity.UserPluginEntity;
import com.xiaomi.d.aclient.lib.model.UserEntity;
import com.xiaomi.d.aclient.lib.ui.widget.DEditText;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.activity.WaitingActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册登陆界面
 */
public class VerifyFragment extends BasicFragment {
    private DEditText editTel;
    private DEditText editVerify;
    private TextView txtTelDisplay;
    private LinearLayout mlayoutDisplay;
    private RelativeLayout mLayoutTel;
    private RelativeLayout mLayoutCode;
    private Button btnVerify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, null);
        mlayoutDisplay = (LinearLayout) view
                .findViewById(R.id.FRVerify_layout_TelDisplay);
        // init telDisplay
        txtTelDisplay = (TextView) view
                .findViewById(R.id.FRVerify_tv_telDisplay);
        // init Tel
        mLayoutTel = (RelativeLayout) view
                .findViewById(R.id.FRVerify_layout_virifyTel);

        // init verifyCode
        mLayoutCode = (RelativeLayout) view
                .findViewById(R.id.FRVerify_layout_virifyCode);

        editTel = (DEditText) view.findViewById(R.id.FRVerify_edit_Tel);
        editVerify = (DEditText) view.findViewById(R.id.FRVerify_edit_Code);
        btnVerify = (Button) view.findViewById(R.id.FRVerify_btn_virifyCode);

        ImageView imgBtnClearTel = (ImageView) view
                .findViewById(R.id.FRVerify_imgBtn_clearTel);
        editTel.setbinderImg(imgBtnClearTel);

        ImageView imgBtnClearVerify = (ImageView) view
                .findViewById(R.id.FRVerify_imgBtn_clearCode);
        editVerify.setbinderImg(imgBtnClearVerify);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The number comes from the "mobile" argument when it is present and non-empty, otherwise
        // from the number mApp reports for the device.
        String bindTel = null;
        if (getArguments() != null
                && getArguments().containsKey("mobile")
                && !StringUtils.isEmpty(getArguments().getString(
                        "mobile"))) {
            bindTel = getArguments().getString("mobile");
        } else {
            bindTel = mApp.getLocalTelNO();
        }

        // With a known number the input row is hidden and a code is requested at once; with none,
        // the user must type a number and press the button in request mode.
        if (!StringUtils.isEmpty(bindTel)) {
            mLayoutTel.setVisibility(View.GONE);
            editTel.setText(bindTel);
            displayTel(bindTel);
            setBtnOPSendMsg(_opType_sendMsgAgain); // if this request fails, the button asks again
            sendMsg();
        } else {
            mLayoutTel.setVisibility(View.VISIBLE);
            editTel.setEnabled(true);
            mLayoutTel.setVisibility(View.VISIBLE);
            // The code row stays hidden until displayTel is called with a number after a
            // successful request.
            mLayoutCode.setVisibility(View.GONE);
            displayTel(null);
            setBtnOPSendMsg(_opType_sendTelMsg);
        }

        editVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing any code switches the button to submit mode. Clearing the field does not
                // switch it back.
                if (!StringUtils.isEmpty(editVerify.getText().toString()))
                    setBtnOPSendMsg(_opType_verfiCode);
            }
        });

        editTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // subTel is null until a code has been requested. The button returns to resend
                // mode only when the new text is no longer a prefix of the sent number: if subTel
                // is "12345", deleting to "1234" keeps the mode, while "1236" gives indexOf -1 and
                // switches it.
                if (subTel != null) {
                    String telNew = editTel.getText().toString();
                    if (subTel.indexOf(telNew) != 0)
                        setBtnOPSendMsg(_opType_sendMsgAgain);
                }
            }
        });
    }

    /**
     * userName is read from the "userName" argument by sendMsg and reused by subVerifyCode; subTel
     * is the number most recently sent for a code.
     */
    private String userName;
    private String subTel;

    /**
     * Enables or disables both fields and the button together after a request finishes.
     */
    private void setViewEnable(boolean bEnable) {
        setTelEditEnable(bEnable);
        setVerifyEnable(bEnable);
        btnVerify.setEnabled(bEnable);
    }

    private void showTip(String tip) {
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Button modes for setBtnOPSendMsg: 1 requests a first code, 2 submits the typed code, 3
     * requests a new code once no countdown runs.
     */
    private final int _opType_verfiCode = 2;
    private final int _opType_sendTelMsg = 1;
    private final int _opType_sendMsgAgain = 3;

    /**
     * Message codes posted by the countdown task: a tick carrying the seconds left, and the end of
     * the countdown.
     */
    private final int _msgType_timer = 1;
    private final int _msgType_timerOut = 2;
    /**
     * Label of the current mode, kept so that each tick can append the remaining seconds to it.
     */
    private String btnTxt;
    /**
     * Built without a Looper, so it delivers on the thread that creates the fragment; the Timer
     * thread posts here so that button changes happen on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case _msgType_timer:
                // After a successful request the mode is submit, so a tick shows e.g. "提交验证码
                // 42秒", but only while no code is typed.
                if (StringUtils.isEmpty(editVerify.getText().toString()
                        .trim())) {
                    btnVerify.setText(btnTxt + "  "
                            + msg.obj.toString() + "秒");
                }
                break;
            // When the sixty seconds run out, the button is re-enabled, the timer stopped and
            // resend mode set so a new code can be requested.
            case _msgType_timerOut:
                btnVerify.setEnabled(true);
                if (mTimer != null) { // submit may have stopped it already
                    mTimer.cancel();
                    mTimer = null;
                }
                setBtnOPSendMsg(_opType_sendMsgAgain);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Non-null while a countdown runs; the resend click does nothing until it is null again.
     */
    Timer mTimer = null;

    /**
     * An empty number hides the display row and focuses the number field; otherwise the code row
     * and the number display are shown and the number is copied into the field.
     */
    private void displayTel(String tel) {
        if (StringUtils.isEmpty(tel)) {
            mlayoutDisplay.setVisibility(View.GONE);
            setTelAuto();
        } else {
            mLayoutCode.setVisibility(View.VISIBLE);
            txtTelDisplay.setText(tel);
            mlayoutDisplay.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), R.anim.push_right_in));
            mlayoutDisplay.setVisibility(View.VISIBLE);
            editTel.setText(tel);
        }
    }

    private void setTelAuto() {
        editTel.requestFocus();
        // Shows the keyboard once, 300 ms after the focus request, from a one-shot Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editTel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
                inputManager.showSoftInput(editTel, 0);
            }

        }, 300);
    }

    private void sendMsg() {
        // Stops any running countdown first, so a new request restarts the sixty seconds from the
        // reply.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Without fragment arguments no request is sent and the views keep their state.
        if (getArguments() != null) {
            userName = getArguments().getString("userName");
            // telePhone is final so the reply handler displays the number that was sent even if
            // the field is edited meanwhile.
            final String telePhone = getTelephone();

            HashMap<String, String> vParams = new HashMap<String, String>();
            vParams.put("username", userName);
            vParams.put("mobile", telePhone);
            subTel = telePhone;

            RequestQueueManager.getInstance().postJsonRequest(this,
                    GlobalUrl.getUrl_getSmsCode(), new JSONObject(vParams),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // 2200 means the code was sent. setViewEnable(true) runs before
                                // setBtnOPSendMsg because submit mode then disables the number
                                // field again; in the other order the number would stay editable
                                // while a code is pending.
                                if (response.getInt("code") == 2200) {
                                    displayTel(telePhone);
                                    startTimer();
                                    setViewEnable(true);
                                    setBtnOPSendMsg(_opType_verfiCode);
                                } else {
                                    // Any other code shows the server's msg and leaves the current
                                    // button mode.
                                    showTip(response.getString("msg"));
                                    setViewEnable(true);
                                }
                            } catch (JSONException e) {
                                // A reply missing code or msg lands here and shows a generic
                                // send-failure tip.
                                e.printStackTrace();
                                showTip("验证码发送失败，请重试");
                                setViewEnable(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or server errors are turned into a message by AppErrorUtils.
                            showTip(AppErrorUtils.getErrorDesc(error));
                            setViewEnable(true);
                        }
                    });
        }
    }

    /**
     * Submits the number, the user name from the last sendMsg, the device identifier from mApp and
     * the typed code.
     */
    private void subVerifyCode(String code) {
        HashMap<String, String> vParams = new HashMap<String, String>();
        vParams.put("username", userName);
        vParams.put("mobile", getTelephone());
        vParams.put("imei", mApp.getCurIMIE());
        vParams.put("sms_code", code);
        RequestQueueManager.getInstance().postJsonRequest(this,
                GlobalUrl.getUrl_verifyRegister(), new JSONObject(vParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Every branch except the default casts the host to LoginActivity, so
                            // this fragment must be hosted there.
                            int nStatus = response.getInt("code");
                            switch (nStatus) {
                            // 1012 and 1015 open the waiting screen with the server message and a
                            // smiling icon, 1013 with a sad one.
                            case 1012:
                            case 1015:
                                ((LoginActivity) getActivity())
                                        .startWaitingActivity(
                                                response.getString("msg"),
                                                R.drawable.smile);
                                break;
                            case 1013:
                                ((LoginActivity) getActivity())
                                        .startWaitingActivity(
                                                response.getString("msg"),
                                                R.drawable.sad);
                                break;
                            // 2000 parses the "ext" string into a UserPluginEntity and logs that
                            // user in through the activity.
                            case 2000:
                                UserPluginEntity user = JSONUtil.parse(
                                        response.getString("ext"),UserPluginEntity.class);
                                ((LoginActivity) getActivity()).loginUser(user);
                                break;
                            default:
                                // Any other code clears the typed code and returns to resend mode;
                                // clearing does not trigger the code watcher's switch to submit
                                // mode because the field is then empty.
                                showTip(response.getString("msg"));
                                editVerify.setText("");
                                setViewEnable(true);
                                setBtnOPSendMsg(_opType_sendMsgAgain);
                                break;
                            }
                        } catch (JSONException e) {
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

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            // Fires at once and then every second: runs one to sixty post 59 down to 0 seconds,
            // and the sixty-first run, about sixty seconds after the start, posts the timeout.
            mTimer.schedule(new TimerTask() {
                int i = 0;

                public void run() {
                    if (i < 60) {
                        i++;
                        Message msg = new Message();
                        msg.what = _msgType_timer;
                        msg.obj = 60 - i;
                        handler.sendMessage(msg);
                    } else
                        handler.sendEmptyMessage(_msgType_timerOut);
                }
            }, 0, 1 * 1000);

        }
    }

    /**
     * Each mode sets btnTxt and the label and replaces the click listener, so a click runs only
     * the latest mode's action.
     */
    private void setBtnOPSendMsg(int opType) {
        switch (opType) {
        // 发送手机号进行验证
        case _opType_sendTelMsg:
            btnTxt = "获取验证码";
            setTelEditEnable(true);
            btnVerify.setText(btnTxt);
            btnVerify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkTelephone()) {
                        sendMsg();
                    }
                }
            });
            break;
        // 开始验证验证码
        case _opType_verfiCode:
            // Submit mode locks the number field so the code goes with the number it was sent to;
            // a click stops the countdown before submitting.
            btnTxt = "提交验证码";
            btnVerify.setText(btnTxt);
            setTelEditEnable(false);
            btnVerify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkVerify()) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        subVerifyCode(editVerify.getText().toString());
                    }
                }
            });
            break;
        case _opType_sendMsgAgain:
            // Resend mode ignores clicks while a countdown runs or while the number fails
            // StringUtils.isPhone.
            btnTxt = "重新获取验证码";
            setTelEditEnable(true);
            btnVerify.setText(btnTxt);
            btnVerify.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTimer == null && checkTelephone()) {
                        sendMsg();
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Returns the raw field text without trimming.
     */
    private String getTelephone() {
        String tel = editTel.getText().toString();
        return tel;
    }

    /**
     * 检查手机号
     */
    private boolean checkTelephone() {
        // On an invalid number the field shakes and takes focus, and no request is made.
        if (StringUtils.isPhone(getTelephone())) {
            return true;
        } else {
            editTel.setShakeAnimation();
            editTel.setFocus();
            return false;
        }
    }

    private void setTelEditEnable(boolean bEnable) {
        editTel.setEnabled(bEnable);
    }

    private void setVerifyEnable(boolean bEnable) {
        editVerify.setEnabled(bEnable);
    }

    /**
     * 检查验证码
     */
    private boolean checkVerify() {
        // Only emptiness is checked; length and digits are left to the server.
        String verfiCode = editVerify.getText().toString();
        if (!StringUtils.isEmpty(verfiCode)) {
            return true;
        } else {
            editVerify.setShakeAnimation();
            editVerify.setFocus();
            return false;
        }
    }

    /**
     * Stores the user in mApp, opens WaitingActivity and finishes the host activity.
     */
    private void go2NextActivity(UserEntity user) {
        mApp.loginUser(user);
        Intent intent = new Intent(getActivity(), WaitingActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
