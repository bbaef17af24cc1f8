/*
 * Keeps the given Context and declares three native string methods; installRunTimeDigital forwards
 * its key to the native encodeDegitalSigned, and getMIUIImeis returns a new, empty list on every
 * call.
 */
package com.xiaomi.d.aclient.plugin.utils;

import android.content.Context;

import java.util.ArrayList;

public class DigitalSigUtils {
    public Context mContext;
	public DigitalSigUtils(Context context){
        mContext = context;
    }

    public String installRunTimeDigital(String key){
        return encodeDegitalSigned(key);
    }

    public native String getDegitalSigned();
    public native String encodeDegitalSigned(String key);
    public native String getHost();

    public ArrayList<String> getMIUIImeis() {
        ArrayList<String> imei = new ArrayList<String>();
        return imei;
    }
}
