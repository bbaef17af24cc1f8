/*
 * Builds a crash report from a throwable and the thread it hit, and can append that report to a
 * file. produce writes the report twice: to an in-memory PrintStream, and to the static crashInfor
 * string, which holds device info, thread name and id, the message and one stack frame per line.
 * writeToFile and getCrashInfor read only that static string, so produce must run first, and each
 * later produce call replaces the report for every instance.
 */
package com.xiaomi.d.aclient.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xiaomi.d.aclient.MainApplication;
import com.xiaomi.d.aclient.global.DConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashInforMationDetail {
    /**
     * Shared by all instances; null until produce has run once.
     */
    private static String crashInfor;

    private CrashInforMationDetail() {
    }

    public static CrashInforMationDetail produce(Throwable ex, Thread thread) {
        // 错误信息
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(ostr);
        ps.append("crahtime:" + System.currentTimeMillis()).append("\n");
        ps.append(getSysytemInfor());
        ps.append("theadName:" + thread.getName() + "\n").append("threadID:" + thread.getId() + "\n");
        // The message is followed by no newline, so the first frame joins it directly: message
        // "boom" and frame "a.B.c(B.java:5)" give "ErrorInformation:boома.B.c(B.java:5)". A null
        // message is written as "null". getSysytemInfor runs a second time here, so the device
        // info is gathered twice.
        crashInfor = getSysytemInfor() + "threadName:" + thread.getName() + "\n" + "threadID:" + thread.getId()
                + "\n" + "ErrorInformation:" + ex.getMessage();

        ps.append(ex.getMessage()).append("\n");
        StackTraceElement[] stackTrace = ex.getStackTrace();
        try {
            // Only the throwable's own frames reach crashInfor; causes reach only the stream,
            // through printStackTrace.
            for (int i = 0; i < stackTrace.length; i++) {
                StackTraceElement stackTraceElement = stackTrace[i];
                String exceptionMsg = stackTraceElement.toString();

                ps.append(exceptionMsg + "\n");
                crashInfor = crashInfor + exceptionMsg + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.printStackTrace(ps);
        // The returned object holds no state of its own; its methods read the static crashInfor.
        return new CrashInforMationDetail();
    }

    public void writeToFile(File file) {
        PrintWriter pw = null;
        try {
            // Append mode, so each report is added after the earlier ones in the same file. A
            // missing directory throws FileNotFoundException, an IOException, which is caught
            // below.
            pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file, true)));
            pw.println(crashInfor);
            pw.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * @return (String)
     * @Description: 获取本机信息
     */
    public static String getSysytemInfor() {
        // LinkedHashMap keeps insertion order, so toString yields "{versionName=...,
        // versionCode=..., USER_ID=..., SDK_INT=...}" in exactly this order.
        Map<String, String> extraMap = new LinkedHashMap<>();
        try {
            PackageManager pm = MainApplication.instance.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(MainApplication.instance.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                // From Android P the long version code also carries the major version; older
                // releases only have the int field.
                String versionCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode) + "";
                extraMap.put("versionName", versionName);
                extraMap.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            // If reading the preference throws, USER_ID is simply left out of the map.
            String localUserName = DConfig.Preference.getStringPref(MainApplication.instance, "User_Info", "");
            extraMap.put("USER_ID", localUserName);
        } catch (Exception e) {
        }

        extraMap.put("SDK_INT", "" + Build.VERSION.SDK_INT);
        extraMap.put("VERSION_RELEASE", Build.VERSION.RELEASE);
        extraMap.put("BOARD", Build.BOARD);
        extraMap.put("BOOTLOADER", Build.BOOTLOADER);
        extraMap.put("BRAND", Build.BRAND);
        extraMap.put("DEVICE", Build.DEVICE);
        extraMap.put("DISPLAY", Build.DISPLAY);
        extraMap.put("RADIOVERSION", Build.getRadioVersion());
        extraMap.put("FINGERPRINT", Build.FINGERPRINT);
        extraMap.put("HARDWARE", Build.HARDWARE);
        extraMap.put("HOST", Build.HOST);
        extraMap.put("ID", Build.ID);
        extraMap.put("MANUFACTURER", Build.MANUFACTURER);
        // From API 26 getSerial needs the phone state permission; without it the report says
        // unknown.
        try {
            extraMap.put("SERIAL", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (SecurityException e) {
            extraMap.put("SERIAL", Build.UNKNOWN);
        }
        extraMap.put("PRODUCT", Build.PRODUCT);
        extraMap.put("MODEL", Build.MODEL);
        extraMap.put("TIME", "" + Build.TIME);
        extraMap.put("USER", Build.USER);

        // Build fields that are null print as "null" in the map's text.
        return extraMap.toString();
    }

    public String getCrashInfor() {
        return crashInfor;
    }
}
