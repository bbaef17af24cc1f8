/*
 * Carries the same five-part plugin environment as PlugInEnv: the entity, class loader, Resources,
 * AssetManager and Theme. The constructor leaves the theme null. It adds releaseEnv, which tears
 * the environment down. Once that has run, every getter returns null until the setters are used
 * again.
 */
package com.xiaomi.d.aclient.entity;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * 记录宿主程序获取或加载的是插件里的Activity.包括classLoader、资源、主题、asset
 *
 */
public class PluginNativeEnv {
	private PluginEntity pluginInfo;
	private ClassLoader plugInClassLoader;
	private Resources plugInRes;
	private AssetManager plugInAsset;
	private Resources.Theme plugInTheme;

	public PluginNativeEnv(PluginEntity pluginInfo, ClassLoader plugInClassLoader,
			Resources plugInRes, AssetManager plugInAsset) {
		super();
		this.pluginInfo = pluginInfo;
		this.plugInClassLoader = plugInClassLoader;
		this.plugInRes = plugInRes;
		this.plugInAsset = plugInAsset;
	}

	public PluginEntity getPluginInfo() {
		return pluginInfo;
	}

	public void setPluginInfo(PluginEntity pluginInfo) {
		this.pluginInfo = pluginInfo;
	}

	public ClassLoader getPlugInClassLoader() {
		return plugInClassLoader;
	}

	public void setPlugInClassLoader(ClassLoader plugInClassLoader) {
		this.plugInClassLoader = plugInClassLoader;
	}

	public Resources getPlugInRes() {
		return plugInRes;
	}

	public void setPlugInRes(Resources plugInRes) {
		this.plugInRes = plugInRes;
	}

	public AssetManager getPlugInAsset() {
		return plugInAsset;
	}

	public void setPlugInAsset(AssetManager plugInAsset) {
		this.plugInAsset = plugInAsset;
	}

	public Resources.Theme getPlugInTheme() {
		return plugInTheme;
	}

	public void setPlugInTheme(Resources.Theme plugInTheme) {
		this.plugInTheme = plugInTheme;
	}

	/**
	 * The layout cache is flushed while the Resources object is still held, and the AssetManager
	 * is closed before it is dropped. The other three fields are only nulled.
	 */
	public void releaseEnv() {
		if (plugInTheme != null) {
			plugInTheme = null;
		}
		if (plugInRes != null) {
			plugInRes.flushLayoutCache();
			plugInRes = null;
		}
		if (plugInAsset != null) {
			plugInAsset.close();
			plugInAsset = null;
		}
		if (plugInClassLoader != null) {
			plugInClassLoader = null;
		}
		if (pluginInfo != null) {
			pluginInfo = null;
		}
	}
}
