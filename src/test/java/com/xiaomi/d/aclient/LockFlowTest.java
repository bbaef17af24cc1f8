/*
 * Tests plugin sync after login, setting and verifying the gesture lock, the fingerprint set and
 * verify paths, and the routing screen that picks either the web home page or a plugin. Each test
 * starts a fresh server. lockScreen mimics a cold start through LockManagerActivity, which
 * finishes at once and starts the set screen when no gesture is stored or the verify screen when
 * one is. Patterns are entered with AppRobolectric.draw as strings of cell indexes. Fingerprints
 * are scripted through Robolectric's ShadowFingerprintManager, then delivered by advancing. Steps
 * pass state through DConfig preferences: the gesture result key and the finger result flag.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.advance;
import static com.xiaomi.d.aclient.AppRobolectric.draw;
import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.utils.PluginUtils;
import com.xiaomi.d.aclient.ui.Task.PluginSyncServices;
import com.xiaomi.d.aclient.ui.activity.FingerprintSetActivity;
import com.xiaomi.d.aclient.ui.activity.GestureLockSetActivity;
import com.xiaomi.d.aclient.ui.activity.GestureLockVerifyActivity;
import com.xiaomi.d.aclient.ui.activity.HandActionActivity;
import com.xiaomi.d.aclient.ui.activity.HomeWebActivity;
import com.xiaomi.d.aclient.ui.activity.LockManagerActivity;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Plugin sync, gesture lock set and unlock, fingerprint, action routing. */
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
    }

    /**
     * Builds the activity from an explicit intent so its extras reach getIntent(); setup() runs it
     * to the resumed, visible state.
     */
    private static Activity start(Class<? extends Activity> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Activity lockScreen() {
        AppRobolectric.newProcess();
        // LockManagerActivity only decides and forwards: it must be finishing right after setup,
        // and startNext builds the activity it started.
        Activity manager = start(LockManagerActivity.class, null);
        assertTrue(manager.isFinishing());
        Activity lock = AppRobolectric.startNext(manager);
        // as a user would, look at the screen for a moment: its fingerprint set-up runs meanwhile
        for (int i = 0; i < 8; i++) {
            try {
                // Eight rounds of a 25 ms real sleep plus advance(100) give that set-up both
                // wall-clock time and scheduler time.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            advance(100);
        }
        return lock;
    }

    private static String tip(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void syncInstallsTheBundledPluginMarksStatusesAndBroadcastOpensTheLock() throws Exception {
        // Logging in must start the sync service. Robolectric does not run started services by
        // itself, so the service is built from that intent and given one startCommand.
        final LoginActivity login = AppRobolectric.loginAs(server, "zhangsan", "Zs@2026pass");
        Intent service = shadowOf(login).getNextStartedService();
        Robolectric.buildService(PluginSyncServices.class, service).create().startCommand(0, 1);

        // The bundled plugin 1002 must now exist as a file whose name is its MD5 plus .zip.
        PluginEntity bundled = new PluginUtils(login).getNativePlugins("1002");
        assertNotNull(bundled);
        assertTrue(new File(bundled.getPath()).isFile());
        assertTrue(bundled.getPath().endsWith(bundled.getMd5() + ".zip"));
        MainApplication app = (MainApplication) login.getApplication();
        // After sync, 1002 is marked synced while 1001 keeps the null status.
        assertEquals(PluginEntity.SyncStatus._status_Syncted, app.getPluginById("1002").getStatus());
        assertEquals(PluginEntity.SyncStatus._status_null, app.getPluginById("1001").getStatus());

        // Once sync is done, the login screen finishes and LockManagerActivity is the next
        // activity started.
        assertTrue(waitFor(login::isFinishing, 5000));
        assertEquals(LockManagerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setGestureDrawTwiceAndSaveGoesHome() {
        Activity set = lockScreen();
        assertTrue(set instanceof GestureLockSetActivity);
        // 01258 names five cells; the first draw only asks for the pattern again.
        draw(set.findViewById(R.id.gesture_locker_view), "01258");
        assertEquals(set.getString(R.string.gesture_set_input_again), tip(set, R.id.gesture_tip));
        draw(set.findViewById(R.id.gesture_locker_view), "01258");
        assertEquals(set.getString(R.string.gesture_set_success), tip(set, R.id.gesture_tip));
        // btn_ok stores the pattern as the same digit string under the gesture result key.
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals("01258", DConfig.Preference.getStringPref(set, LockManagerActivity.DAPP_KEY_GESTURE_RESULT, ""));
        // Waits through up to four advance(1000) steps for the screen to finish;
        // HandActionActivity must come next.
        for (int i = 0; i < 4 && !set.isFinishing(); i++) {
            advance(1000);
        }
        assertTrue(set.isFinishing());
        assertEquals(HandActionActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setGestureRejectsShortAndMismatchedPatterns() {
        Activity set = lockScreen();
        // Two cells are too few, and the tip asks for at least four.
        draw(set.findViewById(R.id.gesture_locker_view), "01");
        assertEquals(set.getString(R.string.gesture_set_input_4_tip), tip(set, R.id.gesture_tip));
        draw(set.findViewById(R.id.gesture_locker_view), "0123");
        // A valid first pattern followed by a different second one gives the mismatch tip and
        // leaves btn_ok disabled.
        draw(set.findViewById(R.id.gesture_locker_view), "0124");
        assertEquals(set.getString(R.string.gesture_set_input_wrong), tip(set, R.id.gesture_tip));
        assertFalse(set.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void rightPatternUnlocksAndThreeWrongOnesLogOut() {
        // A stored gesture makes lockScreen land on the verify screen instead of the set screen.
        DConfig.Preference.setStringPref(RuntimeEnvironment.getApplication(), LockManagerActivity.DAPP_KEY_GESTURE_RESULT, "03678");
        Activity verify = lockScreen();
        assertTrue(verify instanceof GestureLockVerifyActivity);
        // The right pattern unlocks at once, with no advance needed.
        draw(verify.findViewById(R.id.gesture_locker_view), "03678");
        assertTrue(verify.isFinishing());
        assertEquals(HandActionActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

        // A second cold start asks for the pattern again.
        verify = lockScreen();
        // After three wrong patterns in a row, the relogin tip shows and both the stored gesture
        // and the current user are cleared.
        for (String wrong : new String[] {"0123", "1234", "2345"}) {
            draw(verify.findViewById(R.id.gesture_locker_view), wrong);
        }
        assertEquals(verify.getString(R.string.unlock_failed_relogin), tip(verify, R.id.verify_top_tip));
        assertEquals("", DConfig.Preference.getStringPref(verify, LockManagerActivity.DAPP_KEY_GESTURE_RESULT, ""));
        assertNull(MainApplication.instance.getCurLoginUser());
        // The login screen starts only after a delay, so its intent is read after advance(1000).
        advance(1000);
        Intent login = shadowOf(verify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // CLEAR_TASK clears the old screens with it
    }

    private static org.robolectric.shadows.ShadowFingerprintManager fp(FingerprintManager fm) {
        // Shadow.extract returns Robolectric's shadow of the system FingerprintManager, through
        // which the test sets up the hardware and the results.
        return org.robolectric.shadow.api.Shadow.extract(fm);
    }

    private static FingerprintManager sensorWithOneFinger() {
        FingerprintManager fm = (FingerprintManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.FINGERPRINT_SERVICE);
        // Hardware present and one enrolled finger, so the screens see a usable sensor.
        fp(fm).setIsHardwareDetected(true);
        fp(fm).setDefaultFingerprints(1);
        return fm;
    }

    @Test
    public void fingerprintSetOnMatchAndGivesUpAfterTwoFailures() {
        FingerprintManager fm = sensorWithOneFinger();
        Activity set = start(FingerprintSetActivity.class, null);
        // btn_set_ok starts authentication; the shadow then reports a success to it, and
        // advance(10) lets the result be handled.
        set.findViewById(R.id.btn_set_ok).performClick();
        fp(fm).authenticationSucceeds();
        AppRobolectric.advance(10);
        // A match stores true under the finger result key and closes the screen.
        assertTrue(DConfig.Preference.getBooleanPref(set, "dapp_key_finger_result", false));
        assertTrue(set.isFinishing());

        // On a new set screen, the first failure shows the verify-failed tip and the second shows
        // the try-later tip and finishes the screen.
        set = start(FingerprintSetActivity.class, null);
        set.findViewById(R.id.btn_set_ok).performClick();
        fp(fm).authenticationFails();
        AppRobolectric.advance(10);
        assertEquals(set.getString(R.string.biometricprompt_verify_failed), tip(set, R.id.tv_top_tip));
        fp(fm).authenticationFails();
        AppRobolectric.advance(10);
        assertEquals(set.getString(R.string.verify_failed_next_try), tip(set, R.id.tv_top_tip));
        assertTrue(set.isFinishing());
    }

    @Test
    public void fingerUnlocksTheVerifyScreen() {
        FingerprintManager fm = sensorWithOneFinger();
        DConfig.Preference.setStringPref(RuntimeEnvironment.getApplication(), LockManagerActivity.DAPP_KEY_GESTURE_RESULT, "03678");
        // A gesture and the finger flag are both stored, so the verify screen offers the
        // fingerprint.
        DConfig.Preference.setBooleanPref(RuntimeEnvironment.getApplication(), "dapp_key_finger_result", true);
        final Activity verify = lockScreen();
        // Advances in steps of 100 until the finger icon is visible, and only then sends the
        // scripted success.
        assertTrue(waitFor(() -> {
            advance(100);
            return verify.findViewById(R.id.iv_finger_lock).getVisibility() == android.view.View.VISIBLE;
        }, 5000));
        fp(fm).authenticationSucceeds();
        advance(10);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void actionRoutingOpensHomePageOrPlugin() {
        // With no extras, the routing screen opens the web home page.
        Activity hand = start(HandActionActivity.class, null);
        Intent next = shadowOf(hand).getNextStartedActivity();
        assertEquals(HomeWebActivity.class.getName(), next.getComponent().getClassName());

        Bundle web = new Bundle();
        // dapp_pull_info of type web passes its content to HomeWebActivity as the url extra.
        web.putString("dapp_pull_info", "{\"type\":\"web\",\"content\":\"https://wx.staging.example/notice\"}");
        next = shadowOf(start(HandActionActivity.class, web)).getNextStartedActivity();
        assertEquals("https://wx.staging.example/notice", next.getStringExtra("url"));

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PluginEntity plugin = new PluginEntity();
        plugin.setPlugin_id("1001");
        com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity group = new com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity();
        group.getData().add(plugin);
        java.util.ArrayList<com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity> groups = new java.util.ArrayList<>();
        groups.add(group);
        // Registers plugin 1001 so the plugin_action content has a plugin to resolve.
        app.initSyncPlugins(groups);
        Bundle action = new Bundle();
        action.putString("dapp_pull_info", "{\"type\":\"plugin_action\",\"content\":\"Detail?pluginId=1001&day=5\"}");
        // The static flag is set directly before the routing screen starts, so it sees an unlocked
        // state.
        LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS = true;
        hand = start(HandActionActivity.class, action);
        next = shadowOf(hand).getNextStartedActivity();
        assertEquals("com.xiaomi.d.aclient.startPluginRoot", next.getAction());
        assertEquals("XMPlugin://Detail", next.getDataString());
        assertEquals("5", next.getStringExtra("day"));
    }
}
