/*
 * One process-wide ShareConfig is created at class load and getInstance always returns it. Its
 * WeChat app id is the empty string until setWechatAppId is called.
 */
package com.xiaomi.d.aclient.share.entity;

/**
 * The share platforms' app ids; empty until set.
 */
public class ShareConfig {
    private static final ShareConfig INSTANCE = new ShareConfig();
    private String wechatAppId = "";

    public static ShareConfig getInstance() {
        return INSTANCE;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }
}
