/*
 * Routes a launch to its destination and finishes. handJump reads optional push data from the
 * "dapp_pull_info" extra as JSON. Depending on its type, it opens a plugin, opens a plugin page by
 * action, or opens the home web screen, optionally with a url. For plugin types, the home screen
 * is started underneath first unless LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS is set.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.plugin.PushItem;
import com.xiaomi.d.aclient.plugins.utils.PluginNavigator;
import com.xiaomi.d.aclient.utils.StatUtils;

import java.util.regex.Pattern;

/**
 * 接收和推送等执行跳转到某个插件的某些页面，或者打开某些网页使用。
 */
public class HandActionActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtils.updateCrash("权限组个数(HandActionActivity):" + mainApp.getAllSyncPlugins().size());
        handJump();
    }

    private void handJump() {
        Bundle bundle = getIntent().getExtras();
        PushItem pushItem = null;
        // No extras or no such key leaves pushItem null, which takes the plain home route.
        if (bundle != null && bundle.containsKey("dapp_pull_info")) {
            pushItem = JSONUtil.parse(bundle.getString("dapp_pull_info"), PushItem.class);
        }
        Intent intentHome = new Intent(this, HomeWebActivity.class);
        // Non-empty content with type null or anything but "web" enters this branch; with null or
        // an unknown type it opens home without a url.
        if (pushItem != null && !TextUtils.isEmpty(pushItem.getContent()) &&
                (pushItem.type == null || !"web".equals(pushItem.getType()))) {
            if (pushItem.type != null && "plugin".equals(pushItem.getType())) {
                // Starting home first puts it below the plugin, so backing out of the plugin lands
                // on the home screen.
                if (!LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS) {
                    this.startActivity(intentHome);
                }
                PluginNavigator.startPlugin(this, pushItem.getContent(), null, null);
            } else if (pushItem.type != null && "plugin_action".equals(pushItem.getType())) {
                if (!LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS) {
                    this.startActivity(intentHome);
                }
                startByAction(pushItem.content);
            } else {
                this.startActivity(intentHome);
            }
        } else {
            // Reached for "web" items, empty content or no item; only non-empty content is passed
            // as the url.
            if (pushItem != null && !TextUtils.isEmpty(pushItem.getContent())) {
                intentHome.putExtra("url", pushItem.getContent());
            }
            this.startActivity(intentHome);
        }
        this.finish();
        // Finishing here keeps this routing screen out of the back stack.
        this.overridePendingTransition(0, R.anim.disappear);
    }

    private void startByAction(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                // Expects "action?key=value&...": "open?pluginId=p1&k=v" gives action "open",
                // pluginId "p1" and a bundle holding k=v. Content without "?" throws on querys[1],
                // and the catch starts nothing.
                String querys[] = content.split(Pattern.quote("?"));
                String params[] = querys[1].split(Pattern.quote("&"));
                String action = querys[0];
                String pluginId = "";
                Bundle bundle = new Bundle();
                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    // A pair with no "=" throws and aborts the launch; "a=b=c" keeps only "b" as
                    // the value.
                    String[] keyValue = param.split(Pattern.quote("="));
                    if (keyValue[0].equals("pluginId")) {
                        pluginId = keyValue[1];
                    } else {
                        bundle.putString(keyValue[0], keyValue[1]);
                    }
                }
                // If no pluginId pair is present, the plugin is started with an empty id.
                PluginNavigator.startPlugin(this, pluginId, bundle, action);
            } catch (Exception e) {

            }
        }
    }
}
