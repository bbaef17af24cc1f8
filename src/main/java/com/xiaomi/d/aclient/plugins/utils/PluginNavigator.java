/*
 * Launches a plugin by id. The overloads fill in a null fragment path or a -1 request code and
 * call the five-argument startPluginForResult. That method looks the plugin up, packs it as JSON
 * into the extras and sends an intent with the startPluginRoot action.
 */
package com.xiaomi.d.aclient.plugins.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.d.aclient.app.AppContext;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.plugins.PluginSetting;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;

public class PluginNavigator {
    public static boolean startPlugin(Activity fromActivity, String pluginId, Bundle extra) {
        return PluginNavigator.startPluginForResult(fromActivity, pluginId, extra, null, -1);
    }

    public static boolean startPlugin(Activity fromActivity, String pluginId, Bundle extra, String fragmentPath){
        return PluginNavigator.startPluginForResult(fromActivity, pluginId, extra, fragmentPath, -1);
    }

    public static boolean startPluginForResult(Activity fromActivity, String pluginId, Bundle extra, int RequestCode){
        return PluginNavigator.startPluginForResult(fromActivity, pluginId, extra, null, RequestCode);
    }
    
    /**
     * Returns false without starting anything when getPluginById finds no plugin. A caller's
     * Bundle keeps the added plugin entry afterwards. With -1, Android delivers no result, as with
     * startActivity. If no activity handles the action, startActivityForResult throws instead of
     * returning.
     */
    public static boolean startPluginForResult(Activity fromActivity, String pluginId, Bundle extra, String fragmentPath, int RequestCode){
        boolean bResult = false;
        if(extra == null){
            extra = new Bundle();
        }
        PluginEntity plugInItem = AppContext.instance.getPluginById(pluginId);
        if(plugInItem == null){
            bResult = false;
        }
        else{
            Intent it = new Intent();
            extra.putString(PluginSetting.ARGUMENT_PLUGININFO, JSONUtil.format(plugInItem));
            it.putExtras(extra);
            it.setAction("com.xiaomi.d.aclient.startPluginRoot");
            if( !TextUtils.isEmpty(fragmentPath) ){
                Uri data = Uri.parse("XMPlugin://" + fragmentPath);
                it.setData(data);
            }
            fromActivity.startActivityForResult(it, RequestCode);
       
            bResult = true;
        }
        	
        return bResult;
    }
}
