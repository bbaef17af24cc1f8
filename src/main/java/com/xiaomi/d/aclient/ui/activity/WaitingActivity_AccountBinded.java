/*
 * Lets the user ask for the phone already bound to their account to be unbound, and lets them copy
 * the email address shown. Tapping the underlined text disables it and opens a confirmation
 * dialog; OK calls unbind, and cancel re-enables the text. unbind posts the digital sign, the IMEI
 * from GlobalUtils.getImei and the username from the intent. It closes the screen 1000 ms after
 * code 2801 or 8502 and re-enables the text on any other result.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.lib.utils.GlobalUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.ui.widget.SysDialogFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 验证中
 */

public class WaitingActivity_AccountBinded extends BasicActivity {

	private TextView txtBind;

	/**
	 * Taken from the "username" extra; it stays null when the extra is absent and is sent that
	 * way.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wating_bindeddevice);
		initBasicTitle();
		setTitle("小米网数据中心");
		if (getIntent() != null && getIntent().hasExtra("username")) {
			username = getIntent().getStringExtra("username");
		}
		txtBind = (TextView) findViewById(R.id.activity_wating_bindeddevice_click);
		TextView txtEmail = (TextView) findViewById(R.id.activity_wating_bindeddevice_email);
		txtBind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtBind.getPaint().setAntiAlias(true);
		txtEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtEmail.getPaint().setAntiAlias(true);
		txtBind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Kept disabled while the dialog or request is pending, so repeated taps cannot
				// send duplicate requests.
				txtBind.setEnabled(false);
				showPop();
			}
		});
		txtEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Surrounding whitespace is trimmed before copying.
				copyTxt(txtEmail.getText().toString().trim());
			}
		});
	}

	private void showPop() {
		SysDialogFragment dialogFragment = SysDialogFragment.getInstance("确定解绑原绑定手机吗？",
				new SysDialogFragment.OKClickicInterface() {

					@Override
					public void onOkClick() {
						unbind();
					}

					@Override
					public void onCancelClick() {
						txtBind.setEnabled(true);
					}
				});
		dialogFragment.setTitle(0, "提示");
		dialogFragment.show(getSupportFragmentManager(), "dialog");
	}

	private void unbind() {
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("imei", mAppContext.getDigitalSign());
		loginParams.put("imei_row", GlobalUtils.getImei(WaitingActivity_AccountBinded.this));
		loginParams.put("user_name", username);

		RequestQueueManager.getInstance().postJsonRequest(WaitingActivity_AccountBinded.this,
				GlobalUrl.getUrl_ApprovalUnBind(), new JSONObject(loginParams), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						GeneralResponse result = JSONUtil.parse(response.toString(), GeneralResponse.class);
						if (result != null) {
							// Both 2801 and 8502 close the screen after a 1000 ms delay so the
							// toast is seen first; the text stays disabled because the screen is
							// leaving.
							if (result.getCode() == 2801) {
								ToastUtil.showToast(getApplicationContext(), "申请成功，请等待审核", Toast.LENGTH_SHORT);
								// 请求结束
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 1000);
							} else if (result.getCode() == 8502) {
								// 请求结束
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 1000);
								ToastUtil.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
							} else {
								// Any other code re-enables the text and shows the server's
								// message so the user can retry.
								txtBind.setEnabled(true);
								ToastUtil.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
							}
						} else {
							// A response that does not parse is handled like a network error.
							txtBind.setEnabled(true);
							ToastUtil.showToast(getApplicationContext(), "申请失败，请重试", Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						txtBind.setEnabled(true);
						ToastUtil.showToast(getApplicationContext(), "申请失败，请重试", Toast.LENGTH_SHORT);
					}
				});
	}

	private void copyTxt(String copyTxt) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The "comment" label is clip metadata only; the clipboard text is copyTxt.
		ClipData clip = ClipData.newPlainText("comment", copyTxt);
		cmb.setPrimaryClip(clip);
		ToastUtil.showToast(this, "邮箱地址已复制到剪贴板", Toast.LENGTH_SHORT);
	}
}
