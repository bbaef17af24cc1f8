/*
 * Manages app plugins: it reads the bundled plugin list from an XML asset, copies asset files to
 * disk, decides whether a local plugin record matches the server's, downloads newer plugin files
 * into the private "plugIn" directory, and removes plugin files and database records. A sync
 * starts at the public syncPlugin, which posts imei and plugin_id to the server. On code 2303 it
 * checks the required parent app version, then the private syncPlugin compares the server entity
 * with the stored record and downloads the file if needed. Every outcome reaches the caller's
 * Handler as a Message whose what is one of the _SyncStatus constants, and all work goes through
 * the shared mContext.
 */
package com.xiaomi.d.aclient.plugins.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.FloderUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.lib.utils.RequestQueueManager;
import com.xiaomi.d.aclient.plugins.PluginSetting;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity.SyncStatus;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginUtils {
	/**
	 * Message.what values sent to the sync Handler: 100 means already synced with the local record
	 * in obj; 101 means download done with a Bundle holding nativePlugin and newPlugin; 200 is
	 * failure, 201 an empty reply, 202 relogin with the server message in obj, 300 a network
	 * failure, and 99 means the host app must be updated first.
	 */
	public static final int	 _SyncStatus_synced = 100;
	public static final int	 _SyncStatus_new = 101;
	public static final int  _SyncStatus_failed = 200;
	public static final int	 _SyncStatus_Empty = 201;
	public static final int	 _SyncStatus_Relogin = 202;
	public static final int  _SyncStatus_netfailed = 300;
	public static final int  _syncStatus_UpdateParent = 99; //更新父软件
	
	private Context mContext = null;
	
	public PluginUtils(Context context) {
		mContext = context;
	}
	
	//解析XML文件，获取组件列表
		public ArrayList<PluginEntity> parsePluginXML() {
			String pluginXML = "Config/plugins.xml";
			ArrayList<PluginEntity> vResult = new ArrayList<PluginEntity>();
			// Any exception is swallowed, so a missing or malformed asset yields an empty list
			// rather than an error.
			try {
				InputStream inStream = mContext.getAssets().open(pluginXML);
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		        DocumentBuilder builder;
				builder = factory.newDocumentBuilder();
				Document document;
				// The inner finally closes the asset stream even when parsing throws.
				try {
					document = builder.parse(inStream);
				} finally {
					inStream.close();
				}
		        Element data = document.getDocumentElement();  
		        // getElementsByTagName matches "plugin" elements at any depth, in document order,
		        // not only direct children.
		        NodeList items = data.getElementsByTagName("plugin");
		        for (int i = 0; i < items.getLength(); i++) {
		            PluginEntity plugItem = new PluginEntity();  
		            Element rootNode = (Element)items.item(i);
		            // getAttribute returns "" for an absent attribute, so these fields are never
		            // null here; hasSo and display are false unless the attribute reads "true",
		            // ignoring case.
		            plugItem.setPlugin_id(rootNode.getAttribute("plugin_id"));
		            plugItem.setDesc(rootNode.getAttribute("desc"));
		            plugItem.setIcon(rootNode.getAttribute("icon"));
		            plugItem.setMd5(rootNode.getAttribute("md5"));
		            plugItem.setPath(rootNode.getAttribute("path"));
		            plugItem.setGroupTitle(rootNode.getAttribute("groupTitle"));
		            plugItem.setTitle(rootNode.getAttribute("title"));
		            plugItem.setVersion(rootNode.getAttribute("version"));
		            plugItem.setP_version(rootNode.getAttribute("p_version"));
		            plugItem.setRoot(rootNode.getAttribute("root"));
		            plugItem.setRight(rootNode.getAttribute("right"));
		            plugItem.setHasSo(Boolean.parseBoolean(rootNode.getAttribute("hasSo")));
		            plugItem.setDisplay(Boolean.parseBoolean(rootNode.getAttribute("display")));
		            plugItem.setPluginType(rootNode.getAttribute("pluginType"));
		            vResult.add(plugItem);
		        }
		        
			} catch (Exception e) {
				
			}
			return vResult;
		}
		
		/**
		 * Overwrites the target file and returns true only after the whole asset has been copied
		 * and both streams are closed; any IOException yields false.
		 */
		public boolean copyFromAssetToPath(String pluginPath, String dexPluginPath) {
			boolean bResult = false;
			try {
				InputStream filePlugin = mContext.getAssets().open(pluginPath);
				File dexPath = new File(dexPluginPath);
				FileOutputStream fos = new FileOutputStream(dexPath);
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = filePlugin.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				filePlugin.close();
				fos.close();
				bResult = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
				
			return bResult;
		}
		
		/**
		 * Expects pluginNet to be non-null. A missing local record or one marked _status_null
		 * gives _status_null; otherwise versions compare as exact strings, so "1.2" vs "1.3" gives
		 * _status_new and "1.0" vs "1.00" also counts as different.
		 */
		public SyncStatus getSyncStatus(PluginEntity pluginLocal, PluginEntity pluginNet) {
			if (pluginLocal == null && pluginNet != null) {
				return SyncStatus._status_null;
			}
			else if (pluginLocal.getStatus() == SyncStatus._status_null) {
				return  SyncStatus._status_null;
			}
			else {
				String strVersionLocal = pluginLocal.getVersion();
				String strVersionNet = pluginNet.getVersion();
				if (!strVersionLocal.equals(strVersionNet)) {
					return SyncStatus._status_new;
				}
				else {
					return SyncStatus._status_Syncted;
				}
			}
		}
		
		/**
		 * Removes the database record first, then the downloaded file plugIn/<md5>, and finally
		 * the temporary copy plugInTemp/<md5>_plugin.zip.
		 */
		public void deletePlugins(PluginEntity delItem) {
			NativePluginDBUtils.getInstance(mContext).delInfo(delItem.getPlugin_id());
			
			File dexPath = mContext.getDir("plugIn", Context.MODE_PRIVATE);
			String jarDecryptPat = dexPath.getAbsolutePath() + "/" + delItem.getMd5();
			// an .apk plugin is stored as <md5>.zip
			if (delItem.getPath() != null && (delItem.getPath().contains(".apk") || delItem.getPath().endsWith(".zip"))) {
				jarDecryptPat += ".zip";
			}
			File filePlugin = new File(jarDecryptPat);
			// A file whose md5 would resolve outside the directory, for example one containing
			// "../", is left untouched.
			if(isInsideDir(dexPath, filePlugin) && filePlugin.exists())
	    	{
				boolean bResult = filePlugin.delete();
				LogUtils.printLog("=========", "卸载插件结果：" + bResult);
	    	}
			
			// PluginEnvFactory writes the decrypted copy to plugInTemp
			File dexPathTemp = mContext.getDir("plugInTemp", Context.MODE_PRIVATE);
			jarDecryptPat = dexPathTemp.getAbsolutePath() + "/" + delItem.getMd5() + "_plugin.zip";
			filePlugin = new File(jarDecryptPat);
			if(isInsideDir(dexPathTemp, filePlugin) && filePlugin.exists())
	    	{
				boolean bResult = filePlugin.delete();
				Log.d("=========", "卸载插件结果Temp：" + bResult);
	    	}
		}
		
		/**
		 * Compares canonical paths with a separator appended, so "/x/plugInTemp/a" is not taken as
		 * inside "/x/plugIn" and the directory itself does not count; a canonicalization error
		 * returns false.
		 */
		private static boolean isInsideDir(File dir, File file) {
			try {
				String base = dir.getCanonicalPath();
				String target = file.getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
		
		/**
		 * Clears every stored record and all three private plugin directories.
		 */
		public void deleteAllPlugins() {
			NativePluginDBUtils.getInstance(mContext).delAllInfos();
			
			File jarPath = mContext.getDir("plugInTemp", Context.MODE_PRIVATE);
			FloderUtils.deleteFloder(jarPath);
			
			File dexPath = mContext.getDir("plugIn", Context.MODE_PRIVATE);
			FloderUtils.deleteFloder(dexPath);
			
			File dexPathTemp = mContext.getDir("plugInOutDex", Context.MODE_PRIVATE);
			FloderUtils.deleteFloder(dexPathTemp);
		}
		
		/**
		 * Unlike deleteAllPlugins, keeps the downloaded files in plugIn and the database records,
		 * and clears only the temp and output directories.
		 */
		public void deletePluginTempEnv() {
			File jarPath = mContext.getDir("plugInTemp", Context.MODE_PRIVATE);
			FloderUtils.deleteFloder(jarPath);
			
			File dexPathTemp = mContext.getDir("plugInOutDex", Context.MODE_PRIVATE);
			FloderUtils.deleteFloder(dexPathTemp);
		}
		
		/**
		 * Stores the entity as JSON keyed by its plugin_id through the given context rather than
		 * mContext; a null entity is ignored.
		 */
		public void updateNativeDB(Context context, PluginEntity newPlugin) {		
			if (newPlugin != null) {
				String pluginInfo = JSONUtil.format(newPlugin);
				NativePluginDBUtils.getInstance(context).addUpdateInfo(newPlugin.getPlugin_id(), pluginInfo);
			}
		}
		
		/**
		 * Shape of the server's JSON reply as JSONUtil.parse fills it: a result code, a message
		 * and the plugin entity in ext.
		 */
		public static class PluginResponItem {
			int code;
			String msg;
			PluginEntity ext;
			
			public String getMsg() {
				return msg;
			}
			public void setMsg(String msg) {
				this.msg = msg;
			}
			public int getCode() {
				return code;
			}
			public void setCode(int code) {
				this.code = code;
			}
			public PluginEntity getExt() {
				return ext;
			}
			public void setExt(PluginEntity ext) {
				this.ext = ext;
			}
		}
		/*
		 * 获取所有插件
		 */
		public static ArrayList<PluginEntity> getAllPlugins(ArrayList<PluginGroupEntity> plugins) {
			// Concatenates each group's plugins in group order; a null group list gives an empty
			// list.
			ArrayList<PluginEntity> vPlugins = new ArrayList<PluginEntity>();
			if (plugins != null) {
				for (int i = 0; i < plugins.size(); i++)
				{
					PluginGroupEntity group = plugins.get(i);
					vPlugins.addAll(group.getData());
				}
			}
			return vPlugins;
		}
		
		public PluginEntity getNativePlugins(String plugin_id) {
			// Returns null when the database gives no map or has no entry for this id.
			HashMap<String, PluginEntity> nativePlugins = NativePluginDBUtils.getInstance(mContext).getInfos(new String[] {plugin_id});
			if(nativePlugins != null) {	
				return nativePlugins.get(plugin_id);				
			}		
			return null;
		}
		
		public void syncPlugin(final PluginEntity curPlugin, final String imei, final Handler handler, final int nAppVersion) {
			// A null plugin sends a failure at once, with null obj, and makes no request.
			if(curPlugin == null) {//plugin_id不存在
				Message msg = new Message();
				msg.obj = curPlugin;
				msg.what = _SyncStatus_failed;
				handler.sendMessage(msg);
			} else {
				//向服务器请求组件信息
				HashMap<String, String> vParams = new HashMap<String, String>();
				vParams.put("imei", imei);
				vParams.put("plugin_id", curPlugin.getPlugin_id());
				
				RequestQueueManager.getInstance().postJsonRequest(PluginUtils.this, PluginSetting.getPluginInfo(), new JSONObject(vParams), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						PluginResponItem result = JSONUtil.parse(response.toString(), PluginResponItem.class);
						// 2303 carries the server entity in ext; 1323 means no data, 1011 asks for
						// a new login, and any other code is reported as a failure with the server
						// message.
						switch (result.getCode()) {
						case 2303:
						{
							//返回数据，判断是否更新,调用syncPlugin
							PluginEntity netPlugin = result.getExt();
							
							// With a parent p_version of 12 and nAppVersion 15 the download path
							// runs; with 20 and 15 the handler is told to update the host app, and
							// that message has no obj.
							if (checkParentSync(curPlugin, netPlugin, nAppVersion))
							{
								syncPlugin(netPlugin, handler, imei);
							}
							else {
								Message msg = new Message();
								msg.what = _syncStatus_UpdateParent; //软件本身需要更新
								handler.sendMessage(msg);
							}
						}
							break;
						case 1323:
						{
							//其他错误数据为空
							Message msg = new Message();
							msg.obj = curPlugin;
							msg.what = _SyncStatus_Empty;
							handler.sendMessage(msg);
						}
							break;
						case 1011:
						{//重登录
							Message msgRelogin = new Message();
							msgRelogin.obj = result.getMsg();
							msgRelogin.what = _SyncStatus_Relogin;
							handler.sendMessage(msgRelogin);
						}
							break;
						default:
						{
							//其他错误
							Message msgFailed = new Message();
							msgFailed.obj = result.getMsg();
							msgFailed.what = _SyncStatus_failed;
							handler.sendMessage(msgFailed);
						}
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message msgFailed = new Message();
						// Network errors carry a fixed user-facing text in obj.
						msgFailed.obj = "网络不给力";
						msgFailed.what = _SyncStatus_netfailed;
						handler.sendMessage(msgFailed);
					}
				});
			}
		}
		
		private boolean checkParentSync(final PluginEntity curPlugin, PluginEntity netPlugin, int nAppVersion) {
			String nativeAppCode = "";
			String netAppCode = "";
			// The stored record only takes part in the null check, falling back to curPlugin; the
			// decision uses the server's p_version alone.
			PluginEntity pluginNative = getNativePlugins(netPlugin.getPlugin_id());
			if (pluginNative == null) {
				pluginNative = curPlugin;
			}
			
			if (pluginNative != null && netPlugin != null) {
				nativeAppCode = pluginNative.getP_version();
				netAppCode = netPlugin.getP_version();
				// p_version must be a decimal integer string, or parseInt throws inside the
				// response callback.
				int nNetAppCode = Integer.parseInt(netAppCode);
				if (nNetAppCode <= nAppVersion) { // the app is as new as the plugin's parent version asks
					return true;
				}
				else {
					return false;
				}
			}
			return true;
		}
		
		private void syncPlugin(final PluginEntity netPlugin, final Handler handler, final String imei) {
			final PluginEntity pluginNative = getNativePlugins(netPlugin.getPlugin_id());
			// Any status other than synced, including a first install with no local record, starts
			// a download.
			SyncStatus status = getSyncStatus(pluginNative, netPlugin);
			if(status != SyncStatus._status_Syncted) {
				//插件同步
				File dexPath = mContext.getDir("plugIn", Context.MODE_PRIVATE);
				// getDir already creates the directory; mkdirs makes no change when it exists.
				dexPath.mkdirs();
				String dexPluginPath = dexPath.getAbsolutePath() + "/" + netPlugin.getMd5();
				if (netPlugin.getPath().contains(".apk")) {
					dexPluginPath += ".zip";
				}
				// Refuses a target that resolves outside plugIn and reports a failure with no obj.
				if (!isInsideDir(dexPath, new File(dexPluginPath))) {
					Message msgFailed = new Message();
					msgFailed.what = _SyncStatus_failed;
					handler.sendMessage(msgFailed);
					return;
				}
				final String dexPluginSrc = dexPluginPath;
				
				String apkUrlPath = netPlugin.getPath();
				HashMap<String, String> vParams = new HashMap<String, String>();
				vParams.put("imei", imei);
				// Fetches the server path as a URL, with imei as a parameter, straight into
				// plugIn/<md5> or plugIn/<md5>.zip.
				RequestQueueManager.getInstance().downLoadFile(PluginUtils.this, apkUrlPath, vParams, dexPluginSrc, null, new Response.Listener<File>() {
					@Override
					public void onResponse(File response) {
						// The entity's path is switched from the URL to the local file and marked
						// synced before it is handed on; nativePlugin in the Bundle is null on a
						// first install.
						netPlugin.setPath(response.getAbsolutePath());
						netPlugin.setStatus(SyncStatus._status_Syncted);
						Message msg = new Message();
						msg.what = _SyncStatus_new;
						Bundle bundle = new Bundle();
						bundle.putSerializable("nativePlugin", pluginNative);	
						bundle.putSerializable("newPlugin", netPlugin);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message msgFailed = new Message();
							// The error text comes from AppErrorUtils so the handler can show it
							// directly.
							msgFailed.obj = AppErrorUtils.getErrorDesc(error);
							msgFailed.what = _SyncStatus_netfailed;
							handler.sendMessage(msgFailed);
						}
					});
			} else {//默认为已同步
				// The versions match, so nothing is downloaded and the stored record is passed
				// back.
				Message msg = new Message();
				msg.obj = pluginNative;
				msg.what = _SyncStatus_synced;
				handler.sendMessage(msg);
			}
		}
}
