/*
 * Keeps the app's plugins in step with a server and with local storage. It can read a bundled
 * plugin list from an XML asset, compare local and server entries, download plugin files into
 * private app folders, and keep one local database record per plugin id. The public syncPlugin
 * posts the plugin id and device id. On success code 2303 it checks the required app version, and
 * then the private overload either reports the cached copy or downloads a new file. Each sync
 * outcome reaches the caller only as a Message whose what field is one of the status constants,
 * sent through the caller's Handler.
 */
package com.xiaomi.d.aclient.plugin.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.entity.PluginEntity;
import com.xiaomi.d.aclient.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.FloderUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginUtils {

    /**
     * Status values sent as Message.what to the Handler given to syncPlugin. The receiver switches
     * on these exact numbers, so changing one means changing its handler as well.
     */
    public static final int _syncStatus_UpdateParent = 99;// 插件要求的应用版本与当前应用不符
    public static final int _SyncStatus_failed = 200;// 同步插件失败
    public static final int _SyncStatus_synced = 100;// 已同步完插件
    public static final int _SyncStatus_new = 101;// 已下载新插件
    public static final int _SyncStatus_Empty = 201;// 缺少插件
    public static final int _SyncStatus_Relogin = 202;// 需要重新登录
    public static final int _SyncStatus_netfailed = 300;// 网络错误
    /**
     * Used for asset access, private getDir folders and the NativePluginDBUtils singleton.
     */
    private Context mContext;

    public PluginUtils(Context context) {
        mContext = context;
    }

    /**
     * 从xml解析插件列表
     *
     * @return
     */
    public ArrayList<PluginEntity> parsePluginXML() {
        // Relative path inside the APK's assets folder, not on the file system.
        String pluginXML = "Config/plugins.xml";
        ArrayList<PluginEntity> vResult = new ArrayList<PluginEntity>();
        try {
            InputStream inStream = mContext.getAssets().open(pluginXML);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = null;
            try {
                // The stream is closed in finally, so a parse error still releases it before the
                // outer catch runs.
                document = builder.parse(inStream);
            } finally {
                inStream.close();
            }
            Element rootElement = document.getDocumentElement();
            // getElementsByTagName searches all descendants, so plugin elements at any depth are
            // read, in document order.
            NodeList items = rootElement.getElementsByTagName("plugin");
            for (int i = 0; i < items.getLength(); i++) {
                PluginEntity plugItem = new PluginEntity();
                Element rootNode = (Element) items.item(i);
                // DOM getAttribute returns an empty string for a missing attribute, so these
                // fields are never null when they come from here.
                plugItem.setPlugin_id(rootNode.getAttribute("plugin_id"));
                plugItem.setDesc(rootNode.getAttribute("desc"));
                plugItem.setIcon(rootNode.getAttribute("icon"));
                plugItem.setMd5(rootNode.getAttribute("md5"));
                plugItem.setPath(rootNode.getAttribute("path"));
                plugItem.setGroupTitle(rootNode.getAttribute("groupTitle"));
                plugItem.setTitle(rootNode.getAttribute("title"));
                plugItem.setVersion(rootNode.getAttribute("version"));
                plugItem.setP_version(rootNode.getAttribute("p_version"));
                plugItem.setRoot(rootNode.getAttribute("root"));
                plugItem.setRight(rootNode.getAttribute("right"));
                vResult.add(plugItem);
            }
        } catch (Exception e) {
        }
        return vResult;
    }

    /**
     * Copies the asset at pluginPath to the absolute file dexPluginPath in 4 KB chunks,
     * overwriting any existing file. Returns true only when the copy and both closes finish; an
     * IOException prints and returns false.
     */
    public boolean copyFromAssetToPath(String pluginPath, String dexPluginPath) {
        try {
            InputStream fileAsset = mContext.getAssets().open(pluginPath);
            FileOutputStream fos = new FileOutputStream(new File(dexPluginPath));
            byte[] buffer = new byte[4096];
            int len = 0;
            // read returns -1 at end of stream, so the loop stops there.
            while ((len = fileAsset.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fileAsset.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 比较插件版本信息
     *
     * @param pluginLocal 本地插件
     * @param pluginNet   网络插件
     * @return 同步状态
     */
    public PluginEntity.SyncStatus getSyncStatus(PluginEntity pluginLocal, PluginEntity pluginNet) {
        // A missing local record counts as absent, and so does a record whose status is
        // _status_null. Otherwise versions are compared as strings for equality only, so "1.2"
        // against "1.2.0" gives _status_new, and so does a lower server version.
        if (pluginLocal == null && pluginNet != null) {
            return PluginEntity.SyncStatus._status_null;
        }
        if (pluginLocal.getStatus() == PluginEntity.SyncStatus._status_null) {
            return PluginEntity.SyncStatus._status_null;
        }
        if (!(pluginLocal.getVersion().equals(pluginNet.getVersion()))) {// 版本比较
            return PluginEntity.SyncStatus._status_new;
        }
        return PluginEntity.SyncStatus._status_Syncted;
    }

    /**
     * Removes the database row for the plugin id and the two files named from its md5. For md5
     * "ab12" these are plugIn/ab12 and plugInOutDex/ab12_plugin.zip. The exists checks make a
     * missing file a no-op.
     */
    public void deletePlugins(PluginEntity delItem) {
        // 更新数据库缓存
        NativePluginDBUtils.getInstance(mContext).delInfo(delItem.getPlugin_id());
        // 删除文件在指定文件夹
        File dexPath = mContext.getDir("plugIn", Context.MODE_PRIVATE);
        File filePlugin = new File(dexPath, delItem.getMd5());
        if (filePlugin.exists()) {
            filePlugin.delete();
        }
        File dexPathTemp = mContext.getDir("plugInOutDex", Context.MODE_PRIVATE);
        String jarDecryptPat = dexPathTemp.getAbsolutePath() + "/" + delItem.getMd5() + "_plugin.zip";
        File filePluginTemp = new File(jarDecryptPat);
        if (filePluginTemp.exists()) {
            filePluginTemp.delete();
        }

    }

    /**
     * Clears every database record and all three plugin folders. Android's getDir creates a folder
     * if it is absent, so each path passed on exists.
     */
    public void deleteAllPlugins() {
        // 更新数据库缓存
        NativePluginDBUtils.getInstance(mContext).delAllInfos();
        // 删除文件在指定文件夹
        File jarPath = mContext.getDir("plugInTemp", Context.MODE_PRIVATE);
        FloderUtils.deleteFloder(jarPath);
        File dexPath = mContext.getDir("plugIn", Context.MODE_PRIVATE);
        FloderUtils.deleteFloder(dexPath);
        File dexPathTemp = mContext.getDir("plugInOutDex", Context.MODE_PRIVATE);
        FloderUtils.deleteFloder(dexPathTemp);
    }

    /**
     * Like deleteAllPlugins, but keeps the database and the plugIn folder of downloaded files,
     * removing only the plugInTemp and plugInOutDex contents.
     */
    public void deletePluginTempEnv() {
        // 删除文件在指定文件夹
        File jarPath = mContext.getDir("plugInTemp", Context.MODE_PRIVATE);
        FloderUtils.deleteFloder(jarPath);
        File dexPathTemp = mContext.getDir("plugInOutDex", Context.MODE_PRIVATE);
        FloderUtils.deleteFloder(dexPathTemp);
    }

    /**
     * Stores the entity as JSON under its plugin id and ignores null. It uses the context passed
     * in rather than mContext.
     */
    public void updateNativeDB(Context context, PluginEntity newPlugin) {
        if (newPlugin != null) {
            String pluginInfo = JSONUtil.format(newPlugin);
            // 更新数据库缓存
            NativePluginDBUtils.getInstance(context).addUpdateInfo(newPlugin.getPlugin_id(), pluginInfo);
        }
    }

    /**
     * Flattens the groups' data lists in group order; a null group list yields an empty list.
     */
    public static ArrayList<PluginEntity> getAllPlugins(ArrayList<PluginGroupEntity> plugins) {
        ArrayList<PluginEntity> vPlugins = new ArrayList<>();
        if (plugins != null) {
            for (int i = 0; i < plugins.size(); i++) {
                vPlugins.addAll(plugins.get(i).getData());
            }
        }
        return vPlugins;
    }

    public PluginEntity getNativePlugins(String plugin_id) {
        // Queries a single id. The result is null when the database has no row or returns no map.
        HashMap<String, PluginEntity> nativePlugins = NativePluginDBUtils.getInstance(mContext).getInfos(new String[]{plugin_id});
        return nativePlugins != null ? nativePlugins.get(plugin_id) : null;
    }

    /**
     * 同步单独而插件
     */
    public void syncPlugin(final PluginEntity curPlugin, final String imei, final Handler handler, final int nAppVersion) {

        // A null plugin is reported as failed at once, with no request and a null msg.obj.
        if (curPlugin == null) {
            Message msg = new Message();
            msg.obj = curPlugin;
            msg.what = _SyncStatus_failed;
            handler.sendMessage(msg);
        } else {
            // Request body is a JSON object with only imei and plugin_id.
            HashMap<String, String> vParams = new HashMap<String, String>();
            vParams.put("imei", imei);
            vParams.put("plugin_id", curPlugin.getPlugin_id());
            RequestQueueManager.getInstance().postJsonRequest(this,
                    GlobalUrl.getPluginInfo(), new JSONObject(vParams),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response code alone picks the outcome; only 2303 goes on towards
                            // a download.
                            PluginResponItem result = JSONUtil.parse(response.toString(), PluginResponItem.class);
                            switch (result.getCode()) {
                                case 2303:
                                    PluginEntity netPlugin = result.getExt();
                                    // When the app-version check fails, the sync stops here and
                                    // sends _syncStatus_UpdateParent with no obj.
                                    if (!checkParentSync(curPlugin, netPlugin, nAppVersion)) {
                                        Message msgUpdateApp = new Message();
                                        msgUpdateApp.what = _syncStatus_UpdateParent;
                                        handler.sendMessage(msgUpdateApp);
                                        return;
                                    }
                                    // Continues with the server's entity through the private
                                    // overload, which differs by argument order (entity, handler,
                                    // imei).
                                    syncPlugin(netPlugin, handler, imei);
                                    break;
                                case 1011:
                                    Message msgRelogin = new Message();
                                    msgRelogin.obj = result.getMsg();
                                    msgRelogin.what = _SyncStatus_Relogin;
                                    handler.sendMessage(msgRelogin);
                                    break;
                                // Sends curPlugin back so the receiver can remove its local copy;
                                // ActivityPlugin uninstalls it.
                                case 1323:
                                    Message msg = new Message();
                                    msg.obj = curPlugin;
                                    msg.what = _SyncStatus_Empty;
                                    handler.sendMessage(msg);
                                    break;
                                default:
                                    // Any other code is a failure carrying the server's msg text
                                    // as obj.
                                    Message msgFailed = new Message();
                                    msgFailed.obj = result.getMsg();
                                    msgFailed.what = _SyncStatus_failed;
                                    handler.sendMessage(msgFailed);
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors map to _SyncStatus_netfailed with a fixed message string.
                    Message msgFailed = new Message();
                    msgFailed.obj = "网络不给力";
                    msgFailed.what = _SyncStatus_netfailed;
                    handler.sendMessage(msgFailed);
                }
            });
        }
    }

    /**
     * Compares p_version from the local database record, or from curPlugin when none is stored,
     * with the server's. It returns false when the strings differ or the server value exceeds
     * nAppVersion. Example: local "12", server "12", app 15 gives true; server "16" gives false.
     */
    private boolean checkParentSync(PluginEntity curPlugin, PluginEntity netPlugin, int nAppVersion) {
        PluginEntity pluginNative = getNativePlugins(netPlugin.getPlugin_id());
        pluginNative = pluginNative == null ? curPlugin : pluginNative;
        if (pluginNative != null && netPlugin != null) {
            String nativeAppCode = pluginNative.getP_version();
            String netAppCode = netPlugin.getP_version();
            // parseInt needs p_version to be a decimal integer string.
            int nNetAppCode = Integer.parseInt(netAppCode);
            if (!nativeAppCode.equals(netAppCode) || nNetAppCode > nAppVersion) {//插件要求的应用版本与本地不一致，或高于当前应用版本
                return false;
            }
        }
        return true;
    }

    private void syncPlugin(final PluginEntity netPlugin, final Handler handler, final String imei) {

        final PluginEntity pluginNative = getNativePlugins(netPlugin.getPlugin_id());

        // Anything other than _status_Syncted, meaning no usable local record or a different
        // version, leads to a download.
        final PluginEntity.SyncStatus status = getSyncStatus(pluginNative, netPlugin);
        if (status != PluginEntity.SyncStatus._status_Syncted) {
            File dexPath = mContext.getDir("plugIn", Context.MODE_PRIVATE);
            dexPath.mkdirs();
            // The file name is the md5. For md5 "ab12" and a path containing ".apk" the target is
            // plugIn/ab12.zip; otherwise it is plugIn/ab12.
            String dexPluginPath = dexPath.getAbsolutePath() + "/" + netPlugin.getMd5();
            if (netPlugin.getPath().contains(".apk")) {//nativePlugin缺失，Native和网络版本不一致更新,下载插件到对应目录
                dexPluginPath += ".zip";
            }
            String apkUrlPath = netPlugin.getPath();
            HashMap<String, String> vParams = new HashMap<String, String>();
            vParams.put("imei", imei);
            RequestQueueManager.getInstance().downLoadFile(this, apkUrlPath, vParams, dexPluginPath, null, new Response.Listener<File>() {
                @Override
                public void onResponse(File response) {
                    // The entity's path is replaced by the local absolute path and marked synced,
                    // so the entity sent on, and later stored, points at the downloaded file.
                    netPlugin.setPath(response.getAbsolutePath());
                    netPlugin.setStatus(PluginEntity.SyncStatus._status_Syncted);

                    Message msg = new Message();
                    msg.what = _SyncStatus_new;
                    Bundle bundle = new Bundle();
                    // Both the earlier local record, possibly null, and the new entity travel in
                    // the Bundle, so the receiver can decide whether to remove old files.
                    bundle.putSerializable("nativePlugin", pluginNative);
                    bundle.putSerializable("newPlugin", netPlugin);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message msgFailed = new Message();
                    msgFailed.obj = AppErrorUtils.getErrorDesc(error);
                    msgFailed.what = _SyncStatus_netfailed;
                    handler.sendMessage(msgFailed);
                }
            });
        } else {
            // Versions match, so the stored local record is reported as obj and nothing is
            // downloaded.
            Message msg = new Message();
            msg.obj = pluginNative;
            msg.what = _SyncStatus_synced;
            handler.sendMessage(msg);

        }
    }

    /**
     * Target type for JSONUtil.parse of the plugin info response. code selects the branch in
     * onResponse, msg carries server text, and ext carries the plugin entity.
     */
    public static class PluginResponItem {
        int code;
        String msg;
        PluginEntity ext;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public PluginEntity getExt() {
            return ext;
        }

        public void setExt(PluginEntity ext) {
            this.ext = ext;
        }
    }

}
