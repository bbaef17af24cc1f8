/*
 * Debug logging helpers switched by one static flag set through setLog. printLog goes to standard
 * output or logcat when the flag is on. writeLog also needs DConfig.DEBUG, and writes under the
 * context's SD card path in dapp/Log after creating that folder.
 */
package com.xiaomi.d.aclient.lib.utils;

import android.util.Log;

import com.xiaomi.d.aclient.app.AppContext;
import com.xiaomi.d.aclient.global.DConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LogUtils {

	/**
	 * Off by default, so nothing is printed or written until setLog(true).
	 */
	private static boolean bLogwrite = false;

	public static void setLog(boolean bLog) {
		bLogwrite = bLog;
	}

	public static void printLog(String log) {
		if (bLogwrite) {
			System.out.println(log);
		}

	}

	public static void printLog(String TAG, String log) {
		if (bLogwrite) {
			Log.d(TAG, log);
		}

	}

	/**
	 * Each call writes a new file named by the current milliseconds; the stream truncates, so two
	 * calls in the same millisecond keep only the later text.
	 */
	public static void writeLog(AppContext context, String log) {
		if (DConfig.DEBUG && bLogwrite) {
			String logPath = context.getSDCardPath()  
					+ "/dapp/Log/";
			FloderUtils.checkOrCreateFolder(logPath);
			// 用毫秒数命名文件名
			String logName = System.currentTimeMillis() + ".log";
			try {
				File myFile = new File(logPath, logName);

				FileOutputStream fileOut = new FileOutputStream(myFile);
				try {
					fileOut.write(log.getBytes());
					fileOut.flush();
				} finally {
					fileOut.close();
				}

			} catch (FileNotFoundException e) {
				// Failures are only printed; the caller gets no signal.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends to the named file, ending each entry with CRLF and four spaces.
	 */
	public static void writeLog(AppContext context, String logName, String log) {
		if (DConfig.DEBUG && bLogwrite) {
			String logPath = context.getSDCardPath()  
					+ "/dapp/Log/";
			FloderUtils.checkOrCreateFolder(logPath);
			try {
				// 以追加方式写入
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(new File(
								logPath, logName), true)));
				try {
					bw.write(log + "\r\n    ");
				} finally {
					// 将缓冲对文件的输出
					bw.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
