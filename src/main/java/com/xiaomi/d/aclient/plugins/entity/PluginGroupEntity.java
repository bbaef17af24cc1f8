package com.xiaomi.d.aclient.plugins.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of plugins, as the server lists them for a user.
 */
public class PluginGroupEntity implements Serializable {
	private static final long serialVersionUID = 8120360417239571043L;

	private String title;
	private ArrayList<PluginEntity> data = new ArrayList<PluginEntity>();

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList<PluginEntity> getData() {
		return data;
	}
	public void setData(ArrayList<PluginEntity> data) {
		this.data = data;
	}
}
