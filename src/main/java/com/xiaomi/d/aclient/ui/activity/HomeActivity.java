/*
 * Shows all synced plugins in one grid and opens the tapped one in PluginRootActivity. onCreate
 * restores the login user and plugin groups from saved state when the app object lacks them. It
 * calls reLaunch if plugins are still missing; otherwise it builds the grid and opens any plugin
 * named in the intent. Exiting runs on the static isExit flag: a first exit call arms it for 2000
 * ms, and a second call within that window ends the process. The logout paths set the flag first,
 * so their exit call ends the process at once.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalSetting;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.lib.model.UserEntity;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.plugins.utils.PluginUtils;
import com.xiaomi.d.aclient.plugin.PluginRootActivity;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.ui.widget.GridMenuView;
import com.xiaomi.d.aclient.ui.widget.PopupView_Setting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeActivity extends BasicActivity {
	ArrayList<PluginEntity> m_vItems = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先判断用户是否登录
		if (savedInstanceState != null) {
			// The saved user is applied only when the app object holds none, so a live login is
			// never replaced.
			if (savedInstanceState.containsKey("loginUser")
					&& mainApp.getCurLoginUser() == null) {
				UserEntity loginUser = (UserEntity) savedInstanceState.getSerializable("loginUser");
				mainApp.loginUser(loginUser);
			}
			// 加载#插件
			if ((mainApp.getAllSyncPlugins() == null
					|| mainApp.getAllSyncPlugins().isEmpty()) && !savedInstanceState.containsKey("pluginItems")) {
				// 插件为空
				reLaunch();
				// With no synced plugins and none saved there is nothing to show, so reLaunch is
				// called and no layout is set up.
				return;
			} else {
				// Saved groups are loaded only while the app object's list is null or empty, so a
				// live list wins.
				if (savedInstanceState.containsKey("pluginItems")
						&& (mainApp.getAllSyncPlugins() == null || mainApp.getAllSyncPlugins().isEmpty())) {
					ArrayList<PluginGroupEntity> vItems = (ArrayList<PluginGroupEntity>) savedInstanceState.getSerializable("pluginItems");
					mainApp.initSyncPlugins(vItems);
				}
			}
		}
		if (mainApp.getAllSyncPlugins() == null
				|| mainApp.getAllSyncPlugins().isEmpty()) {
			// 插件为空
			reLaunch();
		} else {
			setContentView(R.layout.activity_root);
			initBasicTitle();
			layoutRoot = (LinearLayout) findViewById(R.id.ACtivity_Root_MenuContainers);
			// layoutRoot must be found before parseMenus adds the grid to it, and go2PulledPlugin
			// must follow parseMenus because it searches m_vItems.
			parseMenus();
			go2PulledPlugin();
		}
	}

	/**
	 * Clears and refills m_vItems with each group's plugins in order, e.g. groups of 3 and 2 give
	 * 5 items; clearing keeps a second call from doubling the list. It relies on onCreate having
	 * checked that the group list is not null.
	 */
	private void parseMenus() {
		ArrayList<PluginGroupEntity> groupPlugins = mainApp
				.getAllSyncPlugins();
		if (m_vItems == null) {
			m_vItems = new ArrayList<PluginEntity>();
		}
		m_vItems.clear();
		for (int i = 0; i < groupPlugins.size(); i++) {
			PluginGroupEntity menuItems = groupPlugins.get(i);
			ArrayList<PluginEntity> vDatas = menuItems.getData();
			m_vItems.addAll(vDatas);
		}
		View menuView = new GridMenuView().getMenuView(this, "", m_vItems,
				new GridMenuView.OnClickMenuItem() {

					@Override
					public void onClickItem(PluginEntity item) {
						if (item != null
								&& !StringUtils.isEmpty(item.getPlugin_id())) {
							startActivityPlugin(item);
						}
					}
				});
		layoutRoot.addView(menuView);
	}

	/**
	 * Opens only the first plugin whose id equals the "pull_pluginId" extra; a missing extra or no
	 * match opens nothing.
	 */
	private void go2PulledPlugin() {
		if (m_vItems != null && getIntent() != null) {
			String pullId = getIntent().getStringExtra("pull_pluginId");
			if (pullId == null) {
				return;
			}
			for (int i = 0; i < m_vItems.size(); i++) {
				if (pullId.equals(m_vItems.get(i).getPlugin_id())) {
					PluginEntity pulledItem = m_vItems.get(i);
					startActivityPlugin(pulledItem);
					break;
				}
			}

		}
	}

	@Override
	protected void initBasicTitle() {
		super.initBasicTitle();
		setTitle("小米网数据中心");
		getBasicTitle().getTitleText().setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// The unbind screen's answer comes back in onActivityResult under
						// _RequestCode_UnBindDevice; returning false leaves the long click
						// unconsumed.
						startActivityForResult(new Intent(HomeActivity.this, Activity_unbind_device.class),_RequestCode_UnBindDevice);
						return false;
					}
				});
		Drawable db = getResources().getDrawable(R.drawable.more);
		Bitmap bt = ((BitmapDrawable) db).getBitmap();
		getBasicTitle().setRBtn(bt, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSaveExit();
			}
		});
	}
	private final int _RequestCode_UnBindDevice = 1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result logs out and deletes the installed plugins; isExit is set before exit
		// so the process ends at once without the press-again toast.
		if(requestCode == _RequestCode_UnBindDevice && resultCode == RESULT_OK){
			this.mainApp.loginOut();
			PluginUtils util = new PluginUtils(this);
			// 退出前清除所有已安装的插件
			util.deleteAllPlugins();
			isExit = true;
			exit();
		}
	}
	private void startActivityPlugin(PluginEntity item) {
		Intent intent = new Intent(HomeActivity.this, PluginRootActivity.class);
		Bundle bundle = new Bundle();
		// The plugin travels as a JSON string under the "plugin" key.
		bundle.putString("plugin", JSONUtil.format(item));
		intent.putExtras(bundle);
		// Activities above an existing PluginRootActivity in the task are cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Skipped once isExit is set, so a logged-out user and plugin list are not saved for
		// onCreate to restore.
		if (!isExit) {
			outState.putSerializable("pluginItems", mainApp.getAllSyncPlugins());
			outState.putSerializable("loginUser", mainApp.getCurLoginUser());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	LinearLayout layoutRoot;

	private static boolean isExit = false;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message clears the flag; exit posts one 2000 ms after arming it, which closes
			// the double-press window.
			isExit = false;
		}
	};

	/**
	 * Posts the digital sign as "imei" to the logout URL; success and error run the same steps, so
	 * the app exits even when the request fails.
	 */
	private void logOutNet() {
		HashMap<String, String> vParams = new HashMap<String, String>();
		vParams.put("imei", mainApp.getDigitalSign());
		RequestQueueManager.getInstance().postJsonRequest(this,
				GlobalUrl.getUrl_Logout(), new JSONObject(vParams),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (mainApp != null) {
							isExit = true;
							mainApp.loginOut();
							exit();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mainApp != null) {
							isExit = true;
							mainApp.loginOut();
							exit();
						}
					}
				});
	}

	private void showSaveExit() {
		PopupView_Setting popView = new PopupView_Setting(HomeActivity.this) {
			@Override
			public void onClick(View v) {
				// Exit clears the plugin environment and finishes before the logout request, whose
				// callbacks then end the process; cancel only dismisses.
				if (v.getId() == R.id.PopViewSetting_btnExit) {
					// 退出动作
					mainApp.clearCurPluginEnv();
					finish();
					logOutNet();
				} else if (v.getId() == R.id.PopViewSetting_btnCancle) {
					dismiss();
				}
			}
		};

		// 这个是为了点击"返回Back"也能使其消失,并且并不会影响你的背景
		popView.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		// 设置好参数之后再show
		popView.showAtLocation((View) findViewById(R.id.ACtivity_Root_Main),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击某个界面的Menu键或返回键返回结果
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSaveExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A first call arms isExit and shows the toast; a call before mHandler clears the flag ends
	 * the process. E.g. calls at 0 ms and 1500 ms exit, while calls at 0 ms and 2500 ms only show
	 * the toast twice.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			mainApp.clearCurPluginEnv();
			finish();
			System.exit(0);
		}
	}

	/** 注册广播退出login */
	private void registerBroadCast() {
		// Ties the GlobalSetting.intentFilter_unbind action to a new LogoutAllReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GlobalSetting.intentFilter_unbind);
		registerReceiver(new LogoutAllReceiver(), filter);
	}

	/** 注销广播 */
	private void unRegisterBroadCast() {
		unRegisterBroadCast();
	}

	/**
	 * When a context is present, logs out, deletes the plugins through the app object and sets
	 * isExit so that exit ends the process at once.
	 */
	class LogoutAllReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null) {
				mainApp.loginOut();
				new PluginUtils(mainApp).deleteAllPlugins();
				isExit = true;
				exit();
			}
		}
	}
}
