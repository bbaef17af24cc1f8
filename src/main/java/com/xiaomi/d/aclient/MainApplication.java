/*
 * Sets up the process when the app starts and keeps shared state for its screens and plugins. The
 * static block loads two native libraries. onCreate then starts push registration through MIPush,
 * installs a crash handler, resets the StrictMode VM policy, turns off the hidden-API warning and
 * registers activity lifecycle callbacks. The callbacks track the current activity, which MIPush
 * reads to choose a context. The plugin groups from the server live in mNetPlugins.
 * updatePluginNet refreshes that list, logs the user in, and marks each plugin with a sync status
 * against the local database.
 */
package com.xiaomi.d.aclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.miui.deviceid.IdentifierManager;
import com.xiaomi.d.aclient.app.AppContext;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.model.UserEntity;
import com.xiaomi.d.aclient.lib.utils.DappJSONRequest;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.lib.utils.LogUtils;
import com.xiaomi.d.aclient.plugin.utils.DigitalSigUtils;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.plugins.utils.NativePluginDBUtils;
import com.xiaomi.d.aclient.plugins.utils.PluginUtils;
import com.xiaomi.d.aclient.ui.activity.SplashActivity;
import com.xiaomi.d.aclient.utils.CrashHandlerCustom;
import com.xiaomi.d.aclient.utils.StatUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainApplication extends AppContext {
	private final String TAG = "MainApplication";
    
    static {
		// Runs once when the class loads, before any instance exists; a missing library throws
		// UnsatisfiedLinkError and stops the class from loading.
		System.loadLibrary("DegitalSigned"); 
		System.loadLibrary("PluginDecrypt");
	}

	/**
	 * Set during onCreate through initPullDevice; loginUser uses it to re-upload the registration
	 * id.
	 */
	private MIPush midPush;
	
	/**
	 * Holds the last value read from the telephony service; it keeps its previous value when that
	 * read fails.
	 */
	private String currImei;
	
	/**
	 * 当前正在打开的插件
	 */
    protected PluginEntity pluginInfo = new PluginEntity();
    
	public MainApplication() {
    	// mNetPlugins starts as an empty list, so getAllSyncPlugins and getPluginById can iterate
    	// it before any server data arrives.
    	mNetPlugins = new ArrayList<>();
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Turns the global debug flag off while switching the app's own logging on.
		setDebug(false);
        LogUtils.setLog(true);
        // Push setup runs first among the startup steps.
        initPullDevice();
        
        CrashHandlerCustom.getInstance().initCrashHandler(this);
        delFileUriException();
        closeAndroidPDialog();
        registLifeCallBack();
    }

	private void setDebug(boolean debug) {
		DConfig.DEBUG = debug;
	}
	private void delFileUriException() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// 先设置空的 VmPolicy，之后再调用 detectFileUriExposure() 不会生效
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT>=24){
			builder.detectFileUriExposure();
		}
	}

	public String getCurIMIE() {
	    try {
	    	// Any exception here, such as a missing phone-state permission, is swallowed. Example:
	    	// with no readable id and OAID supported, the OAID is returned; without OAID support
	    	// the stale or null currImei comes back.
	    	TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	        currImei = tm.getDeviceId();
	    } catch (Exception e) {
	    }

	    // 取不到 IMEI 时改用 OAID
	    return TextUtils.isEmpty(currImei) && IdentifierManager.isSupported() ? IdentifierManager.getOAID(this)
	            : currImei;
	}
	
	@Override
	protected void initDigitalSign() {
        DigitalSigUtils digitalSigUtils = new DigitalSigUtils(this);
        // The digital sign is derived from the device id or OAID and stored in the inherited
        // digitalSign field.
        digitalSign = digitalSigUtils.installRunTimeDigital(getCurIMIE());
	}
	

	
	/* 屏蔽 Android P 以上的隐藏 API 警告弹窗 */
	private void closeAndroidPDialog(){
		// Each reflective step has its own try block, so a failure in the first does not skip the
		// second.
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			// Sets the current ActivityThread's warning-shown flag, so the hidden-API warning is
			// treated as already displayed.
			mHiddenApiWarningShown.setBoolean(activityThread,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		PluginUtils pUtil = new PluginUtils(this);
		// Removes the temporary plugin environment, the same cleanup that clearCurPluginEnv
		// performs on demand.
		pUtil.deletePluginTempEnv();
	}
	
	@Override
	public void updatePluginNet() {
        // Records a marker on every call, even when the session check below stops the refresh.
        StatUtils.updateCrash("restore updatePluginNet");

        // Without a valid session no request is made and the current list stays.
        if(!checkSession()){
            return;
        }
        DappJSONRequest.getInstence(this)
                .setUrl(GlobalUrl.getUrl_getPlugin())
                .setListener(new DappJSONRequest.RequestResultListener() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        // The response is parsed as a login result whose ext supplies both the
                        // plugin groups and the user.
                        SplashActivity.LoginResult loginResult = JSONUtil.parse(response.toString(),
                                SplashActivity.LoginResult.class);

                        // The list is replaced first, so getAllSyncPlugins below returns the fresh
                        // groups.
                        initSyncPlugins(loginResult.getExt().getPlugin());
                        loginUser(loginResult.getExt());
                        HashMap<String, PluginEntity> vLlocalPlugins = NativePluginDBUtils.getInstance(instance)
                                .getInfos(null);

                        // A null result becomes an empty map, so each server plugin is then
                        // compared against a null local entry.
                        if (vLlocalPlugins == null) {
                            vLlocalPlugins = new HashMap<String, PluginEntity>();
                        }

                        PluginUtils pluginUtils = new PluginUtils(instance);

                        ArrayList<PluginEntity> vNetPlugins = PluginUtils
                                .getAllPlugins(getAllSyncPlugins());

                        for (int i = 0; i < vNetPlugins.size(); i++) {
                            PluginEntity pluginNet = vNetPlugins.get(i);
                            PluginEntity pluginLocal = vLlocalPlugins.get(pluginNet.getPlugin_id());
                            // The status comes from comparing the local and server entries for the
                            // same plugin id.
                            PluginEntity.SyncStatus syncStatus = pluginUtils.getSyncStatus(pluginLocal, pluginNet);
                            pluginNet.setStatus(syncStatus);
                            vLlocalPlugins.remove(pluginNet.getPlugin_id());
                            // Writes the entry, now carrying its status, back into mNetPlugins by
                            // matching id.
                            updateSyncPlugins(pluginNet);
                        }

                    }

                    // Errors are ignored, so a failed request leaves the previous list in place.
                    @Override
                    public void onError(VolleyError error) {
                    }
                }).bulid();

    }

	private ArrayList<PluginGroupEntity> mNetPlugins;

	/**
	 * Clears and refills the existing list rather than replacing it, so a list already returned by
	 * getAllSyncPlugins sees the new content; a null argument empties it.
	 */
	public void initSyncPlugins(ArrayList<PluginGroupEntity> netPlugins) {

		if (netPlugins == null) {
			netPlugins = new ArrayList<PluginGroupEntity>();
		}

		if (mNetPlugins == null) {
			mNetPlugins = new ArrayList<PluginGroupEntity>();
		}

		mNetPlugins.clear();
		mNetPlugins.addAll(netPlugins);

	}

	/**
	 * Returns the live list, so callers see later refreshes and can change it.
	 */
	@Override
	public ArrayList<PluginGroupEntity> getAllSyncPlugins() {
		return mNetPlugins;
	}
	
	/**
	 * 根据插件 id 获取插件实体
	 */
	@Override
	public PluginEntity getPluginById(String pluginId) {

		// Flattens all groups, then returns the first exact, case-sensitive match. Example: "ab"
		// matches "ab" but not "AB", while updateSyncPlugins ignores case.
		if (pluginId != null) {

			ArrayList<PluginEntity> m_vItems = new ArrayList<PluginEntity>();

			for(int i=0;i<mNetPlugins.size();i++){
				 PluginGroupEntity menuItems = mNetPlugins.get(i);
				 ArrayList<PluginEntity> vDatas = menuItems.getData();
				m_vItems.addAll(vDatas);
			}
			for(int i=0;i<m_vItems.size();i++){
				if(pluginId.equals( m_vItems.get(i).getPlugin_id())){
					return m_vItems.get(i);
				}
			}

		} else {
			return null;
		}
		return null;

	}

	/**
	 * 更新单一插件信息
	 */
	public void updateSyncPlugins(PluginEntity pluginSyncEntity) {
		
		if(mNetPlugins!=null){
			
			if(pluginSyncEntity!=null){
				
				for(int i=0;i<mNetPlugins.size();i++){
					for(int j=0;j<mNetPlugins.get(i).getData().size();j++){
						PluginEntity curPluginEntity = mNetPlugins.get(i).getData().get(j);
						// Every entry whose id matches ignoring case is replaced, including
						// duplicates in different groups.
						if(curPluginEntity.getPlugin_id().equalsIgnoreCase(pluginSyncEntity.getPlugin_id())){
							mNetPlugins.get(i).getData().set(j, pluginSyncEntity);
						}
					}
				}				
			}
		}

	}
	
	/**
	 * Starts as an empty PluginEntity rather than null.
	 */
	public void setPluginInfo(PluginEntity pluginInfo) {
		this.pluginInfo = pluginInfo;
	}
	
	public PluginEntity getPluginInfo() {
		return pluginInfo;
	}
	
	public void clearCurPluginEnv() {
		PluginUtils pUtil = new PluginUtils(this);
		pUtil.deletePluginTempEnv();
	}
	
	public boolean isAppRun(){
      ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      // Looks at no more than 20 running tasks; the app counts as running if any of them has one
      // of its activities on top or at the base.
      List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(20);
      boolean isAppRunning = false;
      final String MY_PKG_NAME=getPackageName();
      for (ActivityManager.RunningTaskInfo info : list) {
          if (info.topActivity.getPackageName().equals(MY_PKG_NAME) ||
                  info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
              isAppRunning = true;
              Log.i(TAG, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
              break;
          }
     }
      Log.d(TAG,"runTag:"+isAppRunning);
      return isAppRunning;
  }
	/**
	 * Goes up on start and down on stop, so it counts activities that are started and not yet
	 * stopped. Example: A opens B gives A started (1), B started (2), A stopped (1).
	 */
	private int mActivityCount = 0;
	/**
	 * Replaced on every resume and never cleared on pause or destroy, so it may point to a stopped
	 * activity until that activity is garbage-collected.
	 */
	private SoftReference<Activity> mCurActivity;
    private void registLifeCallBack(){
		
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				mActivityCount--;
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				mActivityCount++;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				mCurActivity = new SoftReference<Activity>(activity);
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				
			}
		});
		
		
	}
	
	public int getActivityCount(){
		return mActivityCount;
	}
	
	public Activity getCurActivity(){
		// Gives null before the first resume or after the activity has been collected.
		return mCurActivity == null ? null :mCurActivity.get();
	}
	
	public void initPullDevice(){
		// Each call creates a new MIPush, but the handler stays the one created first because it
		// is static.
		midPush = new MIPush();
		midPush.init(this);
	}
	
	 @Override
    public void loginUser(UserEntity loginUser) {
        super.loginUser(loginUser);
        // After the superclass login, stores the username and retries the registration id upload,
        // which updateRegId skips while no user is logged in.
        DConfig.Preference.setStringPref(this, "User_Info", loginUser.getUsername());
        midPush.updateRegId();
    }
	 
	@Override
	public void loginOut() {
		super.loginOut();
	}
}
