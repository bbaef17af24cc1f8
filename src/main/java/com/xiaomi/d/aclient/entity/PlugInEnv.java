/*
 * Holds what is needed to run one loaded plugin: its PluginEntity, the class loader for its code,
 * and the Resources, AssetManager and Theme built over its package. The constructor fills the
 * first four. The theme is set separately through setPlugInTheme, as BasicPlugInActivity does
 * after building the resources.
 */
package com.xiaomi.d.aclient.entity;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class PlugInEnv {
	private PluginEntity pluginInfo;
	private ClassLoader plugInClassLoader;
	private Resources plugInRes;
	private AssetManager plugInAsset;
	/**
	 * Null until setPlugInTheme is called, because the constructor takes no theme.
	 */
	private Resources.Theme plugInTheme;

	public PlugInEnv(PluginEntity pluginInfo, ClassLoader plugInClassLoader,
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

}
