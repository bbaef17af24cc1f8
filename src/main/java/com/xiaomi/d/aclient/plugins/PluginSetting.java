/*
 * Constants shared by the plugin code: server base addresses, directory names, fixed plugin ids
 * and bundle keys, plus getPluginInfo, which builds the plugin-info request address.
 */
package com.xiaomi.d.aclient.plugins;

import com.xiaomi.d.aclient.global.DConfig;

public class PluginSetting {

	public static final boolean DEBUG = true;

	public static final String host_Public = "https://api.service.example/index.php?";
	public static final String host_Debug = "http://api-debug.service.example/index.php?";

	public static final int _RequestCode_startUserPluginSetting = 1;

	public static final String pluginPath = "plugIn";
	public static final String pluginDex  = "plugInOutDex";
	public static final String pluginTemp = "plugInTemp";
	public static final String pluginLibPath = "pluginLib";

	public static final String PLUGIN_ID_HOME = "1936";
	public static final String PLUGIN_ID_REACT = "1937";

	public static final String _LastPluginID = "defaultPluginId";


	/**
	 * PluginNavigator stores the plugin's JSON in the launch extras under this key.
	 */
	public static final String ARGUMENT_PLUGININFO = "plugin";

	/**
	 * The host is picked by DConfig.DEBUG, not by this class's DEBUG; with DConfig.DEBUG false the
	 * result is host_Public followed by action=plugin&do=getPluginInfo.
	 */
	public static final String getPluginInfo(){
	    return (DConfig.DEBUG?host_Debug:host_Public)+"action=plugin&do=getPluginInfo";
	}

}
