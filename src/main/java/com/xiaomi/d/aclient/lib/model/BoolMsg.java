/*
 * Mutable pair of a boolean result and a message, set together by the constructor and changed
 * through setters.
 */
package com.xiaomi.d.aclient.lib.model;

public class BoolMsg {
	boolean bResult;
	String msg;
	public BoolMsg(boolean bResult, String msg) {
		this.bResult = bResult;
		this.msg = msg;
	}
	public boolean isbResult() {
		return bResult;
	}
	public void setbResult(boolean bResult) {
		this.bResult = bResult;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
