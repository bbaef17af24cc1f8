/*
 * Pairs a plugin with its local install state, and derives that state by comparing a remote
 * plugin's version string with the local one.
 */
package com.xiaomi.d.aclient.entity;

public class PluginDownloadEntity {

	private PluginEntity plugin;
	private NativeStatus status;

	public PluginEntity getPlugin() {
		return plugin;
	}

	public void setPlugin(PluginEntity plugin) {
		this.plugin = plugin;
	}

	public NativeStatus getStatus() {
		return status;
	}

	public void setStatus(NativeStatus status) {
		this.status = status;
	}

	public enum NativeStatus {
		_status_new, // 未安装
		_status_installed, // 已安装
		_status_update, // 可升级
		_status_updating, // 升级中
		_status_downloadFailed,// 下载失败
	}

	/**
	 * Versions that are equal, ignoring case, give installed, and any other pair gives update. For
	 * example "1.0"/"1.0" is installed, while "1.1"/"1.0" and "1.0"/"1.1" are both update.
	 */
	public static NativeStatus getNativeStatus(PluginEntity netPlugins,
			PluginEntity nativePlugins) {
		String netVersion = netPlugins.getVersion();
		String localVersion = nativePlugins.getVersion();
		if (netVersion.equalsIgnoreCase(localVersion)) {
			return NativeStatus._status_installed;
		} else {
			return NativeStatus._status_update;
		}
	}
}
