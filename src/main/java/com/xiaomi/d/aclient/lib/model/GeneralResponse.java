package com.xiaomi.d.aclient.lib.model;

/**
 * The frame of every server reply: a result code and its message.
 */
public class GeneralResponse {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
