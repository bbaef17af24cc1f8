/*
 * Runs a plugin as a standalone screen: on creation it shows a loading fragment and asks
 * PluginUtils to sync the current plugin, passing the app's signature, version and mPostHandler.
 * Each sync outcome comes back as a message on mPostHandler. Depending on the outcome it installs
 * a plugin, uninstalls the local copy, shows a tip, or sends the user to log in again. For a new
 * plugin, the app's sync list and local database are updated before the install.
 */
package com.xiaomi.d.aclient.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.d.aclient.app.LoadingFragment;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.utils.PluginUtils;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;

/**
 * 单独运行的插件activity
 * 
 */
public class PluginRootActivity extends BasePluginActivity {
    PluginUtils pluginUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginUtils = new PluginUtils(this);
        syncPluginItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending sync messages so a late result does not act on a destroyed activity.
        mPostHandler.removeCallbacksAndMessages(null);
    }

    private void setLoadingFragment() {
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.primary, new LoadingFragment())
                    .commitAllowingStateLoss();
        }
    }

    private void syncPluginItem() {
        setLoadingFragment();
        pluginUtils.syncPlugin(curPluginItem, mainApp.getDigitalSign(),
                mPostHandler,mainApp.getCurAPPVersion());
    }

    // 处理插件同步结果
    Handler mPostHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case PluginUtils._syncStatus_UpdateParent:
                setTipFragment("该功能暂不可用");
                break;
            case PluginUtils._SyncStatus_synced:// 安装已同步的插件
                PluginEntity pluginSynced = (PluginEntity) msg.obj;
                installPlugin(pluginSynced);
                break;
            case PluginUtils._SyncStatus_new:
                Bundle bundle = msg.getData();
                PluginEntity nativePlugin = (PluginEntity) bundle.getSerializable("nativePlugin");// 本地插件，如果没有的话就为空
                PluginEntity newPlugin = (PluginEntity) bundle.getSerializable("newPlugin");
                // Old local copy is deleted only when both version and md5 differ: local "1.0"/A
                // vs new "1.1"/B is removed, while the same version with another md5 is kept.
                if (nativePlugin != null&&!nativePlugin.getVersion().equals(newPlugin.getVersion()) && !nativePlugin.getMd5().equals(newPlugin.getMd5())) {// 如果本地有旧的插件，就把它干掉
                    uninstallNativePlugin(nativePlugin);
                }
                // 更新同步的插件信息
                mainApp.updateSyncPlugins(newPlugin);
                // 更新本地数据库
             	pluginUtils.updateNativeDB(mainApp, newPlugin);
                installPlugin(newPlugin);// 安装最新的插件
                break;
            case PluginUtils._SyncStatus_failed:
                setTipFragment(null);
                break;
            // The server reports no plugin, so the local copy is removed and a tip is shown.
            case PluginUtils._SyncStatus_Empty:// 卸载插件
                PluginEntity unistallPlugin = (PluginEntity) msg.obj;
                uninstallNativePlugin(unistallPlugin);
                setTipFragment(null);
                break;
            case PluginUtils._SyncStatus_Relogin:
                reLogin();
                break;
            case PluginUtils._SyncStatus_netfailed:
                setTipFragment("网络不给力");
                break;
            default:
                break;
            }
        }
    };
    /// 卸载本地插件
    protected void uninstallNativePlugin(PluginEntity pluginEntity){
    	pluginUtils.deletePlugins(pluginEntity);
    }
    /**
	 * 重新登陆
	 */
    @Override
    protected void reLogin() {
    	super.reLogin();
    	ToastUtil.show("登录超时，请您重新登陆");
    	Intent intent = new Intent(this, LoginActivity.class);
    	// NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to this plugin screen.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	startActivity(intent);
    	mainApp.loginOut();
    	// Logs out and clears the current plugin environment before finishing.
    	mainApp.clearCurPluginEnv();
    	finish();
    }
}
