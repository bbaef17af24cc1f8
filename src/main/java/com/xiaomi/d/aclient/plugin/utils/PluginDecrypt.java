/*
 * Declares a native fileDecrypt that takes a source and a target path, plus an empty static test.
 */
package com.xiaomi.d.aclient.plugin.utils;

public class PluginDecrypt {
    public static void test(){
    }
    public native boolean fileDecrypt(String fromFile, String toFiles);
}
