package com.xiaomi.d.aclient.entity;

import java.io.Serializable;

/**
 * The app's newest version on the server: its code, what is new, and where the APK is.
 */
public class AppVersion implements Serializable {
	private static final long serialVersionUID = -2171430212867357204L;

	private int version_code;
	private String desc;
	private String path;

	public int getVersion_code() {
		return version_code;
	}
	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
