/*
 * Extends the user model with the plugin groups offered to the user, a default plugin name and a
 * mobile number. It stays Serializable so the whole object can be saved as one value.
 */
package com.xiaomi.d.aclient.entity;

import com.xiaomi.d.aclient.lib.model.UserEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPluginEntity extends UserEntity implements Serializable {

	private static final long serialVersionUID = 959793198666468459L;
	
	/**
	 * Package-private, unlike mobile, so code in the same package can read it directly.
	 */
	ArrayList<PluginGroupEntity> plugin;
	String default_plugin;
	private String mobile;
	
	public ArrayList<PluginGroupEntity> getPlugin() {
		return plugin;
	}

	public void setPlugin(ArrayList<PluginGroupEntity> plugin) {
		this.plugin = plugin;
	}

	public String getDefault_plugin() {
		return default_plugin;
	}

	public void setDefault_plugin(String default_plugin) {
		this.default_plugin = default_plugin;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
