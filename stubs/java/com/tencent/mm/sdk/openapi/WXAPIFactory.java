/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk; not served by any registry). WeChat is
 * another app: the stand-in talks to it only through the package manager and intents.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            /** Hands the request to WeChat's launcher screen. */
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
                if (intent == null) {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_appid", appId)
                        .putExtra("_wxapi_transaction", req.transaction).putExtra("_wxapi_scene", req.scene);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
