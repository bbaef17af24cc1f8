package com.xiaomi.d.aclient.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.model.UserEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;

import java.util.ArrayList;

/**
 * Base application: the device sign sent with every request, the logged-in user and the server
 * session (the cookie RequestQueueManager keeps in the preference "sessionId").
 */
public class AppContext extends Application {

	public static AppContext instance;

	/** The device sign sent as "imei"; filled by initDigitalSign at start. */
	protected String digitalSign;
	/** A second device sign sent as "imei2" when there is one. */
	protected String digitalSign2;

	private UserEntity mLoginUser;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initDigitalSign();
	}

	protected void initDigitalSign() {
	}

	public String getDigitalSign() {
		return digitalSign;
	}

	public String getDigitalSign2() {
		return digitalSign2;
	}

	public void loginUser(UserEntity loginUser) {
		mLoginUser = loginUser;
	}

	/** Forgets the user and the server session. */
	public void loginOut() {
		mLoginUser = null;
		DConfig.Preference.removePref(this, "sessionId");
	}

	public UserEntity getCurLoginUser() {
		return mLoginUser;
	}

	/** true while a server session is held. */
	public boolean checkSession() {
		return !TextUtils.isEmpty(DConfig.Preference.getStringPref(this, "sessionId", ""));
	}

	public String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The installed version code. */
	public int getCurAPPVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Fetches the user's plugin list again; MainApplication does it. */
	public void updatePluginNet() {
	}

	public ArrayList<PluginGroupEntity> getAllSyncPlugins() {
		return new ArrayList<PluginGroupEntity>();
	}

	public PluginEntity getPluginById(String pluginId) {
		return null;
	}
}
