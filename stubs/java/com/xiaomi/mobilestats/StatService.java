/*
 * Stand-in for the mobilestats analytics SDK's StatService (not served by any registry): it logs
 * the page views it is told of and how long each lasted.
 */
package com.xiaomi.mobilestats;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class StatService {
    private static final HashMap<String, Long> sStarts = new HashMap<String, Long>();

    public static void onPageStart(Context context, Object page, String pageId) {
        sStarts.put(pageId, System.currentTimeMillis());
    }

    public static void onPageEnd(Context context, Object page, String pageId) {
        Long start = sStarts.remove(pageId);
        if (start != null) {
            Log.d("StatService", pageId + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
