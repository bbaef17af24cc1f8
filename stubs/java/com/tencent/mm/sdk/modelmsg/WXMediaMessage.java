/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk; not served by any registry). WeChat is
 * another app: the stand-in talks to it only through the package manager and intents.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
