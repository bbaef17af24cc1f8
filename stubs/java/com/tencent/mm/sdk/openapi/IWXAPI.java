/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk; not served by any registry). WeChat is
 * another app: the stand-in talks to it only through the package manager and intents.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
