package com.xiaomi.d.aclient.share.entity;

/**
 * entity for share content
 */
public abstract class ShareContent {

    /**
     * the share way, one of the SHARE_WAY constants in ShareConstants
     */
    public abstract int getShareWay();

    public abstract String getTitle();

    /**
     * the content to be shared
     */
    public abstract String getContent();

    /**
     * Thumbnail or picture source. For picture and web-page shares, an empty value with no bitmap
     * means nothing is sent.
     */
    public abstract String getImageUrl();

    public abstract String getURL();

    public abstract String getMusicUrl();

    public abstract String getMiniProgramUserName();

    public abstract String getMiniProgramPath();

}
