/*
 * Serializable description of one plugin; NativePluginDBUtils parses it from JSON and
 * PluginNavigator formats it to JSON. The fields are held through plain getters and setters. The
 * type defaults to apk and isType tests it. deepCopy takes over the descriptive fields from
 * another entity.
 */
package com.xiaomi.d.aclient.plugins.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class PluginEntity implements Serializable {
	private static final long serialVersionUID = -670952534971954081L;

	public static final String PLUGIN_TYPE_APK = "apk";
	public static final String PLUGIN_TYPE_RN = "rn";
	/**
	 * Defaults to PLUGIN_TYPE_APK, so isType(PLUGIN_TYPE_APK) is true on a newly built entity
	 * until setPluginType changes it.
	 */
	private String pluginType = PLUGIN_TYPE_APK;
	private String icon;
	private String groupTitle;
	private String title;	
	private String desc;
	private String root;
	private String plugin_id;
	private String path;
	private String right;
	/**
	 * PluginDownloadEntity.getNativeStatus compares this as a case-insensitive string to decide
	 * between installed and update.
	 */
	private String version;	
	private String md5;
	private String p_version;
	private int title_status;
	private boolean display;
	private boolean hasSo;
	
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getGroupTitle() {
		return this.groupTitle;
	}
	public void setGroupTitle(String title){
		this.groupTitle = title;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getRoot() {
		return root;
	}
	public void setRoot(String root) {
		this.root = root;
	}
	public String getPlugin_id() {
		return plugin_id;
	}
	public void setPlugin_id(String plugin_id) {
		this.plugin_id = plugin_id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getRight() {
		return right;
	}
	public void setRight(String right) {
		this.right = right;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getP_version() {
		return p_version;
	}
	public void setP_version(String p_version) {
		this.p_version = p_version;
	}
	public int getTitle_status() {
		return title_status;
	}
	public void setTitle_status(int title_status) {
		this.title_status = title_status;
	}
	public void setPluginType(String type){
	    this.pluginType = type;
	}
	public String getPluginType(){
	    return pluginType;
	}
	/**
	 * TextUtils.equals accepts null on either side, so isType(null) is true only when pluginType
	 * was set to null.
	 */
	public boolean isType(String type){
		return TextUtils.equals(type, pluginType);
	}
	public boolean isDisplay() {
		return display;
	}
	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isHasSo() {
		return hasSo;
	}
	public void setHasSo(boolean hasSo) {
		this.hasSo = hasSo;
	}

	public static enum SyncStatus{ 
		_status_null,
		_status_Syncted,
		_status_new
	}
	
	/**
	 * Package-private, and deepCopy leaves it unchanged.
	 */
	SyncStatus status;
	public SyncStatus getStatus() {
		return status;
	}
	public void setStatus(SyncStatus status) {
		this.status = status;
	}
	/**
	 * Copies the eleven string fields from pp by reference. pluginType, title_status, display,
	 * hasSo and status keep this entity's own values. A null pp throws NullPointerException.
	 */
	public void deepCopy(PluginEntity pp){
		this.icon 	  = pp.icon;
		this.groupTitle = pp.groupTitle;
		this.title 	  = pp.title;
		this.desc 	  = pp.desc;
		this.root 	  = pp.root;
		this.plugin_id= pp.plugin_id;
		this.path	  = pp.path;
		this.right 	  = pp.right;		
		this.version  = pp.version;
		this.p_version= pp.p_version;
		this.md5	  = pp.md5;
	}	
}
