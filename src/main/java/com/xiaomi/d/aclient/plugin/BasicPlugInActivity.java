/*
 * Base activity for screens that run inside a plugin. While the application holds a current plugin
 * environment, lookups of assets, resources, theme and class loader return the plugin's instead of
 * the host's. If saved state arrives with no environment, onCreate rebuilds one from the plugin
 * and user stored by onSaveInstanceState. reLogin clears the environment and restarts at the
 * launch activity.
 */
package com.xiaomi.d.aclient.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.app.BaseActivityIntercepTouch;
import com.xiaomi.d.aclient.entity.PlugInEnv;
import com.xiaomi.d.aclient.entity.PluginEntity;
import com.xiaomi.d.aclient.lib.model.UserEntity;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.plugin.utils.PluginDecrypt;
import com.xiaomi.d.aclient.ui.activity.QidongActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

public abstract class BasicPlugInActivity extends BaseActivityIntercepTouch {
	public BasicPlugInActivity() {
		TAG = "BasicPlugInActivity";
	}

	private final String TAG;
	protected MainApplication mainApp;
	protected Fragment baseRootFragment;

	protected void onCreate(Bundle savedInstanceState) {
		mainApp = (MainApplication) getApplication();
		// mainApp must be set first, because getRunEnv returns null while it is null. Saved state
		// with no live environment takes the restore branch, and super.onCreate(null) skips
		// restoring saved fragments.
		if (savedInstanceState != null && getRunEnv() == null) {
			super.onCreate(null);
			UserEntity loginUser = (UserEntity) savedInstanceState
					.getSerializable("curLoginUser");
			mAppContext.loginUser(loginUser);
			PluginEntity curPluginItem = (PluginEntity) savedInstanceState
					.getSerializable("curPlugin");
			LogUtils.printLog("" + curPluginItem);
			// Called while getRunEnv is still null, so the class loader, resources and theme it
			// reads are the host's.
			PlugInEnv env = getPluginRunEnv(curPluginItem);
			mainApp.setCurPluginEnv(curPluginItem, env);
			getSupportFragmentManager().popBackStackImmediate();
		} else {
			super.onCreate(savedInstanceState);
		}
		LogUtils.printLog("onCreate");
	}

	/**
	 * getAssets, getResources, getTheme and getClassLoader all switch on getRunEnv: null gives the
	 * host's object, otherwise the plugin environment's.
	 */
	public AssetManager getAssets() {
		return this.getRunEnv() == null ? super.getAssets() : this
				.getRunEnv().getPlugInAsset();
	}

	public Resources getResources() {
		return this.getRunEnv() == null ? super.getResources() : this
				.getRunEnv().getPlugInRes();
	}

	public ClassLoader getClassLoader() {
		ClassLoader clsLoader;
		if (this.getRunEnv() == null)
			clsLoader = super.getClassLoader();
		else {
			clsLoader = this.getRunEnv().getPlugInClassLoader();
		}
		LogUtils.printLog("getClassLoader:" + clsLoader.toString());
		return this.getRunEnv() == null ? super.getClassLoader() : this
				.getRunEnv().getPlugInClassLoader();
	}

	private PlugInEnv getPluginRunEnv(PluginEntity localPlugin) {
		PlugInEnv env;
		try {
			PluginDecrypt pluginDecrypt = new PluginDecrypt();
			// getDir creates the private directory if it is missing. The plugin's md5 names the
			// output file, so plugins with different md5 values get different files.
			File jarPath = this.getDir("plugInTemp", Context.MODE_PRIVATE); // 如果缓存目录不存在，新建一个
			// 这个是缓存目录，我们的dex文件就存放在这个目录下
			jarPath.mkdir();
			String dexpath = localPlugin.getPath();
			String jarDecryptPat = jarPath.getAbsolutePath() + "/"
					+ localPlugin.getMd5() + "_plugin.zip";
			// The file at jarDecryptPat is what both the class loader and the asset path below
			// read.
			pluginDecrypt.fileDecrypt(dexpath, jarDecryptPat);
			File optimizedDexPath = this.getDir("plugInOutDex",
					Context.MODE_PRIVATE);
			optimizedDexPath.mkdirs();
			String optimizedDirectory = optimizedDexPath.getAbsolutePath();
			// Optimized dex goes to plugInOutDex and no native library path is given. The parent
			// is the host class loader, since no environment is active on this path.
			ClassLoader dexClassLoader = new DexClassLoader(jarDecryptPat,
					optimizedDirectory, null, this.getClassLoader());
			AssetManager assetManager = (AssetManager) AssetManager.class
					.newInstance();
			// addAssetPath is not part of the public SDK, so it is reached by reflection.
			Method addAssetPath = assetManager.getClass().getMethod(
					"addAssetPath", String.class);
			addAssetPath.invoke(assetManager, jarDecryptPat);
			Resources superRes = this.getResources();
			// Display metrics and configuration are taken from the host so that plugin resources
			// resolve for the same screen.
			Resources res = new Resources(assetManager,
					superRes.getDisplayMetrics(), superRes.getConfiguration());
			env = new PlugInEnv(localPlugin, dexClassLoader, res, assetManager);

			Resources.Theme theme = res.newTheme();
			theme.setTo(this.getTheme());
			env.setPlugInTheme(theme);

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "装载插件失败:" + localPlugin.getTitle());
			env = null;
		}
		return env;
	}

	public Resources.Theme getTheme() {
		return this.getRunEnv() == null ? super.getTheme() : this.getRunEnv()
				.getPlugInTheme();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.printLog(TAG, "onDestroy 卸载插件");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreate's restore branch.
		outState.putSerializable("curPlugin",
				mainApp.getLastEntity());
		outState.putSerializable("curLoginUser",
				mainApp.getCurLoginUser());
	}

	// 这里获取Fragment，
	protected void installPlugin(Fragment rootFragment) {
		baseRootFragment = rootFragment;
		LogUtils.printLog("installPlugin");
	}

	protected void reLogin() {
		super.reLogin();
		Toast.makeText(this, "登录超时，请您重新登陆", Toast.LENGTH_SHORT).show();
		// NEW_TASK together with CLEAR_TASK starts the launch activity in a fresh task and removes
		// the existing activities.
		Intent intent = new Intent(this, QidongActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		mainApp.clearCurPluginEnv();
		mainApp.loginOut();
		finish();
	}

	/**
	 * Null when mainApp is unset, as before onCreate runs, or when the application has no last run
	 * environment.
	 */
	protected PlugInEnv getRunEnv() {
		return mainApp == null || mainApp.getLastRunEnv() == null ? null
				: mainApp.getLastRunEnv();
	}

}
