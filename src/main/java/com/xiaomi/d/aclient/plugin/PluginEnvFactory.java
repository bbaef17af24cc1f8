/*
 * Builds and caches the runtime environment for a plugin file: a class loader, resources, asset
 * manager and theme. getPluginRunEnv checks that the plugin file exists, takes a per-plugin-id
 * flag so only one thread at a time installs a given plugin, and calls doInstallPluginEnv only
 * when no environment is cached for that file. doInstallPluginEnv copies or decrypts the file into
 * a private temp directory and builds everything from that output. Both maps are static, so every
 * caller and thread shares them. A failed install returns null and caches nothing, so a later call
 * tries again.
 */
package com.xiaomi.d.aclient.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.lib.utils.FileUtil;
import com.xiaomi.d.aclient.lib.utils.StringUtils;
import com.xiaomi.d.aclient.plugin.utils.PluginDecrypt;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginEnv;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加载实际的要运行的插件环境信息
 * 
 */
public class PluginEnvFactory {

    /**
     * Cached environments keyed by the MD5 of the plugin file path, not by plugin id.
     */
    private static ConcurrentHashMap<String, PluginEnv> sPluginEnvs = new ConcurrentHashMap<String, PluginEnv>();
    /**
     * One flag per plugin id; true while some thread is installing that plugin.
     */
    private static ConcurrentHashMap<String, AtomicBoolean> sPluginInstallings = new ConcurrentHashMap<String, AtomicBoolean>();

    /**
     * 获取插件执行的环境,如果没有的话就新建一个
     */
    public static PluginEnv getPluginRunEnv(Context context,
            PluginEntity pluginEntity) {
        PluginEnv pluginEnv = null;
        // Returns null when the entity is null, its path is empty, or the path is not a regular
        // file, such as a missing file or a directory.
        if (pluginEntity != null && !TextUtils.isEmpty(pluginEntity.getPath()) && new File(pluginEntity.getPath()).isFile()) {
            AtomicBoolean isInstalling = null;
            // get-then-put is not atomic on its own, so the lock stops two threads from creating
            // different flags for the same id.
            synchronized (sPluginInstallings) {
                isInstalling = sPluginInstallings.get(pluginEntity.getPlugin_id());
                if (isInstalling==null) {
                    isInstalling = new AtomicBoolean(false);
                    sPluginInstallings.put(pluginEntity.getPlugin_id(), isInstalling);
                }
            }
            // Loops until this thread switches the flag from false to true; other threads for the
            // same id keep looping until the flag is reset below.
            while (!isInstalling.compareAndSet(false, true)) {

            }
            String id = StringUtils.md5(pluginEntity.getPath());
            if (!sPluginEnvs.containsKey(id)) {
                pluginEnv = doInstallPluginEnv(context, pluginEntity);
                if (pluginEnv != null) {
                    sPluginEnvs.put(id, pluginEnv);
                }
            }
            // Reset after the cache update, so a waiting thread then finds the entry and skips the
            // install.
            isInstalling.set(false);
            // Re-read so a previously cached environment is also returned; null if the install
            // failed.
            pluginEnv = sPluginEnvs.get(id);
        }
        return pluginEnv;
    }

    /**
     * 安装插件环境
     */
    private static PluginEnv doInstallPluginEnv(Context context,
            PluginEntity pluginEntity) {
        PluginEnv pluginEnv = null;
        try {
            // 获取解密的sdk
            PluginDecrypt decrypt = new PluginDecrypt();
            // 插件临时目录
            File f = context.getDir("plugInTemp", Context.MODE_PRIVATE);
            f.mkdir();
            String orjin = pluginEntity.getPath();
            // 解密后的插件outPath
            String outPath = f.getAbsolutePath()
                    + "/" + pluginEntity.getMd5() + "_plugin.zip";
            // A ".zip" path is copied unchanged and any other path is decrypted; with entity md5
            // "ab12" both write ".../plugInTemp/ab12_plugin.zip".
            if (orjin.endsWith(".zip")) {
                FileUtil.copyFile(new File(orjin),new File(outPath));
            }else {
                decrypt.fileDecrypt(orjin, outPath);
            }
            String nativePkgLibPath = null;
            // Stays null when the plugin declares no native libraries.
            if (pluginEntity.isHasSo()) {
                nativePkgLibPath = NativeLibManager.getPluginNativePath(context,outPath);
            }
            File optimizedDexOutputPath = context.getDir("plugInOutDex",
                    Context.MODE_PRIVATE);
            optimizedDexOutputPath.mkdirs();
            String dexOutputDir = optimizedDexOutputPath.getAbsolutePath();
            // 获取dexclassLoader
            ClassLoader loader = new DexClassLoader(outPath, dexOutputDir,
                    nativePkgLibPath, context.getClassLoader());
            // AssetManager has no public constructor or addAssetPath, so both are reached by
            // reflection to point it at the plugin archive.
            AssetManager asset = AssetManager.class.newInstance();
            asset.getClass().getMethod("addAssetPath", String.class)
                    .invoke(asset, outPath);

            Resources resources = context.getResources();
            // Shares the host's display metrics and configuration, so plugin resources resolve for
            // the same screen and locale.
            Resources pluginResources = new Resources(asset,
                    resources.getDisplayMetrics(), resources.getConfiguration());
            pluginEnv = new PluginEnv(pluginEntity, loader, pluginResources,
                    asset);
            // The theme is built on the plugin resources but uses the host's AppTheme style id.
            Resources.Theme openTheme = pluginResources.newTheme();
            openTheme.applyStyle(R.style.AppTheme, true);
            pluginEnv.setPlugInTheme(openTheme);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BasicPlugInActivity",
                    "装载插件失败:" + pluginEntity.getPlugin_id());
            // Any failure in decrypting, reflection or loading ends here and yields null.
            pluginEnv = null;
        }
        return pluginEnv;
    }

}
