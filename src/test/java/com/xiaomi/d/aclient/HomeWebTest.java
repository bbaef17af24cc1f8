/*
 * Drives the web home screen under Robolectric. setUp calls AppRobolectric's freshServer, grantAll
 * and loginAs, then builds HomeWebActivity, so every test starts from a logged-in user and a fully
 * set-up activity. Tests call the activity's bridge methods the way page script would, through
 * fromPage. They then read results from shadows: the web view's last loaded URL, started intents,
 * the latest dialog, popup and toast, and sent broadcasts. The image tests build PNG data URLs in
 * memory and check what a save writes under the public DCIM folder.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.ui.activity.HomeWebActivity;
import com.xiaomi.d.aclient.ui.activity.LockManagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The web home page, its JavaScript bridge, logout, share and save an image. */
@RunWith(RobolectricTestRunner.class)
public class HomeWebTest {
    /**
     * Fresh for each test; the logout test asks it whether the user's session still exists.
     */
    private StubServer server;
    private HomeWebActivity home;
    /**
     * Kept after setUp so a test can call newIntent on the running activity rather than build a
     * second one.
     */
    private org.robolectric.android.controller.ActivityController<HomeWebActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
        AppRobolectric.loginAs(server, "zhangsan", "Zs@2026pass");
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // tests see it fully shown.
        controller = Robolectric.buildActivity(HomeWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeWebActivity.class)).setup();
        home = controller.get();
    }

    /**
     * Reads the last URL handed to loadUrl on the web view found by the web_view id.
     */
    private static String loadedUrl(Activity home) {
        View web = home.findViewById(R.id.web_view);
        // Robolectric's shadow that records loaded URLs belongs to the platform WebView, so the
        // layout's wrapper view is unwrapped through getView() first.
        android.webkit.WebView system = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web).getView();
        return shadowOf(system).getLastLoadedUrl();
    }

    /** Calls the bridge as a page does: on a background thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // join makes the bridge call finish before the test goes on; the advance that follows then
        // lets work posted to the main thread run before anything is checked.
        Thread t = new Thread(call);
        t.start();
        t.join();
        AppRobolectric.advance(10);
    }

    @Test
    public void opensTheHomeUrlWithCookiesAndLoadsANewUrl() {
        // setUp already started the activity, so the URL it loaded must be HOME_URL.
        assertEquals(HomeWebActivity.HOME_URL, loadedUrl(home));
        String session = DConfig.Preference.getStringPref(home, "sessionId", "");
        // The stored session string must begin with DAPPSESSID=, and the cookie manager must hold
        // it, together with the device sign, for the app's host.
        assertTrue(session.startsWith("DAPPSESSID="));
        String cookies = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie("wxapi.d.mi.com");
        assertNotNull(cookies);
        assertTrue(cookies, cookies.contains(session));
        assertTrue(cookies, cookies.contains("xmimei=" + MainApplication.instance.getDigitalSign()));

        // a link on the page: the app's own site loads here, another site goes to the browser
        android.webkit.WebView system = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) home.findViewById(R.id.web_view)).getView();
        // Mixed content is checked on the settings of the platform view the wrapper created.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, system.getSettings().getMixedContentMode());
        android.webkit.WebViewClient client = shadowOf(system).getWebViewClient();
        // The client is called directly, as the web view would call it; a URL under HOME_URL must
        // load in place and become the last loaded URL.
        client.shouldOverrideUrlLoading(system, HomeWebActivity.HOME_URL + "/list");
        assertEquals(HomeWebActivity.HOME_URL + "/list", loadedUrl(home));
        // A URL on another site must leave the last loaded URL unchanged and instead start an
        // activity whose data is that URL.
        client.shouldOverrideUrlLoading(system, "https://other.example/page");
        assertEquals(HomeWebActivity.HOME_URL + "/list", loadedUrl(home));
        assertEquals("https://other.example/page", shadowOf(home).getNextStartedActivity().getDataString());

        Intent next = new Intent(home, HomeWebActivity.class).putExtra("url", "https://wx.staging.example/news");
        // newIntent delivers the intent to the running activity, and its url extra must replace
        // the page.
        controller.newIntent(next);
        assertEquals("https://wx.staging.example/news", loadedUrl(home));
    }

    @Test
    public void bridgeSetsTitleTitleBarAndBackArrow() throws Exception {
        // Each bridge call runs off the main thread through fromPage, and the view is read only
        // after fromPage's advance.
        fromPage(() -> home.setWebTitle("通知"));
        assertEquals("通知", ((TextView) home.findViewById(com.xiaomi.d.aclient.lib.R.id.BaseTitle_Title)).getText());
        fromPage(() -> home.setLeftBackVisible(true));
        assertEquals(View.VISIBLE, home.getBasicTitle().getBtnLeft().getVisibility());
        // Hiding the title bar must give GONE, not INVISIBLE.
        fromPage(() -> home.setTitlbarVisible(false));
        assertEquals(View.GONE, home.getBasicTitle().getVisibility());
    }

    @Test
    public void handActionOpensThePluginAndABadActionToastsRetry() throws Exception {
        // One group holding plugin 1001 is registered with the application, so the action's
        // pluginId has a plugin to find.
        PluginEntity plugin = new PluginEntity();
        plugin.setPlugin_id("1001");
        PluginGroupEntity group = new PluginGroupEntity();
        group.getData().add(plugin);
        ArrayList<PluginGroupEntity> groups = new ArrayList<>();
        groups.add(group);
        ((MainApplication) MainApplication.instance).initSyncPlugins(groups);
        // The action name comes before the query; pluginId picks the plugin, and day=5 must arrive
        // as the string extra 5 on the started intent.
        fromPage(() -> home.handAction("Detail?pluginId=1001&day=5"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.xiaomi.d.aclient.startPluginRoot", started.getAction());
        assertEquals("5", started.getStringExtra("day"));

        // With no query there is no plugin to find; no activity is checked here, only the retry
        // toast.
        fromPage(() -> home.handAction("Detail-without-plugin"));
        assertEquals(home.getString(R.string.please_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageWatermarksOpensTheShareDialogAndSavesToTheGallery() throws Exception {
        // A 200x120 all-white bitmap, PNG-encoded, then wrapped as a base64 data URL; NO_WRAP
        // keeps line breaks out of the string.
        Bitmap image = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFFFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        fromPage(() -> home.saveImage(data));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The Camera folder under DCIM is made before the click, so the save lands there; the next
        // test leaves it out.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // find walks the dialog's whole view tree for a TextView whose text equals save_txt
        // exactly.
        View save = find(dialog.getWindow().getDecorView(), home.getString(R.string.save_txt));
        assertNotNull(save);
        save.performClick();
        File[] saved = camera.listFiles();
        // Exactly one file may be in the folder after the save.
        assertEquals(1, saved.length);
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        boolean marked = false;
        // The source image is pure white, so any pixel whose RGB bits differ from white shows that
        // something was drawn; the mask drops alpha, and both loops stop at the first such pixel.
        for (int x = 0; x < written.getWidth() && !marked; x++) {
            for (int y = 0; y < written.getHeight() && !marked; y++) {
                marked = (written.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF;
            }
        }
        assertTrue("the user name is drawn on the image", marked);
        // A successful save also closes the share dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void saveWithNoPictureAsksToWaitAndWithNoCameraFolderGoesToTheGallery() throws Exception {
        fromPage(() -> home.saveImage("data:image/png;base64,AAAA")); // not a picture: the card view is captured
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), home.getString(R.string.save_txt)).performClick();
        // With no usable image, the click shows only the tip_wait toast and leaves the dialog
        // open.
        assertEquals(home.getString(R.string.tip_wait), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A 20x20 bitmap that is never erased stays transparent, yet it is still a valid PNG.
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        fromPage(() -> home.saveImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        // Read again, because each saveImage call opens its own dialog.
        dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), home.getString(R.string.save_txt)).performClick();
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
        // With no Camera folder, the last broadcast must carry a content URI rather than a file
        // path.
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("content", sent.get(sent.size() - 1).getData().getScheme()); // the gallery's own address
    }

    /**
     * Depth-first search that returns the first TextView (Button included, as a subclass) whose
     * text equals the given string, or null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void exitLogsOutEndsTheSessionAndClosesEveryScreen() throws Exception {
        // loginAs in setUp left a session for the user on the server.
        assertTrue(server.hasSession("zhangsan"));
        fromPage(() -> home.showSaveExit());
        // showSaveExit must show a popup; the application shadow keeps the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.PopViewSetting_btnExit).performClick();
        // The logout goes through the server, so the test waits, with a limit of 15000, for the
        // session to disappear.
        assertTrue(waitFor(() -> !server.hasSession("zhangsan"), 15000));
        assertEquals(null, MainApplication.instance.getCurLoginUser());
        // The stored gesture pattern must be empty after logout, and the screen must be finishing.
        assertEquals("", DConfig.Preference.getStringPref(home, LockManagerActivity.DAPP_KEY_GESTURE_RESULT, ""));
        assertTrue(home.isFinishing());
    }
}
