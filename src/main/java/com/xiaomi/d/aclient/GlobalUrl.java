/*
 * Builds the server endpoint URLs the client calls, each from a base host plus a query or a path.
 * Every getter picks the development or public host from DConfig.DEBUG at call time, so changing
 * that one flag switches all URLs without touching callers. Most endpoints share the index.php
 * base and differ only in their action and do parameters. The token getter alone uses the separate
 * badge hosts and appends a path instead of a query.
 */
package com.xiaomi.d.aclient;

import com.xiaomi.d.aclient.global.DConfig;

public class GlobalUrl {
    public final static String host_Debug = "http://api.dev.example/index.php?";
    public final static String host_Public = "https://api.example/index.php?";
    /**
     * Badge hosts end in '/' so a path can be appended to them.
     */
    public final static String host_Debug_Badge = "http://10.40.254.129:6035/6035/";
    public final static String host_Public_Badge = "https://api.example/6035/";
    public final static String getUrl_Logout() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=logout";
    }
    public final static String getUrl_login() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=login";
    }
    public final static String getUrl_getPlugin() {
        // Reuses the login action and narrows it with do=getPlugin.
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=login&do=getPlugin";
    }
    public final static String getUrl_checkUpdate() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=plugin&do=getAppInfo";
    }
    public final static String getUrl_requesSmsCode() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=smsCode&do=sendDeviceNoCode";
    }
    public final static String getUrl_verifySmsCode() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=smsCode&do=verifyDeviceNoCode";
    }
    public final static String getLogUpload() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=common&do=log";
    }
    public final static String getUrl_LogUpdate() {
        return (DConfig.DEBUG? host_Debug : host_Public) + "action=common&do=pluginLog";
    }
    public final static String getUrl_uploadRegid() {
        return (DConfig.DEBUG? host_Debug : host_Public) + "action=common&do=regid";
    }
    // token的获取网址
    public final static String getUrl_token () {
        return (DConfig.DEBUG? host_Debug_Badge : host_Public_Badge) + "v1/keyword/getkeyword";
    }
    public final static String getLDAP() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=login&do=checkLdap";
    }
    public final static String getUrl_unBindSelf() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=device&do=unBindSelf";
    }
    public final static String getUrl_DeviceInfo() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=device&do=getDeviceInfo";
    }
    public final static String getUrl_DeviceInfo_Store() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=device&do=storeDeviceInfo";
    }
    public final static String getUrl_ApprovalUnBind() {
        return (DConfig.DEBUG? host_Debug : host_Public)+"action=device&do=approvalUnBind";
    }


}
