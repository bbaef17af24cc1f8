/*
 * Supplies fixed, hard-coded plugin data built in code rather than read from a server. One method
 * returns two plugin groups, and another returns a single plugin for a known id. A third copies a
 * file from one path to another and returns the destination, and the last builds a login JSON
 * object. Every call creates new objects, so callers may change what they get back.
 */
package com.xiaomi.d.aclient.ui.Task;

import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class VirtualInterface {
    /**
     * The order is fixed: the "运营数据" group holds ids 0908902, 0908903 and 0908905, then the "个人功能"
     * group holds 0908900 and 9. Each entity's groupTitle matches its group's title.
     */
    public static ArrayList<PluginGroupEntity> getDevPlugins() {
        ArrayList<PluginGroupEntity> vResult = new ArrayList<PluginGroupEntity>();
        ArrayList<PluginEntity> vPlugins = new ArrayList<PluginEntity>();
        PluginEntity plugin3 = new PluginEntity();
        plugin3.setTitle("活动数据");
        plugin3.setGroupTitle("运营数据");
        plugin3.setDesc("示例运营数据平台 活动列表");
        plugin3.setMd5("Activities_4a5d1f2a0df4586we4radaf");
        plugin3.setPlugin_id("0908902");
        plugin3.setIcon("http://203.0.113.10/dapp/images/icon-clock-white.png");
        plugin3.setPath("dAppAPlugin_Activities");
        plugin3.setRoot("com.xiaomi.d.aclient.plugin.activities.RootFragment");
        plugin3.setVersion("d13_11_11");
        vPlugins.add(plugin3);

        PluginEntity plugin4 = new PluginEntity();
        plugin4.setTitle("日报月报");
        plugin4.setGroupTitle("运营数据");
        plugin4.setDesc("示例运营数据平台 日报数据");
        plugin4.setMd5("Daily_102u0dklfnaklfladhthjwqerjk");
        plugin4.setPlugin_id("0908903");
        plugin4.setIcon("http://203.0.113.10/dapp/images/icon-calendar-white.png");
        plugin4.setPath("dAppPlugin_Daily");
        plugin4.setRoot("com.xiaomi.d.plugin.daily.RootFragment");
        plugin4.setVersion("d13_11_11");
        vPlugins.add(plugin4);

        PluginEntity plugin5 = new PluginEntity();
        plugin5.setTitle("百度指数");
        plugin5.setGroupTitle("运营数据");
        plugin5.setDesc("百度指数");
        // This md5 string is the same as the one used for id 0908904 in VirtualGetPlugin.
        plugin5.setMd5("AVDaily_102u0dklfnaklfrewqrtwerwdfaxwq");
        plugin5.setPlugin_id("0908905");
        plugin5.setIcon("http://203.0.113.10/dapp/images/icon-baidu-white.png");
        plugin5.setPath("dAppPlugin_BaiduData.apk");
        plugin5.setRoot("com.xiaomi.d.plugin.baidu.RootFragement");
        plugin5.setVersion("d13_11_11");
        vPlugins.add(plugin5);

        // The group title must equal the groupTitle set on each entity in vPlugins.
        PluginGroupEntity pluginGroup1 = new PluginGroupEntity();
        pluginGroup1.setTitle("运营数据");
        pluginGroup1.setData(vPlugins);

        ArrayList<PluginEntity> vPluginsUser = new ArrayList<PluginEntity>();
        //個人功能
        PluginEntity plugin1 = new PluginEntity();
        plugin1.setTitle("领取F码");
        plugin1.setGroupTitle("个人功能");
        plugin1.setDesc("示例员工内部领取");
        plugin1.setMd5("F_dl26541ad1f2a564d5fa00");
        plugin1.setPlugin_id("0908900");
        plugin1.setIcon("http://203.0.113.10/dapp/images/icon-setting-white.png");
        plugin1.setPath("dAppPlugin_F.apk");
        plugin1.setRoot("com.xiaomi.d.plugin.F.RootFragment");
        plugin1.setVersion("d13_11_11");
        vPluginsUser.add(plugin1);

        PluginEntity plugin2 = new PluginEntity();
        plugin2.setTitle("广告投放");
        plugin2.setGroupTitle("个人功能");
        plugin2.setDesc("广告投放");
        plugin2.setMd5("ADVertis_1234abcd1234abcd1234abcd1234abcd");
        // Unlike the other entries, this one has a one-digit id and version "0.1" instead of the
        // seven-digit ids and "d13_11_11".
        plugin2.setPlugin_id("9");
        plugin2.setIcon("https://cdn.example/images/pc/icon32/icon32-fcode.png");
        plugin2.setPath("dAppPlugin_Advertising.apk");
        plugin2.setRoot("com.xiaomi.d.plugin.advertising.RootFragment");
        plugin2.setVersion("0.1");
        vPluginsUser.add(plugin2);

        PluginGroupEntity pluginGroup2 = new PluginGroupEntity();
        pluginGroup2.setTitle("个人功能");
        pluginGroup2.setData(vPluginsUser);

        vResult.add(pluginGroup1);
        vResult.add(pluginGroup2);


        return vResult;
    }

    /**
     * Copies the file at sdPath to dexPath and returns the destination's absolute path, or null on
     * any exception. Examples are a missing source or a missing parent directory for the target.
     * An existing destination is truncated and overwritten. The plugin argument is not read here.
     */
    public static String virtualDownload(PluginEntity plugin, String sdPath, String dexPath) {
        try {
            File fileApk = new File(sdPath);
            FileInputStream ins = new FileInputStream(fileApk);
            File fileOutDex = new File(dexPath);
            FileOutputStream fOuts = new FileOutputStream(fileOutDex);
            // The file is copied in 4 KB chunks. Example: a 10000-byte file is written as 4096,
            // 4096 and 1808 bytes, and the loop ends when read returns -1.
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            while ((len = ins.read(buffer)) > 0) {
                fOuts.write(buffer, 0, len);
            }
            ins.close();
            fOuts.close();
            return fileOutDex.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns a new entity for ids 0908904, 0908903, 0908902, 0908900, 0908905, 1 and 9; any other
     * id returns null. A null id throws NullPointerException from equals. Entries 0908902,
     * 0908903, 0908905, 0908900 and 9 repeat the values in getDevPlugins, while 0908904 appears
     * only here and has no group title.
     */
    public static PluginEntity VirtualGetPlugin(String plugin_id) {
        PluginEntity plugin = null;
        if (plugin_id.equals("0908904")) {
            plugin = new PluginEntity();
            plugin.setTitle("影音日报");
            plugin.setDesc("影音数据");
            plugin.setMd5("AVDaily_102u0dklfnaklfrewqrtwerwdfaxwq");
            plugin.setPlugin_id("0908904");
            plugin.setIcon("https://cdn.example/images/pc/icon32/icon32-fcode.png");
            plugin.setPath("dAppPlugin_AVDaily.apk");
            plugin.setRoot("com.xiaomi.d.plugin.avdaily.RootFragement");
            plugin.setVersion("d13_11_11");
        } else if (plugin_id.equals("0908903")) {
            plugin = new PluginEntity();
            plugin.setTitle("日报月报");
            plugin.setGroupTitle("运营数据");
            plugin.setDesc("示例运营数据平台 日报数据");
            plugin.setMd5("Daily_102u0dklfnaklfladhthjwqerjk");
            plugin.setPlugin_id("0908903");
            plugin.setIcon("http://203.0.113.10/dapp/images/icon-calendar-white.png");
            plugin.setPath("dAppPlugin_Daily");
            plugin.setRoot("com.xiaomi.d.plugin.daily.RootFragment");
            plugin.setVersion("d13_11_11");
        } else if (plugin_id.equals("0908902")) {
            plugin = new PluginEntity();
            plugin.setTitle("活动数据");
            plugin.setGroupTitle("运营数据");
            plugin.setDesc("示例运营数据平台 活动列表");
            plugin.setMd5("Activities_4a5d1f2a0df4586we4radaf");
            plugin.setPlugin_id("0908902");
            plugin.setIcon("http://203.0.113.10/dapp/images/icon-clock-white.png");
            plugin.setPath("dAppAPlugin_Activities");
            plugin.setRoot("com.xiaomi.d.aclient.plugin.activities.RootFragment");
            plugin.setVersion("d13_11_11");
        } else if (plugin_id.equals("0908900")) {
            plugin = new PluginEntity();
            plugin.setTitle("领取F码");
            plugin.setGroupTitle("个人功能");
            plugin.setDesc("示例员工内部领取");
            plugin.setMd5("F_dl26541ad1f2a564d5fa00");
            plugin.setPlugin_id("0908900");
            plugin.setIcon("http://203.0.113.10/dapp/images/icon-setting-white.png");
            plugin.setPath("dAppPlugin_F.apk");
            plugin.setRoot("com.xiaomi.d.plugin.F.RootFragment");
            plugin.setVersion("d13_11_11");
        } else if (plugin_id.equals("0908905")) {
            plugin = new PluginEntity();
            plugin.setTitle("百度指数");
            plugin.setGroupTitle("运营数据");
            plugin.setDesc("百度指数");
            plugin.setMd5("AVDaily_102u0dklfnaklfrewqrtwerwdfaxwq");
            plugin.setPlugin_id("0908905");
            plugin.setIcon("http://203.0.113.10/dapp/images/icon-baidu-white.png");
            plugin.setPath("dAppPlugin_BaiduData.apk");
            plugin.setRoot("com.xiaomi.d.plugin.baidu.RootFragement");
            plugin.setVersion("d13_11_11");
        } else if (plugin_id.equals("1")) {
            // Id "1" fills a different set of fields from the others. It has no md5, icon,
            // description or group, but it does set p_version and right, and its path is "2".
            plugin = new PluginEntity();
            plugin.setTitle("运营数据");
            plugin.setRoot("com.xiaomi.d.aclient.plugin.activities.RootFragment");
            plugin.setP_version("1.0a");
            plugin.setVersion("0.1");
            plugin.setPlugin_id("1");
            plugin.setPath("2");
            plugin.setRight("stat-sale");
        } else if (plugin_id.equals("9")) {
            plugin = new PluginEntity();
            plugin.setTitle("广告投放");
            plugin.setGroupTitle("个人功能");
            plugin.setDesc("广告投放");
            plugin.setMd5("ADVertis_1234abcd1234abcd1234abcd1234abcd");
            plugin.setPlugin_id("9");
            plugin.setIcon("https://cdn.example/images/pc/icon32/icon32-fcode.png");
            plugin.setPath("dAppPlugin_Advertising.apk");
            plugin.setRoot("com.xiaomi.d.plugin.advertising.RootFragment");
            plugin.setVersion("0.1");
        }
        return plugin;
    }

    /**
     * Builds a login JSON with the given username and a fixed user_id and display_name. Any
     * exception is swallowed, so the object may come back partly filled.
     */
    public static JSONObject getLogin(String userName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("user_id", "000000");
            jsonObject.put("display_name", "开发测试");
            // org.json's put with a null value removes the key, so the result has no "plugin"
            // entry. For the same reason, a null userName leaves out "username".
            jsonObject.put("plugin", null);
        } catch (Exception e) {

        }
        return jsonObject;
    }
}
