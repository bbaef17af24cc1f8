/*
 * Requests unbinding of this device and lets the user copy the email address shown. Unlike the
 * account-bound screen, it sets up no title bar and copies the email untrimmed. Tapping the
 * underlined text disables it and opens a confirmation dialog; OK calls unbind, which posts the
 * digital sign, the IMEI from GlobalUtils.getImei and the username to the getUrl_ApprovalUnBind
 * URL. Codes 2801 and 8502 close the screen after 1000 ms, and anything else re-enables the text.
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
 * 设备绑定界面（已被其他账号绑定）
 */

public class WaitingActivity_DeviceBinded extends BasicActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wating_device_account);
		// username stays null without the extra and is then sent as null by unbind.
		if (getIntent() != null && getIntent().hasExtra("username")) {
			username = getIntent().getStringExtra("username");
		}
		TextView txtEmail = (TextView) findViewById(R.id.activity_wating_bindeddevice_email);
		txtBind = (TextView) findViewById(R.id.activity_wating_device_click);
		txtEmail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtEmail.getPaint().setAntiAlias(true);
		txtBind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtBind.getPaint().setAntiAlias(true);
		txtBind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled until the dialog is cancelled or the request fails, so one tap yields
				// at most one request.
				txtBind.setEnabled(false);
				showPop();
			}
		});
		txtEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copyTxt(txtEmail.getText().toString());
			}
		});
	}

	private void showPop() {
		SysDialogFragment dialogFragment = SysDialogFragment.getInstance("确定解绑此设备吗？",
				new SysDialogFragment.OKClickicInterface() {

					@Override
					public void onOkClick() {
						unbind();
					}

					@Override
					public void onCancelClick() {
						// Cancel restores the text so the user can try again.
						txtBind.setEnabled(true);
					}
				});
		dialogFragment.setTitle(0, "提示");
		dialogFragment.show(getSupportFragmentManager(), "dialog");
	}

	private void unbind() {
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("imei", mAppContext.getDigitalSign());
		loginParams.put("imei_row", GlobalUtils.getImei(WaitingActivity_DeviceBinded.this));
		loginParams.put("user_name", username);

		RequestQueueManager.getInstance().postJsonRequest(WaitingActivity_DeviceBinded.this,
				GlobalUrl.getUrl_ApprovalUnBind(), new JSONObject(loginParams), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						GeneralResponse result = JSONUtil.parse(response.toString(), GeneralResponse.class);
						if (result != null) {
							// On 2801 and 8502, finish is delayed 1000 ms so the toast shows
							// before the screen closes; the text stays disabled meanwhile.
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
								// Other codes keep the screen open, re-enable the text and show
								// the server's message.
								txtBind.setEnabled(true);
								ToastUtil.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
							}
						} else {
							// An unparsable body and a network error both re-enable the text with
							// the same retry toast.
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

	/**
	 * Both fields are set in onCreate and read by unbind and the click handlers.
	 */
	private String username;
	private TextView txtBind;

	private void copyTxt(String copyTxt) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label "comment" is metadata only; the copied text is the email view's text.
		ClipData clip = ClipData.newPlainText("comment", copyTxt);
		cmb.setPrimaryClip(clip);
		ToastUtil.showToast(this, "邮箱地址已复制到剪贴板", Toast.LENGTH_SHORT);
	}
}
