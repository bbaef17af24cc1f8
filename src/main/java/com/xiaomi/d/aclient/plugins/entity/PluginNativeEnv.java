/*
 * Holds a plugin's PluginEntity, class loader, Resources, AssetManager and theme, filled through
 * the constructor and setters. releaseEnv tears them down. Unlike PluginEnv, it carries no layout
 * inflater factory.
 */
package com.xiaomi.d.aclient.plugins.entity;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class PluginNativeEnv {
	
	private PluginEntity pluginInfo;
	private ClassLoader plugInClassLoader;
	private Resources plugInRes;
	private AssetManager plugInAsset;
	private Resources.Theme plugInTheme;

	public PluginNativeEnv(PluginEntity plugin, ClassLoader classLoader, Resources resource, AssetManager asset){
		pluginInfo 	= plugin;
		plugInClassLoader = classLoader;
		plugInRes 	= resource;
		plugInAsset = asset;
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
	 * Flushes the layout cache and closes the AssetManager before dropping each reference, so
	 * every getter returns null afterwards, and the null checks make a second call do nothing. The
	 * AssetManager is closed, not just dropped, so the environment needs a new one from
	 * setPlugInAsset before it is used again.
	 */
	public void releaseEnv(){
		if(plugInTheme != null){
			plugInTheme = null;
		}
		if(plugInRes != null){
			plugInRes.flushLayoutCache();
			plugInRes = null;
		}
		if(plugInAsset != null){
			plugInAsset.close();
			plugInAsset = null;
		}
		if(plugInClassLoader != null){			
			plugInClassLoader = null;
		}
		if(pluginInfo != null){			
			pluginInfo = null;
		}
	}
}
