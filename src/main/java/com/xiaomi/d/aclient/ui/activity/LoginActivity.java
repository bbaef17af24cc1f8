/*
 * Collects a user name and password, checks them locally, and posts them with two device
 * identifiers to the login URL, then routes on the response code. On API 23 and above, login()
 * runs only once READ_PHONE_STATE is held; below that it runs directly. While the request is
 * pending, setViewByLoginStatus(true) locks the fields and button. Code 2000 hands the response's
 * ext to loginUser, which starts PluginSyncServices. Several other codes open PhoneVerifyActivity,
 * and the rest show the server message and unlock the form. The receiver registered in onCreate
 * waits for the sync service's broadcast, then stops that service and moves on to
 * LockManagerActivity.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.DappJSONRequest;
import com.xiaomi.d.aclient.lib.utils.DecodeUtils;
import com.xiaomi.d.aclient.lib.utils.GlobalUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.plugins.entity.UserPluginEntity;
import com.xiaomi.d.aclient.ui.Task.PluginSyncServices;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BasicActivity {

    /**
     * View references bound in onCreate; the listeners in setViewListener and the state toggles in
     * setViewByLoginStatus all read and write these same views.
     */
    private EditText mEtInputMail;
    private EditText mEtInputPassword;
    private Button mBtLogin;
    private CheckBox mCbPassword;
    private ImageView mIvClearName;
    private ImageView mIvClearPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dapp_activity_login);
        setTranslucentStatusBar(true);
        // 注册广播
        IntentFilter filter = new IntentFilter(PluginSyncServices.BROADCAST_ACTION_SPLASH);
        // Registered for the activity's whole lifetime and unregistered in onDestroy; this
        // receiver is the only step that leaves the login screen after a successful login.
        registerReceiver(mSyncServicesReceiver, filter);

        initBasicTitle();
        this.mEtInputMail = (EditText) findViewById(R.id.et_input_mail);
        this.mEtInputPassword = (EditText) findViewById(R.id.et_input_passwword);
        this.mBtLogin = (Button) findViewById(R.id.bt_login);
        this.mCbPassword = (CheckBox) findViewById(R.id.iv_password_eye);
        this.mIvClearName = (ImageView) findViewById(R.id.im_clear_name);
        this.mIvClearPassword = (ImageView) findViewById(R.id.im_clear_password);
        // The empty-string default sends a first launch to the else branch below, so focus starts
        // in the name field instead of the password field.
        String userName = DConfig.Preference.getStringPref(this, "User_Info", "");
        setViewListener();
        mEtInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Starts disabled; only the text watchers in setViewListener or
        // setViewByLoginStatus(false) enable it.
        mBtLogin.setEnabled(false);

        if (!StringUtils.isEmpty(userName)) {
            mEtInputMail.setText(userName);
            setFocus(mEtInputPassword);
        } else {
            setFocus(mEtInputMail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is ignored, so teardown carries on to completion either
        // way.
        try {
            unregisterReceiver(mSyncServicesReceiver);
        } catch (Exception e) {

        }
    }

    private BroadcastReceiver mSyncServicesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service is stopped before navigating, so it does not keep running once the user
            // has reached the next screen.
            stopService(new Intent(LoginActivity.this, PluginSyncServices.class));
            go2LockActivity();
        }
    };

    /**
     * Every login path runs through here, from the button and from Enter in the password field.
     * Below API 23, runtime permissions don't exist and login() runs at once.
     */
    private void checkPermisionAndLogin() {
        hideKeyboard(mEtInputMail.getWindowToken());
        hideKeyboard(mEtInputPassword.getWindowToken());
        if (Build.VERSION.SDK_INT >= 23) {
            String[] pers = new String[] { Manifest.permission.READ_PHONE_STATE };
            if (XXPermissions.isHasPermission(this, pers)) {
                login();
            } else {
                // When the grant arrives, hasPermission calls login() whatever isAll says, since
                // only one permission is asked for. On denial nothing happens and the form stays
                // editable.
                XXPermissions.with(this).constantRequest().permission(pers).request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        login();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {

                    }
                });
            }

        } else {
            login();
        }
    }

    private void setViewListener() {
        mEtInputMail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence key, int start, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence key, int start, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable key) {
                // The button enables only when the trimmed name and the trimmed password are each
                // longer than one character. For example, name "a" with password "xy" keeps it
                // disabled.
                String keya = key.toString().trim();
                if (keya.length() > 1 && mEtInputPassword.getText().toString().trim().length() > 1) {
                    mBtLogin.setEnabled(true);
                } else {
                    mBtLogin.setEnabled(false);
                }
                visibleClearName();
            }
        });

        // Enter on the name field is consumed on key-down and does nothing. Only Enter in the
        // password field submits.
        mEtInputMail.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });

        mEtInputPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable key) {
                // This watcher uses a lower threshold than the name watcher: any non-blank name
                // and password enable the button. So the name "a" plus a typed "x" enables it
                // here.
                if (key.toString().trim().length() > 0 && mEtInputMail.getText().toString().trim().length() > 0) {
                    mBtLogin.setEnabled(true);
                } else {
                    mBtLogin.setEnabled(false);
                }
                visibleClearPassword();
            }
        });

        mEtInputPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Submits even while the button is disabled; checkLoginValue inside login() is
                // what rejects blank or badly formed input.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    checkPermisionAndLogin();
                    return true;
                }
                return false;
            }
        });

        mCbPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Checked shows the password as plain text, unchecked masks it. In both
                    // branches the cursor is put back at the end of the text.
                    mEtInputPassword.setSelection(mEtInputPassword.length());
                } else {
                    mEtInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtInputPassword.setSelection(mEtInputPassword.length());
                }
            }
        });

        mIvClearName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing fires the name watcher, which disables the button and hides this icon
                // because the text is now empty.
                mEtInputMail.setText("");
            }
        });

        mIvClearPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtInputPassword.setText("");
            }
        });

        // The two focus listeners show the clear icon only for the field that gains focus, so its
        // text can be cleared.
        mEtInputMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    visibleClearName();
                }
            }
        });

        mEtInputPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    visibleClearPassword();
                }
            }
        });

        mBtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermisionAndLogin();
            }
        });
    }

    /**
     * Hides the password's clear icon first, so the two methods here never show both clear icons
     * at once. This icon shows only for non-empty text.
     */
    private void visibleClearName() {
        mIvClearPassword.setVisibility(View.INVISIBLE);
        if (mEtInputMail.getText().length() > 0) {
            mIvClearName.setVisibility(View.VISIBLE);
        } else {
            mIvClearName.setVisibility(View.INVISIBLE);
        }
    }

    private void visibleClearPassword() {
        mIvClearName.setVisibility(View.INVISIBLE);
        if (mEtInputPassword.getText().length() > 0) {
            mIvClearPassword.setVisibility(View.VISIBLE);
        } else {
            mIvClearPassword.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * checkLoginValue gates everything. On failure it has already shaken and focused the bad
     * field, and no request is sent.
     */
    private void login() {
        if (checkLoginValue()) {
            setViewByLoginStatus(true);
            // The untrimmed text is sent; trimming is used only for the validation checks and the
            // button state.
            String userName = this.mEtInputMail.getText().toString();
            String password = this.mEtInputPassword.getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            DecodeUtils decodeUtils = new DecodeUtils();
            // Both values pass through DecodeUtils.decode before they go into the request
            // parameters.
            String deUserName = decodeUtils.decode(userName);
            String dePassword = decodeUtils.decode(password);
            params.put("username", deUserName);
            params.put("password", dePassword);
            params.put("imei", mAppContext.getDigitalSign());
            params.put("imei_row", GlobalUtils.getImei(LoginActivity.this));
            // bulid() sends the request. Success parses the body into LoginResult for parseResult;
            // error shows a toast and unlocks the form so the user can retry.
            DappJSONRequest.getInstence(LoginActivity.this).setUrl(GlobalUrl.getUrl_login()).addParams(params)
                    .setListener(new DappJSONRequest.RequestResultListener() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                            if (LoginActivity.this != null) {
                                LoginResult loginResult = JSONUtil.parse(obj.toString(), LoginResult.class);
                                parseResult(loginResult);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (LoginActivity.this != null) {
                                ToastUtil.showToast(LoginActivity.this, AppErrorUtils.getErrorDesc(error));
                                setViewByLoginStatus(false);
                            }
                        }
                    }).bulid();
        }
    }

    /**
     * Response type whose ext payload is handed to loginUser when the code is 2000.
     */
    static class LoginResult extends GeneralResponse {
        private UserPluginEntity ext;

        public UserPluginEntity getExt() {
            return ext;
        }

        public void setExt(UserPluginEntity ext) {
            this.ext = ext;
        }
    }

    /**
     * Codes 1006, 1020, 1023, 1007 and 1017 lead to SMS verification, and 2000 to loginUser. Every
     * other code, listed or not, toasts getMsg() and unlocks the form. An exception inside, such
     * as one from a null loginResult, shows please_retry and unlocks as well.
     */
    private void parseResult(LoginResult loginResult) {
        try {
            switch (loginResult.getCode()) {
            case 2000:
                loginUser(loginResult.getExt());
                break;
            case 1006:
            case 1020:
            case 1023:
                // 启动短信验证码
                startPhoneVerify();
                break;
            case 1007:
                startPhoneVerify();
                break;
            // Cases 1008 through 1022 behave the same as the default branch.
            case 1008:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1011:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1012:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1013:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1014:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1015:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1021:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1022:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            case 1017:
                // 启用短信验证
                startPhoneVerify();
                break;
            default:
                ToastUtil.showToast(LoginActivity.this, loginResult.getMsg());
                setViewByLoginStatus(false);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(LoginActivity.this, getString(R.string.please_retry));
            setViewByLoginStatus(false);
        }
    }

    /**
     * The order is: record the user, start plugin sync with its plugin list, then start the
     * service whose broadcast later moves on to the lock screen. With a null entity nothing
     * happens at all.
     */
    public void loginUser(UserPluginEntity userPlugin) {
        if (userPlugin != null) {
            mainApp.loginUser(userPlugin);

            mainApp.initSyncPlugins(userPlugin.getPlugin());

            initPluginsService();
        }
    }

    private void startPhoneVerify() {
        // The form is unlocked before leaving, so it is usable again when the user comes back.
        // Login is not finished, so it stays underneath the verification screen.
        setViewByLoginStatus(false);
        Intent intent = new Intent(this, PhoneVerifyActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void initPluginsService() {
        Intent intent = new Intent(LoginActivity.this, PluginSyncServices.class);
        startService(intent);
    }

    /**
     * finish() removes login from the back stack, so Back from the lock screen does not return
     * here.
     */
    private void go2LockActivity() {
        Intent intent = new Intent(LoginActivity.this, LockManagerActivity.class);
        startActivity(intent);
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * true hides both clear icons, disables the fields and the button, and shows the loading
     * label. false re-enables all three and restores the label, whatever the fields contain.
     */
    public void setViewByLoginStatus(boolean isloading) {
        if (isloading) {
            mIvClearName.setVisibility(View.INVISIBLE);
            mIvClearPassword.setVisibility(View.INVISIBLE);
            mEtInputMail.setEnabled(false);
            mEtInputPassword.setEnabled(false);
            mBtLogin.setEnabled(false);
            mBtLogin.setText(getString(R.string.btn_login_loading));
        } else {
            mEtInputMail.setEnabled(true);
            mEtInputPassword.setEnabled(true);
            mBtLogin.setEnabled(true);
            mBtLogin.setText(getString(R.string.login_bt));
        }
    }

    /**
     * Checks run in order: empty name, empty password, a name starting with a digit, then an
     * e-mail address outside corp.example. Each failure shakes and focuses that field and returns
     * false. For example, "9abc" and "a@other.example" are rejected.
     */
    private boolean checkLoginValue() {
        String strUser = mEtInputMail.getText().toString().trim();
        String strPass = mEtInputPassword.getText().toString().trim();
        boolean flag = false;
        if (StringUtils.isEmpty(strUser)) {
            setShakeAnimation(mEtInputMail);
            setFocus(mEtInputMail);
        } else if (StringUtils.isEmpty(strPass)) {
            setShakeAnimation(mEtInputPassword);
            setFocus(mEtInputPassword);
        } else if (StringUtils.matchPattern("^\\d+.*$", strUser)) {
            setShakeAnimation(mEtInputMail);
            setFocus(mEtInputMail);
        } else if (strUser.toLowerCase().contains("@") && !(strUser.toLowerCase().contains("corp.example"))) {
            setShakeAnimation(mEtInputMail);
            setFocus(mEtInputMail);
        } else {
            flag = true;
        }
        return flag;

    }

    /**
     * Two oscillation cycles; see shakeAnimation.
     */
    public void setShakeAnimation(View view) {
        view.startAnimation(shakeAnimation(2));
    }

    public void setFocus(EditText editText) {
        // Both the focus request and the selected state are applied, so the field is highlighted
        // as the active one.
        editText.requestFocus();
        editText.setSelected(true);
    }

    /**
     * Moves the view 10 px along x. CycleInterpolator maps time t to sin(2π·counts·t), so with
     * counts 2 the view swings between +10 and −10 px twice within 300 ms and ends back at 0.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(300);
        return translateAnimation;
    }

}
