/*
 * Hosts the app's home web page in a WebView, first seeding the login cookies for the API domain
 * and exposing this activity to page scripts as a bridge named "dapp_web". Bridge calls arrive off
 * the UI thread, so each one hands its work to mHandler, either as a coded message or as a posted
 * Runnable. The handler then changes the title bar, launches a plugin, or shares an image that the
 * page sent. Back presses walk web history first, then fall into a two-press exit: isCanExit is
 * set on the first press and cleared by a delayed HANDLER_EXIT_APP message. A static unlock flag
 * on LockManagerActivity is true from onCreate until onDestroy.
 */
package com.xiaomi.d.aclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xiaomi.d.aclient.GlobalUrl;
import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.lib.ui.widget.ToastUtil;
import com.xiaomi.d.aclient.lib.utils.DappJSONRequest;
import com.xiaomi.d.aclient.plugins.utils.PluginNavigator;
import com.xiaomi.d.aclient.share.WXShareDialogBuilder;
import com.xiaomi.d.aclient.ui.widget.PopupView_Setting;
import com.xiaomi.d.aclient.utils.BitmapUtils;
import com.xiaomi.d.aclient.utils.StatUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HomeWebActivity extends BasicActivity{
	/**
	 * Message codes read by the switch in mHandler; codes 1 to 4 come from bridge methods, and
	 * code 5 is sent delayed by exitApp.
	 */
	public static final int HANDLER_SET_TITLE = 1;
	public static final int HANDLER_TITLEBAR_VISIBLE = 2;
	public static final int HANDLER_LEFTBTN_VISIBLE = 3;
	public static final int HANDLER_HAND_ACTION = 4;
	public static final int HANDLER_EXIT_APP = 5;

	public static final String HOME_URL = "https://wx.d.mi.com";
	public static final String BUNDLE_KEY_URL ="url";
	private static final String HOME_WEB = "dapp_web";
	private static final String APP_CACAHE_DIRNAME = "/webcache";

	private WebView mWebView;

	private Bitmap mBmFromWeb;
	private String mUrl = HOME_URL;
	/**
	 * Used both as the domain of the seeded cookies and as one of the hosts that
	 * shouldOverrideUrlLoading keeps inside the WebView.
	 */
	private String mUrlDoman = "wxapi.d.mi.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_web);
		setTranslucentStatusBar(false);
		initBasicTitle();

		// Marks the session as unlocked; onDestroy clears it again.
		LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS = true;

		mWebView = (WebView) findViewById(R.id.web_view);
		getBasicTitle().setLBtn(R.drawable.icon_arrow_l_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webGoback();
			}
		});
		// The back button stays hidden until the page calls setLeftBackVisible(true).
		getBasicTitle().setLBtnGone();

		setTitle(getString(R.string.app_name));

		// Settings, cookies and the bridge must be in place before initWebData calls loadUrl.
		initWebviewSetting();

		initWebData();
		StatUtils.updateCrash("权限组个数(HomeWebActivity):" + mainApp.getAllSyncPlugins().size());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first intent and the new url extra
		// would be ignored.
		setIntent(intent);

		initWebData();
	}

	/**
	 * If there is no "url" key, mUrl keeps its previous value; a key holding null or "" falls back
	 * to HOME_URL.
	 */
	private void initWebData() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			if (bd.containsKey(BUNDLE_KEY_URL)) {
				mUrl = bd.getString(BUNDLE_KEY_URL);
			}
		}
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = HOME_URL;
		}
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			exitApp();
		}
	}

	private void initWebviewSetting() {
		//Cookie
		try {
			CookieSyncManager.createInstance(this);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// Old cookies are cleared so that only the values set below remain for the domain.
			cookieManager.removeSessionCookie();// 移除
			cookieManager.removeAllCookie();    // 移除

			// 设置cookie
			String sessionId = DConfig.Preference.getStringPref(this, "sessionId", "");

			String path = String.format(";domain=%s",mUrlDoman);
			String path1 = String.format(";path=%s","/");

			//拼接token cookie
			StringBuilder sbCookie = new StringBuilder();
			sbCookie.append("xmimei");
			sbCookie.append("=" + mAppContext.getDigitalSign());
			sbCookie.append(String.format(";domain=%s",mUrlDoman));
			sbCookie.append(String.format(";path=%s","/"));


			// The session cookie is the stored sessionId with the domain and path attributes
			// appended, e.g. "abc;domain=wxapi.d.mi.com;path=/".
			String sessionDoman = sessionId + path + path1;
			String tokenDoman = sbCookie.toString();

			cookieManager.setCookie(mUrlDoman, sessionDoman);
			cookieManager.setCookie(mUrlDoman, tokenDoman);

			// 在5.0需要使用flush
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.flush();
			} else {
				CookieSyncManager.getInstance().sync();
			}
		} catch (Exception e) {
		}

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);

		// Web自适应屏幕大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		//缓存
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);

		webSettings.setAppCacheEnabled(true);
		// The cache lives under the app's private files directory and is capped at 1024*1024*20 =
		// 20,971,520 bytes.
		String appCachePath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheMaxSize(1024*1024*20);

		// Every @JavascriptInterface method of this activity becomes callable from any page loaded
		// in this view.
		mWebView .addJavascriptInterface(this, HOME_WEB);

		mWebView.setWebChromeClient(new WebChromeClient(){
		});
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
				Log.d("shouldOverrideUrl", s);
				return super.shouldInterceptRequest(webView, s);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Only the app's own sites load here, where the bridge is: others open in the browser.
				String host = Uri.parse(url).getHost();
				if (host != null && (host.equals(Uri.parse(mUrl).getHost()) || host.equals(Uri.parse(HOME_URL).getHost()) || host.equals(mUrlDoman))) {
					webView.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				sslErrorHandler.cancel();// 证书校验失败时取消加载
			}
		});
	}

	/**
	 * True during the two-second window after a first back press, and also after a confirmed
	 * logout; cleared by HANDLER_EXIT_APP.
	 */
	private boolean isCanExit = false;
	@JavascriptInterface
	public void showSaveExit() {
		// A page calls this on a background thread: the popup is built on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showSaveExitPopup();
			}
		});
	}

	/**
	 * In the popup, Exit logs out, clears the lock preferences and exits, while Cancel only
	 * dismisses the popup.
	 */
	private void showSaveExitPopup() {
		PopupView_Setting popView = new PopupView_Setting(HomeWebActivity.this) {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.PopViewSetting_btnExit) {
					mAppContext.loginOut();
					// Set before exitApp so that exitApp takes the finishing branch at once
					// instead of showing the press-again toast.
					isCanExit = true;
					// With the gesture preference gone, LockManagerActivity opens
					// GestureLockSetActivity on the next launch.
					DConfig.Preference.removePref(HomeWebActivity.this, LockManagerActivity.DAPP_KEY_GESTURE_RESULT);
					DConfig.Preference.removePref(HomeWebActivity.this, LockManagerActivity.DAPP_KEY_FINGER_RESULT);
					DConfig.Preference.removePref(HomeWebActivity.this, LockManagerActivity.DAPP_KEY_FINGER_SKIP);
					logOutNet();
					exitApp();
				} else if(v.getId() == R.id.PopViewSetting_btnCancle){
					this.dismiss();
				}
			}
		};

		popView.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		popView.showAtLocation(popView.getContentView(), Gravity.BOTTOM, 0, 0);
	}

	@JavascriptInterface
	public void setLeftBackVisible(boolean visible) {
		// Carries the flag in a Bundle under "visible"; the HANDLER_LEFTBTN_VISIBLE case of
		// mHandler applies it.
		Message msg = new Message();
		msg.what = HANDLER_LEFTBTN_VISIBLE;
		Bundle bundle = new Bundle();
		bundle.putBoolean("visible", visible);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void setTitlbarVisible(boolean visible) {
		Message msg = new Message();
		msg.what = HANDLER_TITLEBAR_VISIBLE;
		Bundle bundle = new Bundle();
		bundle.putBoolean("visible", visible);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void setWebTitle(String title) {
		// Null becomes "" so that the title is always set to some text.
		if (title == null) {
			title = "";
		}

		Message msg = new Message();
		msg.what = HANDLER_SET_TITLE;
		Bundle bundle = new Bundle();
		bundle.putString("content", title);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void handAction(String action) {
		// An empty action sends no message.
		if (!TextUtils.isEmpty(action)) {
			Message msg = new Message();
			msg.what = HANDLER_HAND_ACTION;
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public void saveImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				// Expects a data URL such as "data:image/png;base64,AAAA" and decodes the part
				// after the first comma. With no comma, the index throws, the catch swallows it,
				// and mBmFromWeb keeps its earlier value.
				String[] aArray = url.split(",");
				String bm = aArray[1];
				byte[] bytes = Base64.decode(bm,Base64.DEFAULT);
				mBmFromWeb = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

				String userId = DConfig.Preference.getStringPref(HomeWebActivity.this,"User_Info","");
				if(!TextUtils.isEmpty(userId)) {
					// Draws the stored user id at the centre of the image, at size 14 in #415FFF.
					mBmFromWeb = BitmapUtils.drawTextToCenter(HomeWebActivity.this, mBmFromWeb, userId, 14, Color.parseColor("#415FFF"));
				}
			} catch (Exception e){

			}

			// A page calls this on a background thread: the permission request and the share
			// dialog go to the UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					askPermissionAndShare();
				}
			});
		}
	}

	private void askPermissionAndShare() {
			// Storage permissions are only requested at runtime on API 23 and later; below that
			// the share goes ahead directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] items = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				if(XXPermissions.isHasPermission(this, items)) {
					shareBitmap();
				}else{
					XXPermissions.with(this).constantRequest().permission(items).request(new OnPermission() {
						@Override
						public void hasPermission(List<String> granted, boolean isAll) {
							// Shares only if every requested permission was granted; a denial does
							// nothing.
							if(isAll) {
								shareBitmap();
							}
						}

						@Override
						public void noPermission(List<String> denied, boolean quick) {

						}
					});
				}
			}  else {
				shareBitmap();
			}
	}

	/**
	 * Created during construction of the activity on the main thread, so handleMessage and posted
	 * Runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case HANDLER_SET_TITLE:
					if (bundle != null) {
						String para = bundle.getString("content", "");
						HomeWebActivity.this.setTitle(para);
					}
					break;
				case HANDLER_TITLEBAR_VISIBLE:
					if (bundle != null) {
						// A missing key counts as visible.
						boolean visible = bundle.getBoolean("visible", true);
						if (visible) {
							HomeWebActivity.this.getBasicTitle().setVisibility(View.VISIBLE);
						} else {
							HomeWebActivity.this.getBasicTitle().setVisibility(View.GONE);
						}
					}
					break;
				case HANDLER_LEFTBTN_VISIBLE:
					if (bundle != null) {
						boolean visible = bundle.getBoolean("visible", true);
						if (visible) {
							HomeWebActivity.this.getBasicTitle().getBtnLeft().setVisibility(View.VISIBLE);
						} else {
							HomeWebActivity.this.getBasicTitle().getBtnLeft().setVisibility(View.GONE);
						}
					}
					break;
				case HANDLER_HAND_ACTION:
					if (bundle != null) {
						try {
							String action = bundle.getString("action", "");
							// Example: "pkg/Frag?pluginId=42&x=1" gives fragmentPath "pkg/Frag",
							// pid "42" and a Bundle {x="1"}. An action without "?" or a pair
							// without "=" throws an index error, and the catch shows the retry
							// toast.
							String[] parms = action.split(Pattern.quote("?"));
							String[] args = parms[1].split(Pattern.quote("&"));
							String fragmentPath = parms[0];
							String pid = "";
							Bundle bd = new Bundle();
							for (int i = 0; i < args.length; i++) {
								String p = args[i];
								String[] as = p.split(Pattern.quote("="));
								if (as[0].equals("pluginId")) {
									pid = as[1];
								} else {
									bd.putString(as[0], as[1]);
								}
							}

							StatUtils.updateCrash("action=" + action + "  pid=" + pid + "  fragmentPath=" + fragmentPath);
							StatUtils.updateCrash("权限组个数(HomeWebActivity startPlugin):" + mainApp.getAllSyncPlugins().size());
							boolean success = PluginNavigator.startPlugin(HomeWebActivity.this, pid, bd, fragmentPath);
							if (!success) {
								ToastUtil.show(getString(R.string.please_retry));
							}
						} catch (Exception e) {
							ToastUtil.show(getString(R.string.please_retry));
						}
					}
					break;
				case HANDLER_EXIT_APP:
					// Ends the press-again window, so the next back press shows the toast again.
					isCanExit = false;
					break;
			}
		}
	};

	/**
	 * Shows a share dialog for the bitmap last stored by saveImage, with the WX and SAVE types;
	 * any exception is swallowed.
	 */
	private void shareBitmap() {
		try {
			WXShareDialogBuilder builder = new WXShareDialogBuilder();
			builder.with(HomeWebActivity.this)
					.setBitmap(mBmFromWeb)
					.setCardView(new View(HomeWebActivity.this))
					.setShareTitle("分享")
					.setShareTypes(new WXShareDialogBuilder.ShareType[]{WXShareDialogBuilder.ShareType.WX, WXShareDialogBuilder.ShareType.SAVE})
					.build().show();
		} catch (Exception e) {

		}
	}

	/**
	 * Used by the title bar button; unlike onBackPressed, it does nothing at the start of history
	 * instead of exiting.
	 */
	private void webGoback() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	private void logOutNet() {
		// Sends the logout request with empty callbacks; exitApp runs right after, without waiting
		// for the result.
		DappJSONRequest.getInstence(HomeWebActivity.this).setUrl(GlobalUrl.getUrl_Logout()).setListener(new DappJSONRequest.RequestResultListener() {
			@Override
			public void onSuccess(JSONObject response) {
			}

			@Override
			public void onError(VolleyError error) {

			}
		}).build();
	}

	/**
	 * Example: a first call at t=0 sets isCanExit, shows a toast and schedules the reset at 2000
	 * ms. A second call before then clears the plugin environment and sends the finishaty
	 * broadcast.
	 */
	private void exitApp() {
		if(!isCanExit){
			isCanExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(HANDLER_EXIT_APP,2 * 1000);
		} else {
			mainApp.clearCurPluginEnv();
			Intent intent = new Intent();
			intent.setAction("com.xiaomi.d.aclient.global.finishaty");
			sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			// The WebView is destroyed before super.onDestroy tears down the window.
			mWebView.destroy();
		}
		super.onDestroy();
		LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS = false;
	}
}
