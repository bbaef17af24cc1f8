package com.xiaomi.d.aclient.lib.model;

import java.io.Serializable;

/**
 * The logged-in user as the server describes it.
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 3527451804376319211L;

	private String username;
	private String display_name;
	private String user_id;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
