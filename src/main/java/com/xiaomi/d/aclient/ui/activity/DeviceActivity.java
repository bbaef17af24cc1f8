/*
 * Shows asset information for the current device. onCreate puts a LoadingFragment into
 * ACDevice_Fragment and posts the device id as sn_code. The reply is parsed into Result, its code
 * is mapped to a local status, and Fragment_DeviceInfo replaces the loader. A network error or
 * unparsable reply shows Fragment_NetError, whose click restarts loading. The public
 * openQRScanning and openQRConfirm swap the same container, so one fragment shows at a time.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.LoadingFragment;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.ui.fragment.Fragment_DeviceInfo;
import com.xiaomi.d.aclient.ui.fragment.Fragment_Device_QRConfirm;
import com.xiaomi.d.aclient.ui.fragment.Fragment_Device_QRScanning;
import com.xiaomi.d.aclient.ui.fragment.Fragment_NetError;
import com.xiaomi.opensource.zxing.camera.CameraManager;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 资产管理
 */
public class DeviceActivity extends BasicActivity {
	/**
	 * Set by openDeviceInfo to the last device info shown.
	 */
	DeviceInfo curDeviceInfo;

	/**
	 * localStatus is filled in by parseDeviceInfo from the reply code, not taken from the reply
	 * body.
	 */
	static class DeviceInfo implements Serializable {
		private static final long serialVersionUID = 2181540801075092955L;
		private String imei;
		private int status;
		private int localStatus;

		private String sku_name;// 配置名称
		private String worker_name;// 管理者名字

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getLocalStatus() {
			return localStatus;
		}

		public void setLocalStatus(int localStatus) {
			this.localStatus = localStatus;
		}

		public String getSku_name() {
			return sku_name;
		}

		public void setSku_name(String sku_name) {
			this.sku_name = sku_name;
		}

		public String getWorker_name() {
			return worker_name;
		}

		public void setWorker_name(String worker_name) {
			this.worker_name = worker_name;
		}
	}

	/**
	 * Adds the device payload under ext to the code and message of GeneralResponse.
	 */
	static class Result extends GeneralResponse implements Serializable {
		private static final long serialVersionUID = 2564905479540614366L;
		private DeviceInfo ext;

		public DeviceInfo getExt() {
			return ext;
		}

		public void setExt(DeviceInfo ext) {
			this.ext = ext;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);

		initBasicTitle();
		setTitle("资产管理");
		getBasicTitle().setLBtn(R.drawable.icon_arrow_l_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Camera setup happens once at creation, before openQRScanning can be reached.
		CameraManager.init(mAppContext);

		initLoading();
	}

	/**
	 * Also the retry path from the error view; each call re-sends the request.
	 */
	private void initLoading() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ACDevice_Fragment, new LoadingFragment());
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commitAllowingStateLoss();

		initDateInfo();
	}

	private void setErrorView(String error) {
		Fragment_NetError netErrorFragment = Fragment_NetError.newInstance(error, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLoading();
			}
		});

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ACDevice_Fragment, netErrorFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The fragment gets the raw reply code, not localStatus: a code of 5 stores _OPStatus_Error
	 * locally but passes 5 on.
	 */
	private void openDeviceInfo(int opStatus, DeviceInfo result) {
		curDeviceInfo = result;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment_DeviceInfo deviceFragment = Fragment_DeviceInfo.newInstance(result.getSku_name(), result.getImei(), result.getWorker_name(), opStatus);
		transaction.replace(R.id.ACDevice_Fragment, deviceFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commitAllowingStateLoss();
	}

	public void openQRScanning(int opType) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Custom animations apply only to operations added after this call, so it must precede
		// replace.
		transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);

		transaction.replace(R.id.ACDevice_Fragment, Fragment_Device_QRScanning.newInstance(opType));
		transaction.commitAllowingStateLoss();
	}

	public void openQRConfirm(int opType, String qrInfo) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment_Device_QRConfirm confirmFragment = Fragment_Device_QRConfirm.newInstance(opType, qrInfo);
		transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
		transaction.replace(R.id.ACDevice_Fragment, confirmFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * These values, 3776 to 3779, are compared directly with the reply code.
	 */
	public static final int _OPStatus_Error = 0xec0;// 无权限,系统异常
	public static final int _OPStatus_Reture = 0xec1;// 归还
	public static final int _OPStatus_Assi = 0xec2;// 领用
	public static final int _OPStatus_Store = 0xec3;// 入库

	private void initDateInfo() {
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("sn_code", mainApp.getCurIMIE());

		RequestQueueManager.getInstance().postJsonRequest(this, GlobalUrl.getUrl_DeviceInfo(), new JSONObject(vParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Result result = JSONUtil.parse(response.toString(), Result.class);
						// A null Result means the reply could not be parsed.
						if (result == null) {
							setErrorView("服务不可用");
							return;
						}
						// A missing ext becomes an empty DeviceInfo, so parseDeviceInfo never gets
						// null, though its names stay null.
						parseDeviceInfo(result.getCode(), result.getExt() != null ? result.getExt() : new DeviceInfo());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setErrorView(AppErrorUtils.getErrorDesc(error));
					}
				});
	}

	private void parseDeviceInfo(int opStatus, DeviceInfo result) {
		// Known codes map to themselves; anything else, such as 200, maps to _OPStatus_Error,
		// while 3778 maps to _OPStatus_Assi.
		switch (opStatus) {
		case _OPStatus_Error:
			result.setLocalStatus(_OPStatus_Error);
			break;
		case _OPStatus_Reture:
			result.setLocalStatus(_OPStatus_Reture);
			break;
		case _OPStatus_Assi:
			result.setLocalStatus(_OPStatus_Assi);
			break;
		case _OPStatus_Store:
			result.setLocalStatus(_OPStatus_Store);
			break;
		default:
			result.setLocalStatus(_OPStatus_Error);
			break;
		}

		// The imei is set to the same device id that was sent as sn_code.
		result.setImei(mainApp.getCurIMIE());
		result.setSku_name(result.getSku_name());
		result.setWorker_name(result.getWorker_name());

		openDeviceInfo(opStatus, result);
	}

}
