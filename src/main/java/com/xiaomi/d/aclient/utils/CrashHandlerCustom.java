package com.xiaomi.d.aclient.utils;

import android.content.Context;

import java.io.File;

/**
 * Records every uncaught exception: the report CrashInforMationDetail builds is appended to
 * crash.log in the app's files folder and sent with the usage log, then the exception goes on to
 * the handler that was there before.
 */
public class CrashHandlerCustom implements Thread.UncaughtExceptionHandler {
	private static CrashHandlerCustom instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandlerCustom() {
	}

	public static synchronized CrashHandlerCustom getInstance() {
		if (instance == null) {
			instance = new CrashHandlerCustom();
		}
		return instance;
	}

	public void initCrashHandler(Context context) {
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous != this) {
			mDefaultHandler = previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** The file crash reports are appended to. */
	public File getCrashFile() {
		return new File(mContext.getFilesDir(), "crash.log");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			CrashInforMationDetail detail = CrashInforMationDetail.produce(ex, thread);
			detail.writeToFile(getCrashFile());
			StatUtils.updateCrash(detail.getCrashInfor());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
