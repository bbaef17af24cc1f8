/*
 * Drives the plugin flows against a fresh stub server with a user already logged in. Each test
 * opens a plugin through `open`, which replays the intent the navigator recorded into a plugin
 * host activity. It then polls with `waitFor` until the expected fragment sits in the
 * `android.R.id.primary` container. Around that, the tests check the files on disk, the server's
 * logs and the activities started afterwards: downloads and their decrypted copies, removal of a
 * withdrawn plugin, going back to login, and a payment that comes back unpaid.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.example.plugin.attendance.RootFragment;
import com.xiaomi.d.aclient.app.EmptyTipFragment;
import com.xiaomi.d.aclient.plugin.PluginRootActivity;
import com.xiaomi.d.aclient.plugin.PlugsRootActivity_Orientation;
import com.xiaomi.d.aclient.plugins.utils.PluginNavigator;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Opening plugins, child screens, session expiry, usage log, payment. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private StubServer server;
    private LoginActivity login;

    /**
     * Runs before every test, so each one starts with a new server, all permissions granted and a
     * logged-in session held in `login`.
     */
    @Before
    public void setUp() throws Exception {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
        login = AppRobolectric.loginAs(server, "zhangsan", "Zs@2026pass");
    }

    /**
     * `startPlugin` only records an intent under Robolectric. This takes that intent, checks its
     * action and builds `PluginRootActivity` from it through create, start and resume.
     */
    private FragmentActivity open(String pluginId) {
        assertTrue(PluginNavigator.startPlugin(login, pluginId, null, null));
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals("com.xiaomi.d.aclient.startPluginRoot", intent.getAction());
        return Robolectric.buildActivity(PluginRootActivity.class, intent).setup().get();
    }

    private static Fragment shown(FragmentActivity a) {
        // The plugin's fragment is looked up in the `android.R.id.primary` container; this returns
        // null until the asynchronous load has put one there.
        return a.getSupportFragmentManager().findFragmentById(android.R.id.primary);
    }

    @Test
    public void openDownloadsDecryptsLoadsAndShowsTheRootThenUsesTheLocalCopy() throws Exception {
        // an older copy built for parent version 0: the app (version 1) may take the new one
        com.xiaomi.d.aclient.plugins.utils.NativePluginDBUtils.getInstance(login).addNewInfo("1001", "{\"plugin_id\":\"1001\",\"version\":\"1\",\"p_version\":\"0\",\"md5\":\"old\"}");
        final FragmentActivity root = open("1001");
        assertTrue(waitFor(() -> shown(root) instanceof RootFragment, 15000));
        // The unencrypted reference file lives two directories above the server's work directory,
        // under the stub data files.
        File plain = new File(server.work.getParentFile().getParentFile(), "stubs/server/data/files/attendance.plugin");
        String md5 = md5(plain);
        // The downloaded copy is named by the MD5 of the plain file. The decrypted copy sits in
        // `plugInTemp` as that MD5 plus `_plugin.zip`.
        File downloaded = new File(root.getDir("plugIn", 0), md5);
        File decrypted = new File(root.getDir("plugInTemp", 0), md5 + "_plugin.zip");
        assertTrue(downloaded.isFile());
        // The stored download differs from the plain bytes while the decrypted copy matches them,
        // so the file is kept on disk only in its encrypted form.
        assertFalse(java.util.Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(downloaded.toPath())));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(decrypted.toPath()));

        final FragmentActivity again = open("1001");
        assertTrue(waitFor(() -> shown(again) instanceof RootFragment, 15000));
        // Only lines exactly equal to this request text are counted. A count of 1 after two opens
        // shows the second open used the local copy.
        long downloads = Files.readAllLines(new File(server.work, "server.log").toPath()).stream()
                .filter(l -> l.equals("file attendance.plugin")).count();
        assertEquals(1, downloads);
    }

    @Test
    public void landscapePluginScreenKeepsItselfOnRotation() {
        assertTrue(PluginNavigator.startPlugin(login, "1001", null, null));
        // The recorded intent is redirected to the orientation-aware host class before the
        // activity is built.
        Intent intent = shadowOf(login).getNextStartedActivity().setClass(login, PlugsRootActivity_Orientation.class);
        ActivityController<PlugsRootActivity_Orientation> controller =
                Robolectric.buildActivity(PlugsRootActivity_Orientation.class, intent).setup();
        final FragmentActivity root = controller.get();
        assertTrue(waitFor(() -> shown(root) instanceof RootFragment, 15000));
        RuntimeEnvironment.setQualifiers("+land");
        // `assertSame` holds only if the controller passed the landscape change to the existing
        // instance instead of recreating it.
        controller.configurationChange();
        assertSame(root, controller.get());
        assertFalse(root.isFinishing());
        assertTrue(shown(root) instanceof RootFragment);
        assertNull(shadowOf(root).getNextStartedActivity());
    }

    private static String md5(File f) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    @Test
    public void withdrawnPluginIsUninstalledWithItsTip() throws Exception {
        // A withdrawn plugin shows the empty tip on the first open too, yet its zip and temp copy
        // are still installed at that point.
        final FragmentActivity first = open("1002");
        assertTrue(waitFor(() -> shown(first) instanceof EmptyTipFragment, 15000));
        com.xiaomi.d.aclient.plugins.entity.PluginEntity local =
                new com.xiaomi.d.aclient.plugins.utils.PluginUtils(first).getNativePlugins("1002");
        File stored = new File(local.getPath());
        File temp = new File(first.getDir("plugInTemp", 0), local.getMd5() + "_plugin.zip");
        assertTrue(stored.getName().endsWith(".zip") && stored.isFile() && temp.isFile());

        // `replace` is literal: if the spacing in `users.json` differs from `"1001", "1002"`,
        // nothing changes and the test times out.
        String users = new String(Files.readAllBytes(new File(server.work.getParentFile().getParentFile(),
                "stubs/server/data/users.json").toPath()), "UTF-8").replace("\"1001\", \"1002\"", "\"1001\"");
        Files.write(new File(server.work, "users.json").toPath(), users.getBytes("UTF-8"));
        final FragmentActivity second = open("1002");
        // Removal happens asynchronously after the tip appears, so the wait covers both conditions
        // together.
        assertTrue(waitFor(() -> shown(second) instanceof EmptyTipFragment && !stored.exists(), 15000));
        assertFalse(temp.exists());
        assertEquals(null, new com.xiaomi.d.aclient.plugins.utils.PluginUtils(second).getNativePlugins("1002"));
    }

    @Test
    public void expiredSessionSendsBackToLogin() {
        // After `server.reset()`, opening a plugin finishes the root and starts login, and the app
        // clears its current user.
        server.reset();
        FragmentActivity root = open("1001");
        assertTrue(waitFor(root::isFinishing, 15000));
        Intent login = shadowOf(root).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags()); // the old screens go
        assertEquals(null, MainApplication.instance.getCurLoginUser());
    }

    @Test
    public void childScreenLocalPluginUsageLogSessionCheckAndPayment() throws Exception {
        final FragmentActivity root = open("1001");
        assertTrue(waitFor(() -> shown(root) instanceof RootFragment, 15000));
        RootFragment plugin = (RootFragment) shown(root);

        plugin.openDetail();
        // `openDetail` only records a child intent. The child activity is built from that intent
        // by hand.
        Intent child = shadowOf(root).getNextStartedActivity();
        assertEquals("com.xiaomi.d.aclient.plugin.startPluginChild", child.getAction());
        final FragmentActivity detail = Robolectric.buildActivity(com.xiaomi.d.aclient.plugin.PluginChildActivity.class,
                child).setup().get();
        assertTrue(shown(detail) instanceof RootFragment.DetailFragment);

        // The stored local record is serialised to JSON as the `plugin` extra that
        // `LocalPluginActivity` reads.
        Intent local = new Intent().putExtra("plugin", com.xiaomi.d.aclient.lib.utils.JSONUtil.format(
                new com.xiaomi.d.aclient.plugins.utils.PluginUtils(root).getNativePlugins("1001")));
        FragmentActivity localRoot = Robolectric.buildActivity(com.xiaomi.d.aclient.plugin.LocalPluginActivity.class,
                local).setup().get();
        assertTrue(shown(localRoot) instanceof RootFragment);

        com.xiaomi.d.aclient.utils.StatUtils.updateCrash("opened attendance");
        // The log line is the logged-in user's name followed directly by the message, with no
        // separator.
        assertTrue(waitFor(() -> AppRobolectric.serverFile(server, "plugin.log").contains("zhangsanopened attendance"), 15000));

        // the payment from a plugin screen hosted by the app's own resources (Robolectric's
        // plugin resources lack the framework drawables a progress dialog needs)
        FragmentActivity host = Robolectric.buildActivity(com.xiaomi.d.aclient.app.BaseActivity.class).setup().get();
        RootFragment payer = new RootFragment();
        // `commitNow` attaches the fragment synchronously, so `pay` runs on an attached fragment.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, payer).commitNow();
        // The flag starts true so the wait can see the callback set it to false. A one-element
        // array lets the lambda write it.
        final boolean[] paid = {true};
        payer.pay("A-1001", (type, success) -> paid[0] = success);
        // The `PayTask` shown here always returns an unpaid status, so the callback reports
        // failure. The fail toast then appears, and the server still logs the order.
        assertTrue(waitFor(() -> !paid[0], 15000));
        assertEquals(host.getString(R.string.pay_result_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(AppRobolectric.serverFile(server, "server.log").contains("pay order A-1001 bank alipay"));

        com.xiaomi.d.aclient.lib.model.GeneralResponse expired = new com.xiaomi.d.aclient.lib.model.GeneralResponse();
        expired.setCode(1011);
        // Given code 1011, `answer` returns false and finishes the plugin's root activity.
        assertFalse(plugin.answer(expired));
        assertTrue(root.isFinishing());

        MainApplication app = (MainApplication) MainApplication.instance;
        // The sync list is set up once before and once after a fresh login. `updatePluginNet` then
        // refreshes it from the server until it holds two plugins.
        app.initSyncPlugins(null);
        AppRobolectric.loginAs(server, "zhangsan", "Zs@2026pass");
        app.initSyncPlugins(null);
        app.updatePluginNet();
        assertTrue(waitFor(() -> app.getAllSyncPlugins().size() == 2, 15000));
    }

}
