/*
 * Runs the startup gate. It first asks the server for the current app version. If the installed
 * version code is lower, it obtains install and storage permissions and shows the update dialog;
 * otherwise it tries automatic login. With a stored session, automatic login fetches the user's
 * plugin data, stores it in the application object and starts the plugin sync service, whose
 * splash broadcast then stops that service and opens the lock screen. Network failures and refused
 * permissions reveal the retry button, while a missing session or a rejected login goes to the
 * login screen.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.entity.AppVersion;
import com.xiaomi.d.aclient.lib.model.GeneralResponse;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.lib.utils.AppErrorUtils;
import com.xiaomi.d.aclient.lib.utils.DappJSONRequest;
import com.xiaomi.d.aclient.lib.utils.FloderUtils;
import com.xiaomi.d.aclient.lib.utils.JSONUtil;
import com.xiaomi.d.aclient.plugins.entity.UserPluginEntity;
import com.xiaomi.d.aclient.ui.Task.PluginSyncServices;
import com.xiaomi.d.aclient.ui.fragment.UpdateAPPDialog;
import com.xiaomi.d.aclient.utils.StatUtils;

import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends BasicActivity {
    private Button mBtnRetry;
    /**
     * Handles the sync service's splash broadcast and is the only caller of go2LockActivity. It
     * stops the service, records the number of synced plugin groups through StatUtils, and then
     * leaves for the lock screen.
     */
    private BroadcastReceiver mSyncServicesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stopping is wrapped so that a failure here still lets the activity move on to the
            // lock screen.
            try {
                stopService(new Intent(SplashActivity.this, PluginSyncServices.class));
            } catch (Exception e) {
            }
            StatUtils.updateCrash("权限组个数(SplashActivity):"+mainApp.getAllSyncPlugins().size());
            go2LockActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the task root, for example when it is launched again over an
        // existing task, it closes at once. No views, receiver or requests are set up in that
        // case.
        if(!this.isTaskRoot()){
            finish();
        }else{
            setContentView(R.layout.dapp_activity_splash);
            setTranslucentStatusBar(true);
            // Registered before any request is made, so the receiver is in place before autoLogin
            // can start the sync service that sends this broadcast.
            IntentFilter intentFilter = new IntentFilter(PluginSyncServices.BROADCAST_ACTION_SPLASH);
            registerReceiver(mSyncServicesReceiver, intentFilter);
            mBtnRetry = (Button) findViewById(R.id.btn_retry);
            checkVersion();
            // One retry button serves every failure, and it always restarts from the version
            // check, even when the failure came from the login request or from a permission
            // denial.
            mBtnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnRetry.setVisibility(View.GONE);
                    checkVersion();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on the task-root path, so unregistering can throw here;
        // the catch covers that case and a failing stopService.
        try {
            unregisterReceiver(mSyncServicesReceiver);
            stopService(new Intent(SplashActivity.this, PluginSyncServices.class));
        } catch (Exception e) {
        }
    }

    /**
     * Sends the update-check request, and a success continues in parseCheckVersionResult. On
     * error, the button shows AppErrorUtils' description plus a retry prompt. The isFinishing
     * check drops responses that arrive after the activity has started closing.
     */
    private void checkVersion() {
        DappJSONRequest.getInstence(SplashActivity.this).setUrl(GlobalUrl.getUrl_checkUpdate()).setListener(new DappJSONRequest.RequestResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isFinishing() || SplashActivity.this == null) {
                    return;
                }
                parseCheckVersionResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (isFinishing() || SplashActivity.this == null) {
                    return;
                }
                mBtnRetry.setText(AppErrorUtils.getErrorDesc(error) + ",请重试");
                mBtnRetry.setVisibility(View.VISIBLE);
            }
        }).bulid();
    }

    private void parseCheckVersionResult(JSONObject response) {
        ResponsItem responsItem = JSONUtil.parse(response.toString(), ResponsItem.class);
        try {
            // Code 2302 is the only code accepted as a version answer. Any other code shows the
            // server's code and message in a toast and closes the splash, with no retry offered.
            if (responsItem.getCode() == 2302) {
                final AppVersion netVersion = responsItem.getExt();
                PackageInfo info = this.getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
                // On API 28 and above, the long version code is read and narrowed to int; below
                // that, the int field is used. Example: local 41 against server 42 takes the
                // update path, while 42 against 42 goes to autoLogin.
                int localVersionCode = (int) ((Build.VERSION.SDK_INT >= 28) ? info.getLongVersionCode() : info.versionCode);
                int netVersionCode = netVersion.getVersion_code();
                if (localVersionCode < netVersionCode) {
                    checkPermisionAndInstall(netVersion);
                } else {
                    autoLogin();
                }
            }else{
                ToastUtil.show("版本信息获取失败：  "+ responsItem.getCode() + "   " + responsItem.getMsg());
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBtnRetry.setText("版本信息获取失败,请重试");
            mBtnRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes sure the Download folder under the SD card path exists. It then gives the dialog the
     * fixed target file DAPP.apk, the new version, and the digital sign value as the dialog's imei
     * argument.
     */
    private void showUpateDialog(AppVersion netVersion) {
        String downPath = mAppContext.getSDCardPath() + "/Download/";
        FloderUtils.checkOrCreateFolder(downPath);
        String localName = downPath + "DAPP.apk";
        UpdateAPPDialog dialog = UpdateAPPDialog.getInstance(localName, netVersion, mAppContext.getDigitalSign());
        dialog.setTitle(R.drawable.icon_update_white, "发现新版本");
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void checkPermisionAndInstall(final AppVersion netVersion) {
        // Below Android 6.0 these permissions are granted at install time, so the dialog is shown
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            boolean hasPermission = XXPermissions.isHasPermission(this, permissions);
            if (hasPermission) {
                showUpateDialog(netVersion);
            } else {
                XXPermissions.with(this)
                        .constantRequest()
                        .permission(permissions)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // Only a grant of every requested permission opens the dialog.
                                if (isAll) {
                                    showUpateDialog(netVersion);
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // Without them the update can't be installed: retry asks again.
                                mBtnRetry.setText("未获得安装更新所需权限,请重试");
                                mBtnRetry.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }else{
            showUpateDialog(netVersion);
        }
    }

    /**
     * Without a stored session it goes straight to login. With one, it requests the plugin list:
     * code 2401 logs in the returned user, and any other code sends the user to the login screen.
     */
    protected void autoLogin() {
        if (mAppContext.checkSession()) {
            DappJSONRequest.getInstence(SplashActivity.this).setUrl(GlobalUrl.getUrl_getPlugin()).setListener(new DappJSONRequest.RequestResultListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (isFinishing() || SplashActivity.this == null) {
                        return;
                    }
                    // The raw response is recorded through StatUtils before it is parsed.
                    StatUtils.updateCrash(response.toString());
                    LoginResult result = JSONUtil.parse(response.toString(), LoginResult.class);
                    if (result.getCode() == 2401) {
                        StatUtils.updateCrash("权限组个数(Splash autoLogin)："+result.getExt().getPlugin().size());
                        // After this, the splash waits for the sync service broadcast handled by
                        // mSyncServicesReceiver.
                        loginUser(result.getExt());
                    } else {
                        go2Login();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (isFinishing() || SplashActivity.this == null) {
                        return;
                    }
                    mBtnRetry.setText(AppErrorUtils.getErrorDesc(error) + ",请重试");
                    mBtnRetry.setVisibility(View.VISIBLE);
                }
            }).bulid();
        } else {
            go2Login();
        }
    }

    /**
     * The user and the sync plugin list are stored in the application before the service starts,
     * and the receiver later reads that list back through getAllSyncPlugins. A null user does
     * nothing, which leaves the splash open with no retry shown.
     */
    public void loginUser(UserPluginEntity user) {
        if (user != null) {
            mainApp.loginUser(user);
            mainApp.initSyncPlugins(user.getPlugin());
            initPluginsService();
        }
    }

    public void initPluginsService() {
        Intent intent = new Intent(SplashActivity.this, PluginSyncServices.class);
        startService(intent);
    }

    /**
     * Forwards any extras the splash was launched with to the lock screen, then finishes.
     * overridePendingTransition(0, 0) removes the switch animation.
     */
    private void go2LockActivity() {
        Intent intent = new Intent(SplashActivity.this, LockManagerActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the login screen and finishes without a transition animation; unlike go2LockActivity,
     * it forwards no extras.
     */
    private void go2Login() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Parse target for the plugin request: GeneralResponse's code and message plus the user with
     * plugins as ext.
     */
    public static class LoginResult extends GeneralResponse {
        private UserPluginEntity ext;

        public UserPluginEntity getExt() {
            return ext;
        }

        public void setExt(UserPluginEntity ext) {
            this.ext = ext;
        }
    }

    /**
     * Parse target for the update check: GeneralResponse's code and message plus the AppVersion as
     * ext.
     */
    public static class ResponsItem extends GeneralResponse {
        private AppVersion ext;

        public AppVersion getExt() {
            return ext;
        }

        public void setExt(AppVersion ext) {
            this.ext = ext;
        }
    }
}
