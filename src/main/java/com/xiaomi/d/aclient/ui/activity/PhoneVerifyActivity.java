/*
 * Requests an SMS code as soon as it opens, shows the number the code was sent to, and blocks a
 * new request during a per-second countdown. It submits the code once the input reports
 * completion. getSmsCode and its countdown runnable share leftSecond, runnable and handler, and
 * clear() in onDestroy drops any pending callbacks so ticks stop with the activity. A verify reply
 * of 2000 finishes the activity and returns to whatever started it. Any other reply, or an error,
 * empties the input for another try.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.lib.ui.widget.VerificationCodeInput;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.DappJSONRequest;
import com.xiaomi.d.aclient.lib.utils.GlobalUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.utils.SoftInputUtils;

import org.json.JSONObject;

public class PhoneVerifyActivity extends BasicActivity {
    /**
     * Milliseconds between countdown ticks, so leftSecond drops by one each second.
     */
    public static final long TIME_DEV = 1000;
    private TextView mTvTip;
    private TextView mTvSendPhone;
    private VerificationCodeInput mViwInputCode;

    private Button mBtGet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        setTranslucentStatusBar();
        initBasicTitle();
        // The left title button simply finishes, returning to the previous screen.
        getBasicTitle().setLBtn(R.drawable.icon_arrow_l_white, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        setTitle(getString(R.string.app_name));
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvSendPhone = (TextView) findViewById(R.id.tv_send_phone);
        mViwInputCode = (VerificationCodeInput) findViewById(R.id.view_input_code);

        mBtGet = (Button) findViewById(R.id.bt_reget);

        mViwInputCode.setOnCompleteListener(new VerificationCodeInput.Listener() {

            @Override
            public void onComplete(String content) {
                verifySmsCode(content);
            }
        });

        mBtGet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        // The first code is requested at once, and the button stays disabled until the reply
        // arrives.
        getSmsCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // toggleSoftInput flips the keyboard's state, so running it on every resume could hide a
        // keyboard that is already open. isFirst limits it to the first resume, after a 300 ms
        // delay.
        if (isFirst) {
            isFirst = false;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 打开键盘
                    openKeyboard();
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    public void openKeyboard() {
        if (PhoneVerifyActivity.this == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(PhoneVerifyActivity.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    protected void getSmsCode() {
        // Disabled up front so repeated taps can't send duplicate requests; the countdown or the
        // error path enables it again.
        mBtGet.setEnabled(false);
        mViwInputCode.clearContent();
        DappJSONRequest.getInstence(PhoneVerifyActivity.this).setUrl(GlobalUrl.getUrl_requesSmsCode()).setListener(new DappJSONRequest.RequestResultListener() {

            @Override
            public void onSuccess(JSONObject response) {
                if (isFinishing() || PhoneVerifyActivity.this == null) {
                    return;
                }
                GetCodeResult getCodeResult = JSONUtil.parse(response.toString(), GetCodeResult.class);
                String mobile = "";
                // leftSecond is set only when ext is present and the code is 2200. Otherwise it
                // keeps its value, which is 0 whenever the button could be pressed, so the else
                // branch below re-enables the button.
                if (getCodeResult.getExt() != null && getCodeResult.getCode() == 2200) {
                    mobile = getCodeResult.getExt().mobile;
                    leftSecond = getCodeResult.getExt().interval;
                } else {
                    ToastUtil.show("请求验证码失败");
                }

                if (leftSecond > 0) {
                    // Created once and reused on later requests. It reschedules itself with
                    // postDelayed(this) until the count ends. With interval 60 the label reads 60,
                    // then 59 one second later, and at 0 the button is re-enabled with the plain
                    // label, about 60 seconds in total.
                    if (runnable == null) {
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                leftSecond--;
                                if (leftSecond <= 0) {
                                    mBtGet.setEnabled(true);
                                    handler.removeCallbacks(runnable);
                                    mBtGet.setText(getString(R.string.get_smscode));
                                } else {
                                    mBtGet.setText(getString(R.string.get_smscode) + leftSecond + "秒");
                                    handler.postDelayed(this, TIME_DEV);
                                }
                            }
                        };
                    }
                    mBtGet.setText(getString(R.string.get_smscode) + leftSecond + "秒");
                    handler.postDelayed(runnable, TIME_DEV);
                } else {
                    mBtGet.setEnabled(true);
                }

                // With no mobile, for example after a failed request, the sent-to line is blanked.
                if (TextUtils.isEmpty(mobile)) {
                    mTvSendPhone.setText("");
                } else {
                    mTvSendPhone.setText(getString(R.string.smscode_send_desc, mobile));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isFinishing() || PhoneVerifyActivity.this == null) {
                    return;
                }
                ToastUtil.show(AppErrorUtils.getErrorDesc(error));
                // Re-enables the button so the user can ask again at once, since no countdown was
                // started.
                mBtGet.setEnabled(true);
            }
        }).bulid();
    }

    /**
     * Lazily built countdown task, the handler that runs it and the keyboard task, and the seconds
     * left. The handler is created along with the activity, so its callbacks run on the thread
     * that created it.
     */
    Runnable runnable;
    Handler handler = new Handler();
    int leftSecond = 0;
    boolean isFirst = true;

    public void clear() {
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
                // Passing null removes every callback and message on this handler, including a
                // pending keyboard task.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
        }
    }

    protected void verifySmsCode(String smsCode) {
        // The keyboard is hidden before sending. The request carries imei_row and the entered
        // sms_code.
        SoftInputUtils.hide(this, mViwInputCode);
        DappJSONRequest.getInstence(PhoneVerifyActivity.this)
        .addParams("imei_row", GlobalUtils.getImei(PhoneVerifyActivity.this))
                .addParams("sms_code", smsCode).setUrl(GlobalUrl.getUrl_verifySmsCode())
                .setListener(new DappJSONRequest.RequestResultListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (isFinishing() || PhoneVerifyActivity.this == null) {
                            return;
                        }
                        GeneralResponse generalResponse = JSONUtil.parse(response.toString(), GeneralResponse.class);
                        // Only 2000 finishes the screen. Any other code shows getMsg() and clears
                        // the input for a new entry.
                        if (generalResponse.getCode() == 2000) {
                            // 验证成功
                            verifySuccess();
                        } else {
                            ToastUtil.show(generalResponse.getMsg());
                            mViwInputCode.setEnabled(true);
                            mViwInputCode.clearContent();
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing() || PhoneVerifyActivity.this == null) {
                            return;
                        }
                        ToastUtil.show(AppErrorUtils.getErrorDesc(error));
                        mViwInputCode.setEnabled(true);
                        mViwInputCode.clearContent();
                    }
                }).bulid();

    }

    /**
     * Closes without a transition animation, back to the screen that opened this one.
     */
    public void verifySuccess() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * interval seeds leftSecond in seconds and mobile fills the sent-to line; validity is not read
     * in this file.
     */
    public static class SmsCodeItem {
        public String validity;
        public int interval;
        public String mobile;
    }

    public static class GetCodeResult extends GeneralResponse {
        private SmsCodeItem ext;

        public SmsCodeItem getExt() {
            return ext;
        }

        public void setExt(SmsCodeItem ext) {
            this.ext = ext;
        }

    }

}
