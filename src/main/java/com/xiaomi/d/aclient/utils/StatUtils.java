/*
 * Sends a crash log as a JSON POST through the shared Volley request queue, tagged with the app's
 * digital sign and prefixed with the stored user info. Null or empty text sends nothing. Both the
 * response and the error listeners are empty, so a failed upload goes unnoticed.
 */
package com.xiaomi.d.aclient.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;

import java.util.HashMap;

import org.json.JSONObject;

public class StatUtils {

    public static void updateCrash(String logContext){
        if(!TextUtils.isEmpty(logContext)){
            String loacalUsername = DConfig.Preference.getStringPref(MainApplication.instance, "User_Info", "");
            HashMap<String, Object> logMap = new  HashMap<String, Object>();
            logMap.put("imei", MainApplication.instance.getDigitalSign());
            // No separator is added: user "u1" and log "crash..." give "u1crash...".
            logMap.put("plugin_log", loacalUsername + logContext);
            RequestQueueManager.getInstance().postJsonRequest(MainApplication.instance, GlobalUrl.getUrl_LogUpdate(), new JSONObject(logMap), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }
}
