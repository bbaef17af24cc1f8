/*
 * Runs the device unbind screen. It checks the user name and password locally, posts them with the
 * device sign to the LDAP URL, and posts the unbind request only when that reply has code 2002. An
 * unbind reply with code 2401 ends the activity with RESULT_OK after one second. While a request
 * is in flight, the button and the password field are disabled, and back presses are refused
 * because onBackPressed reads the button's enabled state. Each failure path re-enables both views
 * so the user can retry.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.model.BoolMsg;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.DEditText;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.DecodeUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 设备解绑
 */
public class Activity_unbind_device extends BasicActivity {
	private DEditText editUser, editPassword;
	private Button btnUnBind;
	private ImageView imgPasswordClear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind);

		initBasicTitle();
		setTitle("设备解绑");
		getBasicTitle().setLBtn(R.drawable.icon_arrow_l_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editUser = (DEditText) findViewById(R.id.ACUnBind_edit_user);
		editPassword = (DEditText) findViewById(R.id.ACUnBind_edit_password);

		btnUnBind = (Button) findViewById(R.id.ACUnBind_btn_login);
		btnUnBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkLoginValue already shakes and focuses the offending field, so the caller
				// only needs the flag.
				BoolMsg checkResult = checkLoginValue();
				if (!checkResult.isbResult())
					return;

				// Disabling here stops repeated taps from sending duplicate requests and makes
				// onBackPressed refuse to leave until a response re-enables the views.
				setViewEnable(false);
				btnUnBind.setText("处理中 ......");

				checkLDAP(editUser.getText().toString().trim(), editPassword.getText().toString().trim());
			}
		});

		imgPasswordClear = (ImageView) findViewById(R.id.ACUnBind_imgBtn_clearPass);
		editPassword.setbinderImg(imgPasswordClear);

		// A saved "User_Info" value pre-fills the user name and moves focus to the password;
		// otherwise focus starts on the user name.
		String defaultUser = DConfig.Preference.getStringPref(this, "User_Info", "");
		if (!StringUtils.isEmpty(defaultUser)) {
			editUser.setText(defaultUser);
			setEditFocus(editPassword);
		} else
			setEditFocus(editUser);
	}

	private void setEditFocus(final EditText editText) {
		editText.requestFocus();
		// The keyboard is requested 300 ms after focus is taken, and the request runs on the
		// Timer's own thread rather than the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel(); // its thread ends once the keyboard is asked for
			}
		}, 300);
	}

	private BoolMsg checkLoginValue() {
		BoolMsg result = null;

		String strUser = editUser.getText().toString();
		String strPass = editPassword.getText().toString();

		if (StringUtils.isEmpty(strUser)) {
			editUser.setShakeAnimation();
			editUser.setFocus();
			result = new BoolMsg(false, "");
		} else if (StringUtils.isEmpty(strPass)) {
			editPassword.setShakeAnimation();
			editPassword.setFocus();
			result = new BoolMsg(false, "");
		} else if (StringUtils.matchPattern("^\\d+.*$", strUser)) {
			editUser.setShakeAnimation();
			editUser.setFocus();
			result = new BoolMsg(false, "");
		} else if (strUser.toLowerCase().contains("@") && !strUser.toLowerCase().contains("company.example")) {
			editUser.setShakeAnimation();
			editUser.setFocus();
			result = new BoolMsg(false, "");
		} else
			result = new BoolMsg(true, null);

		return result;
	}

	/**
	 * Only the button and the password field are toggled; the user name field stays editable
	 * throughout.
	 */
	private void setViewEnable(boolean bEnable) {
		if (bEnable) {
			btnUnBind.setText("设备解绑");
		} else {
			btnUnBind.setText("处理中 ......");
		}

		btnUnBind.setEnabled(bEnable);
		editPassword.setEnabled(bEnable);
	}

	/**
	 * The button's enabled state doubles as the "request in flight" flag.
	 */
	private boolean checkViewEnable() {
		return btnUnBind.isEnabled();
	}

	@Override
	public void onBackPressed() {
		if (!checkViewEnable()) {
			Toast.makeText(this, "正在申请设备解绑，稍后会自动退出", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The values have already been trimmed by the caller; the decoded values, not the typed ones,
	 * are what both requests send.
	 */
	private void checkLDAP(final String userName, final String password) {
		HashMap<String, String> ldapParams = new HashMap<String, String>();
		DecodeUtils decodeUtils = new DecodeUtils();
		final String deUserName = decodeUtils.decode(userName);
		final String dePassword = decodeUtils.decode(password);
		ldapParams.put("username", deUserName);
		ldapParams.put("password", dePassword);
		ldapParams.put("imei", mAppContext.getDigitalSign());

		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getLDAP(), new JSONObject(ldapParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						GeneralResponse ldapResult = JSONUtil.parse(response.toString(), GeneralResponse.class);
						// Only code 2002 leads to the unbind call; any other code shows the server
						// message, clears the password and re-enables input.
						if (ldapResult.getCode() == 2002) {
							unBindDevice(deUserName, dePassword);
						} else {
							showTip(ldapResult.getMsg());
							if (editPassword != null)
								editPassword.setText("");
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

	/**
	 * This request uses the key "userName", while the LDAP request uses "username".
	 */
	private void unBindDevice(String userName, String password) {
		HashMap<String, Object> vParams = new HashMap<String, Object>();
		vParams.put("imei", mAppContext.getDigitalSign());
		vParams.put("userName", userName);
		vParams.put("password", password);

		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_unBindSelf(), new JSONObject(vParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						GeneralResponse result = JSONUtil.parse(response.toString(), GeneralResponse.class);
						// On success the views stay disabled, so back stays blocked during the
						// one-second delay before finishing.
						if (result.getCode() == 2401) {
							Toast.makeText(Activity_unbind_device.this, "设备解绑成功，正在退出程序", Toast.LENGTH_SHORT).show();
							// Volley delivers listeners on the main thread, so this Handler posts
							// the finish back to that thread.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									setResult(RESULT_OK);
									finish();
								}
							}, 1000);
						} else {
							setViewEnable(true);
							Toast.makeText(Activity_unbind_device.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setViewEnable(true);
						Toast.makeText(Activity_unbind_device.this, AppErrorUtils.getErrorDesc(error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void showTip(String value) {
		Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
	}
}
