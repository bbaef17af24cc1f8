/*
 * Holds fixed app-wide constants: a debug flag, the web home address and domain, and the unbind
 * broadcast action string.
 */
package com.xiaomi.d.aclient;

public class GlobalSetting {
    public static final boolean DEBUG = true ;

    public static final String HOME_WEB_URL = "http://wx.staging.example";

    public static final String HOME_WEB_URL_DOMAN = "wxapi.staging.example";
    public static final String intentFilter_unbind = "com.xiaomi.d.aclient.action.unbindDevice";

}
