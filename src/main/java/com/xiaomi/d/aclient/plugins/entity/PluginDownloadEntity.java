/*
 * Pairs a PluginEntity with a NativeStatus; getNativeStatus compares a server copy's version with
 * the local copy's to choose between installed and update.
 */
package com.xiaomi.d.aclient.plugins.entity;

public class PluginDownloadEntity {

	public enum NativeStatus{ _status_new, _status_installed, _status_update, _status_updating, _status_downloadFailed }

	private NativeStatus status;
	private PluginEntity plugin;
	
	public PluginEntity getPlugin(){
		return this.plugin;
	}
	public void setPlugin(PluginEntity plug){
		this.plugin = plug;
	}
	public NativeStatus getStatus(){
		return this.status;
	}
	public void setStatus(NativeStatus nativeStatus){
		this.status = nativeStatus;
	}
	
	/**
	 * Compares the versions as strings, ignoring case: 1.0 against 1.0 gives _status_installed,
	 * 1.1 against 1.0 gives _status_update. A null local version gives update, and a null server
	 * version throws.
	 */
	public static NativeStatus getNativeStatus(PluginEntity netPlugins, PluginEntity nativePlugins){
		
		String version_new = netPlugins.getVersion();
		String version_Native = nativePlugins.getVersion();
		
		boolean b = !version_new.equalsIgnoreCase(version_Native);
		return b? NativeStatus._status_update : NativeStatus._status_installed;
	}
}
