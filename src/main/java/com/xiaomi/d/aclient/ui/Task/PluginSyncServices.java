/*
 * Runs a plugin sync each time the service is started. First it copies the plugins bundled in
 * assets into private storage, but only when the app version changed. Then it loads the locally
 * recorded plugins and compares them with the list held by MainApplication, stamping each listed
 * plugin with a sync status. It deletes every local plugin that the list no longer names and
 * broadcasts a result code. The React preload helpers build a plugin run environment and
 * reflectively initialise an engine class from that plugin's class loader.
 */
package com.xiaomi.d.aclient.ui.Task;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.plugin.PluginEnvFactory;
import com.xiaomi.d.aclient.plugins.PluginSetting;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginEnv;
import com.xiaomi.d.aclient.plugins.utils.NativePluginDBUtils;
import com.xiaomi.d.aclient.plugins.utils.PluginUtils;
import com.xiaomi.d.aclient.utils.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PluginSyncServices extends Service {
    /**
     * Receivers filter on this action; the result code travels in the "initResult" int extra.
     */
    public static final String BROADCAST_ACTION_SPLASH = "com.xiaomi.d.aclient.broadcast.syncPlugins";
    public static final int CODE_BROADCAST_ACTION_SPLASH_OK = 1;
    public static final int CODE_BROADCAST_ACTION_SPLASH_RELOGIN = 2;
    PluginUtils pluginUtils = new PluginUtils(this);
    /**
     * Set in onCreate; syncPlugins and installAssetsPlugins read it, so they depend on onCreate
     * having run first.
     */
    MainApplication mainApp;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainApp = (MainApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The whole sync runs inside onStartCommand, on the main thread, and every start repeats
        // it in full. START_NOT_STICKY means the system will not recreate the service on its own
        // if the process is killed.
        syncPlugins();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void syncPlugins() {
        // Runs before the local map is read, so freshly copied built-in plugins are in that map.
        // Any of them the sync list does not name is then deleted below.
        installAssetsPlugins();
        HashMap<String, PluginEntity> vLlocalPlugins = NativePluginDBUtils.getInstance(this).getInfos(null);
        // Treating a missing result as an empty map lets the loops run unchanged; every listed
        // plugin then gets compared against a null local entry.
        if (vLlocalPlugins == null) {
            vLlocalPlugins = new HashMap<String, PluginEntity>();
        }
        //所有需要同步的
        ArrayList<PluginEntity> vNetPlugins = PluginUtils.getAllPlugins(mainApp.getAllSyncPlugins());
        for (int i = 0; i < vNetPlugins.size(); i++) {
            //从服务器返回的可以知道版本
            PluginEntity pluginNet = vNetPlugins.get(i);
            PluginEntity pluginLocal = vLlocalPlugins.get(pluginNet.getPlugin_id());
            // pluginLocal is null for a plugin not installed here, and getSyncStatus receives it
            // as is.
            PluginEntity.SyncStatus syncStatus = pluginUtils.getSyncStatus(pluginLocal, pluginNet);
            pluginNet.setStatus(syncStatus);
            //对已经同步的列表进行清理工作
            vLlocalPlugins.remove(pluginNet.getPlugin_id());
            mainApp.updateSyncPlugins(pluginNet);
        }
        // The map is only read here, not changed, so a plain iterator without remove() is enough.
        Iterator<Map.Entry<String, PluginEntity>> iter = vLlocalPlugins.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PluginEntity> entry = iter.next();
            PluginEntity delItem = entry.getValue();
            pluginUtils.deletePlugins(delItem);
        }
        //发送帮助启动的广播
        sendReusltBroadcast(CODE_BROADCAST_ACTION_SPLASH_OK);
    }

    private void sendReusltBroadcast(int result) {
        Intent intent = new Intent(BROADCAST_ACTION_SPLASH);
        intent.putExtra("initResult", result);
        sendBroadcast(intent);
    }
    //针对info初始化本地插件

    private boolean installAssetsPlugins() {
        boolean hasInstalled = false;
        int curVersionCode = AppUtils.getVersionCode(mainApp);
        int localVersionCode = DConfig.Preference.getIntPref(mainApp,
                "clientVersionCode", 0);
        boolean vBuildInInstall = (curVersionCode != localVersionCode || localVersionCode == 0);
        if (vBuildInInstall) {
            //直接从文件中拷贝文件至指定位置
            ArrayList<PluginEntity> vApkPlugins = pluginUtils.parsePluginXML();
            File dexPath = getDir("plugIn", MODE_PRIVATE);
            dexPath.mkdir();
            //拷贝文件
            for (int i = 0; i < vApkPlugins.size(); i++) {
                PluginEntity plugin = vApkPlugins.get(i);
                // The target file is named by the plugin's md5 field, and paths containing ".apk"
                // get ".zip" appended. Example: md5 "abc" with path "x.apk" gives "<plugIn
                // dir>/abc.zip".
                String dexFullPath = dexPath.getAbsolutePath() + "/" + plugin.getMd5();
                if (plugin.getPath().contains(".apk")) {
                    dexFullPath += ".zip";
                }
                // Only a successful copy rewrites the path and stores the entity as JSON under its
                // plugin id. A failed copy is skipped, yet the version is still saved below, so it
                // is not retried until the next version change.
                if (pluginUtils.copyFromAssetToPath(plugin.getPath(), dexFullPath)) {
                    plugin.setPath(dexFullPath);
                    String pluginInfo = JSONUtil.format(plugin);
                    NativePluginDBUtils.getInstance(this).addUpdateInfo(plugin.getPlugin_id(), pluginInfo);
                }
            }
            hasInstalled = true;
            DConfig.Preference.setIntPref(mainApp,
                    "clientVersionCode", curVersionCode);
        }
        //表示安装了asset插件
        return hasInstalled;
    }

    /**
     * Builds the run environment for a locally recorded plugin; an unknown id does nothing. Only
     * the React plugin gets further work: its engine init is posted to a Handler on the calling
     * thread.
     */
    private void preloadPlugin(final String pluginId) {
        final PluginEntity pluginEntity = pluginUtils.getNativePlugins(pluginId);
        if (pluginEntity != null) {
            try {
                final PluginEnv pluginEnv = PluginEnvFactory.getPluginRunEnv(mainApp, pluginEntity);
                if (TextUtils.equals(pluginId, PluginSetting.PLUGIN_ID_REACT)) {
                    // new Handler() needs a Looper on the current thread. If the thread already
                    // has one, prepare throws, and the catch below only prints it.
                    Looper.prepare();
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            prepareReactEngine(pluginEnv);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * A null environment or class loader skips the work silently. Otherwise the factory class is
     * loaded through the plugin's own class loader, and its init(Application, AssetManager,
     * Resources) is called. Any lookup or invocation failure is only printed.
     */
    private void prepareReactEngine(PluginEnv pluginEnv) {
        if (pluginEnv != null) {
            ClassLoader classLoader = pluginEnv.getPlugInClassLoader();
            if (classLoader != null) {
                try {
                    Class<?> reactEngineCls = classLoader.loadClass("com.xiaomi.d.plugin.react.ReactEngineFactory");
                    Method method = reactEngineCls.getMethod("init", Application.class, AssetManager.class, Resources.class);
                    // The null receiver means init is called as a static method. The plugin's own
                    // assets and resources are passed so the engine reads them instead of the host
                    // app's.
                    method.invoke(null, mainApp, pluginEnv.getPlugInAsset(), pluginEnv.getPlugInRes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
