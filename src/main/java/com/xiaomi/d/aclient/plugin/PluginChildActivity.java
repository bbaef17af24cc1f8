/*
 * Runs a plugin activity by installing the current plugin item straight after the base class
 * finishes its creation.
 */
package com.xiaomi.d.aclient.plugin;

import android.os.Bundle;

public class PluginChildActivity extends BasePluginActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installPlugin(curPluginItem);
    }
}
