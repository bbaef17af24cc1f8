/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk; not served by any registry). WeChat is
 * another app: the stand-in talks to it only through the package manager and intents.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
