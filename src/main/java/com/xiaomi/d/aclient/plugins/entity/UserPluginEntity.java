/*
 * Extends UserEntity with a mobile string, a default_plugin string and a list of
 * PluginGroupEntity. The fields are public and are also reachable through the getters and setters.
 */
package com.xiaomi.d.aclient.plugins.entity;

import com.xiaomi.d.aclient.lib.model.UserEntity;

import java.util.ArrayList;

public class UserPluginEntity extends UserEntity {

    public String mobile;
    public String default_plugin;
    public ArrayList<PluginGroupEntity> plugin;
    public ArrayList<PluginGroupEntity> getPlugin() {
        return plugin;
    }
    public void setPlugin(ArrayList<PluginGroupEntity> plugin) {
        this.plugin = plugin;
    }
    public String getDefault_plugin() {
        return default_plugin;
    }
    public void setDefault_plugin(String default_plugin) {
        this.default_plugin = default_plugin;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
