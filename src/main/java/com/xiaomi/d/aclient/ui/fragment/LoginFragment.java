/*
 * Runs the login form. A click on the button validates the fields, locks the form and posts the
 * trimmed username, password and device ids to the login URL. The reply is parsed into
 * LoginResult, and parseResult routes its code to a screen in the host LoginActivity. On code 2000
 * it clears the lock pattern if a different user than the cached one logged in. It then fetches
 * the MIUI plugin and finally hands the user entity to LoginActivity.loginUser. Requests are
 * queued with this fragment, and onDestroyView cancels those tagged with the class name.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.entity.PluginMiui;
import com.xiaomi.d.aclient.entity.UserPluginEntity;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.model.BoolMsg;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.DEditText;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.DecodeUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.widget.LockPatternUtils;
import com.xiaomi.mobilestats.StatService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginFragment extends BasicFragment {

    private DEditText editUser;

    private DEditText editPassword;

    private Button btnLogin;

    private ImageView imgUserClear;

    private ImageView imgPasswordClear;

    /**
     * Cached user name read in onCreateView; parseResult compares the submitted name against it to
     * decide whether to clear the lock pattern.
     */
    private String localUserName;

    public static String TAG = "LoginFragment";

    /*
     * 
     * 初始化控件
     * 
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        editUser = (DEditText) view.findViewById(R.id.FRLogin_edit_user);
        editPassword = (DEditText) view.findViewById(R.id.FRLogin_edit_password);

        btnLogin = (Button) view.findViewById(R.id.FRLogin_btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A failed check has already shaken and focused the offending field, so nothing
                // else is done here; loginUser runs the same check again.
                if (checkLoginValue().isbResult()) {
                    setViewEnable(false);
                    // This runs after setViewEnable(false), so the label shown during the request
                    // is this shorter text, not the one setViewEnable sets.
                    btnLogin.setText("登录中 ...");
                    loginUser();
                }
            }

        });

        imgUserClear = (ImageView) view.findViewById(R.id.FRLogin_imgBtn_clearUser);
        editUser.setbinderImg(imgUserClear);
        imgPasswordClear = (ImageView) view.findViewById(R.id.FRLogin_imgBtn_clearPass);
        editPassword.setbinderImg(imgPasswordClear);

        // An empty default means no cached name, which puts focus on the user field instead of the
        // password field.
        localUserName = DConfig.Preference.getStringPref(getActivity(), "User_Info", "");
        // Obtain cached Username, cursor is in the password box
        if (!StringUtils.isEmpty(localUserName)) {
            editUser.setText(localUserName);
            setEditFocus(editPassword);
        } else {
            setEditFocus(editUser);
        }

        return view;
    }

    private void setEditFocus(final EditText editText) {
        editText.requestFocus();
        // The soft keyboard is requested 300 ms after focus, from the Timer's own thread rather
        // than the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService("input_method");
                inputManager.showSoftInput(editText, 0);
                timer.cancel(); // its thread ends once the keyboard is asked for
            }
        }, 300);
    }

    private BoolMsg checkLoginValue() {

        BoolMsg msg = null;
        String strUser = this.editUser.getText().toString();
        String strPass = this.editPassword.getText().toString();

        if (StringUtils.isEmpty(strUser)) {
            this.editUser.setShakeAnimation();
            this.editUser.setFocus();
            msg = new BoolMsg(false, "亲，请填写你的大名");
        } else if (StringUtils.isEmpty(strPass)) {
            this.editPassword.setShakeAnimation();
            this.editPassword.setFocus();
            msg = new BoolMsg(false, "亲，没有密码不能登录滴哟");
        } else if (StringUtils.matchPattern("^\\d+.*$", strUser)) {
            this.editUser.setShakeAnimation();
            this.editUser.setFocus();
            msg = new BoolMsg(false, "亲，请填写你的员工邮箱");
        } else if (strUser.toLowerCase().contains("@")) {
            if (!strUser.toLowerCase().contains("corp.example")) {
                this.editUser.setShakeAnimation();
                this.editUser.setFocus();
                msg = new BoolMsg(false, "亲，请填写你的员工邮箱");
            } else {
                msg = new BoolMsg(true, null);
            }
        } else {
            msg = new BoolMsg(true, null);
        }
        return msg;
    }

    private void setViewEnable(boolean bEnable) {
        if (bEnable) {
            // Restores the idle label; the disabled case shows the busy label. Both buttons and
            // both fields follow the same enabled state.
            btnLogin.setText("登录 ");
        } else {
            btnLogin.setText("登录中 ......");
        }
        btnLogin.setEnabled(bEnable);
        editPassword.setEnabled(bEnable);
        editUser.setEnabled(bEnable);
    }

    private void showTip(String value) {
        Toast.makeText(getActivity(), value, Toast.LENGTH_SHORT).show();
    }

    private void loginUser() {
        // Checks the fields again, then hides the keyboard for both fields before sending. Values
        // are trimmed only at this point, so validation saw the untrimmed text.
        BoolMsg result = checkLoginValue();
        if (result.isbResult()) {
            hideKeyboard(editUser.getWindowToken());
            hideKeyboard(editPassword.getWindowToken());

             Login(editUser.getText().toString().trim(), editPassword.getText().toString().trim());
        }
    }

    private void checkLDAP(String userName, String password) {

        // Posts the decoded credentials and device sign to the LDAP URL. Code 2002 goes on to
        // Login with the decoded values, which Login decodes once more. Any other code shows the
        // server message, clears the password and unlocks the form.
        HashMap<String, String> vParams = new HashMap<String, String>();
        final DecodeUtils decodeUtils = new DecodeUtils();
        final String deUserName = decodeUtils.decode(userName);
        final String dePassword = decodeUtils.decode(password);

        vParams.put("username", deUserName);
        vParams.put("password", dePassword);
        vParams.put("imei", mAppContext.getDigitalSign());
        RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getLDAP(), new JSONObject(vParams),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GeneralResponse ldapResult = JSONUtil.parse(response.toString(), GeneralResponse.class);
                        if (ldapResult.getCode() == 2002) {
                            Login(deUserName, dePassword);
                        } else {
                            showTip(ldapResult.getMsg());
                            if (editPassword != null){
                                editPassword.setText("");
                            }
                            setViewEnable(true);
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showTip(AppErrorUtils.getErrorDesc(error));
                        setViewEnable(true);
                    }

                });
    }


    /**
     * Completes login whether or not the plugin request succeeds. Both listeners show the welcome
     * toast and call LoginActivity.loginUser with the same entity, so a failed fetch only drops
     * the plugin.
     */
    private void getMiuiPlugin(final UserPluginEntity ext){
        HashMap<String, String> vParams = new HashMap<String, String>();
        vParams.put("imei", mAppContext.getDigitalSign());
        RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_getPlugin_Miui(), new JSONObject(vParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        QidongFragment.MiuiResult result = JSONUtil.parse(response.toString(), QidongFragment.MiuiResult.class);
                        // The plugin is appended to the first group's data only for code 0 with
                        // isshow equal to "YES", ignoring case. An empty plugin list, a null item
                        // or a non-group first entry throws, and the catch below swallows it.
                        if (result != null && result.getCode() == 0) {
                            PluginMiui item = result.getExt();
                            try {
                                // Add the MIUI plugin to the first plugin group
                                if (item.getIsshow().equalsIgnoreCase("YES")) {
                                    ((PluginGroupEntity) ext.getPlugin().get(0)).getData().add(item.getMiui_plugin());
                                }
                            }catch (Exception e){
                                // Continue the login without the MIUI plugin
                            }
                        }

                        showTip("欢迎回来 " + ext.getDisplay_name());
                        ((LoginActivity) getActivity()).loginUser(ext);
                    }

                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showTip("欢迎回来 " + ext.getDisplay_name());
                ((LoginActivity) getActivity()).loginUser(ext);
            }
        });

    }

    // Sends the login request
    private void Login(final String userName, final String password) {

        // Declared final so the error listener can copy it into a report without the password.
        final HashMap<String, String> vParams = new HashMap<String, String>();
        DecodeUtils decodeUtils = new DecodeUtils();
        final String deUserName = decodeUtils.decode(userName);
        final String dePassword = decodeUtils.decode(password);
        vParams.put("username", deUserName);
        vParams.put("password", dePassword);
        vParams.put("imei", mAppContext.getDigitalSign());

        vParams.put("imei_row", mApp.getCurIMIE());

          RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_login(), new JSONObject(vParams),
                  new Response.Listener<JSONObject>() {
                      @Override
                      public void onResponse(JSONObject response) {
                          LoginResult result = JSONUtil.parse(response.toString(), LoginResult.class);
                          // parseResult receives the caller's arguments, not the decoded ones, so
                          // its comparison with localUserName uses the text as typed and trimmed.
                          parseResult(userName, password, result);
                      }
                  }, new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                          showTip(AppErrorUtils.getErrorDesc(error));
                          setViewEnable(true);
                          // Keep the password out of the error report
                          HashMap<String, String> errorParams = new HashMap<String, String>(vParams);
                          errorParams.remove("password");
                          StatService.onError(getActivity(), error, errorParams);
                      }
                  });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests tagged with this class name, so their listeners do not touch the
        // form after its views are torn down.
        RequestQueueManager.getInstance().getRequestQueue().cancelAll(this.getClass().getName());
    }

    private void parseResult(String userName, String password, LoginResult loginResult) {
        // The form is unlocked before branching, so every outcome, including the ones that
        // navigate away, leaves it usable.
        setViewEnable(true);
        try {
            // Any exception thrown here, including the one getCode throws on a null loginResult,
            // ends in the catch below with a generic retry tip.
            switch (loginResult.getCode()) {

                // These codes show the server's message and clear only the password, keeping the
                // user name for the next attempt.
                case 1001:
                case 1002:
                case 1003:
                case 1014:
                    showTip(loginResult.getMsg());
                    if (editPassword != null){
                        editPassword.setText("");
                    }
                    break;
                case 1012: // Open the phone number verification page
                    switchVirifyFragment(userName, "");
                    break;
                case 1007: // Account already bound to another device
                    StatService.onEvent(getActivity(), TAG, "帐号已经绑定了其他设备");
                    switchWatingActivity_Binded(userName);
                    break;
                case 1017: // Device already bound to another account
                    StatService.onEvent(getActivity(), TAG, "设备已经绑定了其他帐号");
                    switchWatingActivity_DeviceBinded(userName);
                    break;
                case 1013:
                    switchWatingActivity(loginResult.getMsg(), R.drawable.sad);
                    break;
                case 1015:
                    switchWatingActivity(loginResult.getMsg(), R.drawable.smile);
                    break;
                case 2000:
                    // Clear the lock pattern when a different user logs in
                    try{
                        // A first login with no cached name also clears the lock, because "" never
                        // equals a non-empty user name. A NullPointerException here is ignored so
                        // the plugin fetch still runs.
                        if(!userName.equals(localUserName)){
                            LockPatternUtils mLockPatternUtils = new LockPatternUtils(getActivity());
                            mLockPatternUtils.clearLock(getActivity());
                        }
                    } catch (NullPointerException e){
                    }
                    getMiuiPlugin(loginResult.getExt());
                    break;
                default:
                    // Unlisted codes open the waiting screen with the server's message and the
                    // mitu_empty drawable.
                    switchWatingActivity(loginResult.getMsg(), R.drawable.mitu_empty);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showTip("登录失败，请重试");
            setViewEnable(true);
        }
    }

    private void switchVirifyFragment(String userName, String mobile) {
        ((LoginActivity) getActivity()).switchVirifyTelFragment(userName, mobile);
    }

    private void switchWatingActivity(String msg, int resId) {
        ((LoginActivity) getActivity()).startWaitingActivity(msg, resId);
    }

    private void switchWatingActivity_Binded(String username) {
        ((LoginActivity) getActivity()).startBindActivity(username);
    }

    private void switchWatingActivity_DeviceBinded(String username) {
        ((LoginActivity) getActivity()).startDeviceBindActivity(username);
    }

    /**
     * Reply of the login request: GeneralResponse's code and message plus the user and plugin
     * payload in ext. JSONUtil.parse fills it, and on code 2000 ext is what getMiuiPlugin passes
     * to LoginActivity.loginUser.
     */
    public static class LoginResult extends GeneralResponse {

        private UserPluginEntity ext;


        public UserPluginEntity getExt() {
            return ext;
        }

        public void setExt(UserPluginEntity ext) {
            this.ext = ext;
        }
    }

}
