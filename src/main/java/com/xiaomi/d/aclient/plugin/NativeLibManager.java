package com.xiaomi.d.aclient.plugin;

import android.content.Context;
import android.os.Build;

import com.xiaomi.d.aclient.lib.utils.FileUtil;
import com.xiaomi.d.aclient.lib.utils.StringUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a plugin's native libraries (lib/<abi>/*.so in its package) for its class loader.
 */
public class NativeLibManager {

	/**
	 * Unpacks the .so files of the device's first supported ABI that the plugin has into
	 * pluginLib/<md5 of the plugin path>, and returns that folder; null when it has none.
	 */
	public static String getPluginNativePath(Context context, String pluginPath) {
		File out = new File(context.getDir("pluginLib", Context.MODE_PRIVATE), StringUtils.md5(pluginPath));
		try {
			ZipFile zip = new ZipFile(pluginPath);
			try {
				for (String abi : Build.SUPPORTED_ABIS) {
					String prefix = "lib/" + abi + "/";
					boolean found = false;
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						String name = entry.getName();
						if (name.startsWith(prefix) && name.endsWith(".so") && name.indexOf('/', prefix.length()) < 0) {
							out.mkdirs();
							FileUtil.copy(zip.getInputStream(entry), new File(out, name.substring(prefix.length())));
							found = true;
						}
					}
					if (found) {
						return out.getAbsolutePath();
					}
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
