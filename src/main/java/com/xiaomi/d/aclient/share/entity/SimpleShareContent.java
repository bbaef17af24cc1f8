package com.xiaomi.d.aclient.share.entity;

/**
 * Share content with nothing but its share way: every other part is empty.
 */
public abstract class SimpleShareContent extends ShareContent {
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getURL() {
        return "";
    }

    @Override
    public String getMusicUrl() {
        return "";
    }

    @Override
    public String getMiniProgramUserName() {
        return "";
    }

    @Override
    public String getMiniProgramPath() {
        return "";
    }
}
