/*
 * Bundles what a loaded plugin runs with: its PluginEntity, class loader, Resources, AssetManager
 * and theme, plus a layout inflater factory. The constructor fills the first four and creates a
 * new PluginLayoutInflaterFactory for each environment. The theme stays null until setPlugInTheme
 * is called.
 */
package com.xiaomi.d.aclient.plugins.entity;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.xiaomi.d.aclient.plugins.PluginLayoutInflaterFactory;

public class PluginEnv {
	
	private PluginEntity pluginInfo;
	private ClassLoader plugInClassLoader = null;
	private Resources plugInRes = null;
	private AssetManager plugInAsset = null;
	private Resources.Theme plugInTheme;

	public PluginEnv(PluginEntity plugin, ClassLoader classLoader, Resources resource, AssetManager asset){
		pluginInfo 	= plugin;
		plugInClassLoader = classLoader;
		plugInRes 	= resource;
		plugInAsset = asset;

		pluginLayoutInflaterFactory = new PluginLayoutInflaterFactory();
	}

	public PluginEntity getPluginInfo(){
		return this.pluginInfo;
	}
	public void setPluginInfo(PluginEntity plugin){
		this.pluginInfo = plugin;
	}

	public ClassLoader getPlugInClassLoader() {
		return this.plugInClassLoader;
	}
	public void setPlugInClassLoader(ClassLoader classLoader){
		this.plugInClassLoader = classLoader;
	}

	public Resources getPlugInRes() {
		return this.plugInRes;
	}
	public void setPlugInRes(Resources resource){
		this.plugInRes = resource;
	}

	public AssetManager getPlugInAsset() {
		return this.plugInAsset;
	}
	public void setPlugInAsset(AssetManager asset) {
		this.plugInAsset =  asset;
	}

	public Resources.Theme getPlugInTheme() {
		return this.plugInTheme;
	}
	public void setPlugInTheme(Resources.Theme theme) {
		this.plugInTheme = theme;
	}

	/**
	 * This field is declared after the constructor but is still set by it. Field initializers run
	 * before the constructor body, so the constructor overwrites this null.
	 */
	public PluginLayoutInflaterFactory pluginLayoutInflaterFactory = null;
}
