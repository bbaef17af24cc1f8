package com.xiaomi.d.aclient.share.entity;

/**
 * These values are returned by ShareContent.getShareWay(), and WeChatShareExecutor switches on
 * them, so each must stay distinct.
 */
public class ShareConstants {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * share way : Text
     */
    public static final int SHARE_WAY_TEXT = 1;

    /**
     * share way : Picture
     */
    public static final int SHARE_WAY_PIC = 2;

    /**
     * share way : Web Page
     */
    public static final int SHARE_WAY_WEBPAGE = 3;

    /**
     * share way : Music
     */
    public static final int SHARE_WAY_MUSIC = 4;

    /**
     * mini program
     */
    public static final int SHARE_WAY_MINIPROGRAM = 5;

}
