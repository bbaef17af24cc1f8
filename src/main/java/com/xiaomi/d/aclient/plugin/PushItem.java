package com.xiaomi.d.aclient.plugin;

import java.io.Serializable;

/**
 * A push message's payload: type "web" (content is a URL), "plugin" (content is a plugin id) or
 * "plugin_action" (content is an action), with the title and subtitle shown for it.
 */
public class PushItem implements Serializable {
	private static final long serialVersionUID = 5467315290178045813L;

	public String type;
	public String content;
	public String title;
	public String subTitle;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
}
