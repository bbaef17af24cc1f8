/*
 * Hosts a plugin's Fragment inside one activity. It reads the plugin entity from the launching
 * Intent, shows a loading fragment, and asks PluginUtils to sync it, with mPostHandler receiving
 * every status message. A new download updates the app object and local database before a run
 * environment is built, while an already synced plugin goes straight to building one. Once an
 * environment exists, the Fragment class named by the plugin's root is created by reflection and
 * placed in android.R.id.primary. Failure statuses replace the content with a tip fragment, and a
 * relogin status clears state and restarts at QidongActivity.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.EmptyTipFragment;
import com.xiaomi.d.aclient.app.LoadingFragment;
import com.xiaomi.d.aclient.entity.PlugInEnv;
import com.xiaomi.d.aclient.entity.PluginEntity;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.plugin.BasePluginActivity;
import com.xiaomi.d.aclient.plugin.utils.PluginUtils;

/**
 * 插件代理页面
 * Fragment插件化
 */
public class ActivityPlugin extends BasePluginActivity {

    /**
     * Starts as the Intent's entity and is replaced in installPluginEnv by the synced entity,
     * whose root, right and id the fragment step reads.
     */
    protected PluginEntity curPluginItem;
    protected Fragment baseRootFragment;
    PluginUtils pluginUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "plugin" extra this stays null, the title shows an error text, and syncPlugin
        // reports failure, which leads to the tip fragment.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("plugin")) {
            curPluginItem = (PluginEntity) getIntent().getExtras().getSerializable("plugin");
        } else {
            curPluginItem = null;
        }
        setContentView(R.layout.activity_plugin_root);
        initBasicTitle();
        if (curPluginItem != null) {
            setTitle(curPluginItem.getTitle());
        } else {
            setTitle("出错了！");
        }
        // Must exist before syncPluginItem, since both the sync call and mPostHandler use it.
        pluginUtils = new PluginUtils(this);
        syncPluginItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.printLog("ActivityPlugin:onDestroy");
        mainApp.clearCurPluginEnv();
        // Drops messages already queued on mPostHandler.
        mPostHandler.removeCallbacksAndMessages(null);
    }

    private void setTipFragment(String tip) {
        if (!isFinishing()) {
            // A null or empty tip falls back to a default text.
            EmptyTipFragment emptyTipFragment = EmptyTipFragment.newInstance(StringUtils.isEmpty(tip) ? "该功能暂未开放" : tip);
            // commitAllowingStateLoss lets a late sync result replace the content even after the
            // activity's state was saved, without throwing.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.primary, emptyTipFragment).commitAllowingStateLoss();
        }
    }

    private void setLoadingFragment() {
        if (!isFinishing()) {
            Fragment pluginFragment = new LoadingFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.primary, pluginFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public AssetManager getAssets() {
        // Whenever getRunEnv returns an environment, asset lookups through this activity go to the
        // plugin's AssetManager.
        return getRunEnv() == null ? super.getAssets() : getRunEnv().getPlugInAsset();
    }

    private void syncPluginItem() {
        setLoadingFragment();
        // The app's digital sign is sent as the imei parameter, and the current app version drives
        // the p_version check.
        pluginUtils.syncPlugin(curPluginItem, mainApp.getDigitalSign(), mPostHandler, mainApp.getCurAPPVersion());
    }

    /**
     * Created during activity construction on the main thread, so status handling and fragment
     * changes run on the main looper. The super call runs normal dispatch before the switch.
     */
    Handler mPostHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case PluginUtils._SyncStatus_new:
                    Bundle bundle = msg.getData();
                    PluginEntity nativePlugin = (PluginEntity) bundle.getSerializable("nativePlugin");
                    PluginEntity newPlugin = (PluginEntity) bundle.getSerializable("newPlugin");
                    if (nativePlugin != null) {
                        // Old files are removed only when both version and md5 differ. A new
                        // version with the same md5 keeps them, since file names come from the
                        // md5.
                        if (!nativePlugin.getVersion().equals(newPlugin.getVersion()) && !nativePlugin.getMd5().equals(newPlugin.getMd5()))//本地版本号与网络返回版本不一致
                            uninstallNativePlugin(nativePlugin);
                    }
                    // The new entity is recorded in the app object and database before its
                    // environment is installed.
                    mainApp.updateSyncPlugins(newPlugin);
                    pluginUtils.updateNativeDB(mainApp, newPlugin);
                    installPluginEnv(newPlugin);
                    break;
                case PluginUtils._SyncStatus_synced:
                    PluginEntity pluginSynced = (PluginEntity) msg.obj;
                    installPluginEnv(pluginSynced);
                    break;
                case PluginUtils._SyncStatus_failed:
                    setTipFragment(null);
                    break;
                case PluginUtils._SyncStatus_netfailed:
                    setTipFragment("网络不给力");
                    break;
                case PluginUtils._SyncStatus_Empty:
                    // obj is the curPlugin that syncPlugin sent back.
                    PluginEntity unistallPlugin = (PluginEntity) msg.obj;
                    uninstallNativePlugin(unistallPlugin);
                    setTipFragment(null);
                    break;
                case PluginUtils._SyncStatus_Relogin:
                    reLogin();
                    break;
                case PluginUtils._syncStatus_UpdateParent:
                    setTipFragment("该功能暂不可用");
                    break;
            }
        }
    };

    private void installPluginEnv(PluginEntity plugin) {
        // A null environment from getPluginRunEnv ends in a tip instead of a fragment.
        PlugInEnv plugInEnv = getPluginRunEnv(plugin);
        if (plugInEnv != null) {
            mainApp.setCurPluginEnv(plugin, plugInEnv);
            // Set before installPluginFragment, which reads root, right and plugin_id from this
            // field.
            curPluginItem = plugin;
            installPluginFragment();
        } else {
            setTipFragment("该功能暂不可用");
        }
    }

    @Override
    public PlugInEnv getRunEnv() {
        // Null when either the app object or its last run environment is missing.
        return mainApp == null || mainApp.getLastRunEnv() == null ? null : mainApp.getLastRunEnv();
    }

    protected void uninstallNativePlugin(PluginEntity pluginEntity) {
        pluginUtils.deletePlugins(pluginEntity);
    }

    /**
     * 根据插件root加载对应界面；
     */
    protected void installPluginFragment() {
        // Runs 100 ms later on the main looper. The isFinishing check sits inside because the
        // activity may end during the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fg = null;
                try {
                    if (!isFinishing()) {
                        String fragClass = curPluginItem.getRoot();
                        LogUtils.printLog("ClassLoader", getClassLoader() + "");
                        // root must name a Fragment subclass with a public no-argument
                        // constructor; otherwise the exception leads to the default tip.
                        fg = (Fragment) getClassLoader().loadClass(fragClass).newInstance();
                        Bundle bundle = new Bundle();
                        // Intent extras, including the serialized plugin, are copied first, and
                        // then right and plugin_id are added on top.
                        if (getIntent().getExtras() != null) {
                            bundle.putAll(getIntent().getExtras());
                        }
                        bundle.putString("right", curPluginItem.getRight());
                        bundle.putString("plugin_id", curPluginItem.getPlugin_id());
                        fg.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(android.R.id.primary, fg).commit();
                        // Stores the id of the plugin just shown under "defaultPluginId".
                        DConfig.Preference.setStringPref(ActivityPlugin.this, "defaultPluginId", curPluginItem.getPlugin_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setTipFragment("");
                }
            }
        }, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results to whichever fragment currently fills the container, which is where the
        // plugin fragment lives.
        Fragment fg = getSupportFragmentManager().findFragmentById(android.R.id.primary);
        if (fg != null)
            fg.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    protected void reLogin() {
        super.reLogin();
        Toast.makeText(this, "登录超时，请您重新登陆", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(ActivityPlugin.this, QidongActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this task's activities, so the user cannot
        // navigate back to the plugin.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Logout and environment clearing happen after the start request, and finish closes this
        // activity.
        mainApp.loginOut();
        mainApp.clearCurPluginEnv();
        finish();
    }
}
