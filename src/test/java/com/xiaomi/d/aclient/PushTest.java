/*
 * Covers push registration and crash reporting against a fresh stub server. Registration ids reach
 * the server's `regid.txt` whether they exist at login or arrive later. Tapped messages open the
 * splash screen before unlock and `HandActionActivity` after it. A caught crash is written to
 * `crash.log` and also reaches `plugin.log`.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.ui.activity.HandActionActivity;
import com.xiaomi.d.aclient.ui.activity.LockManagerActivity;
import com.xiaomi.d.aclient.ui.activity.SplashActivity;
import com.xiaomi.d.aclient.utils.CrashHandlerCustom;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Push registration, reg id upload, tapped messages; crash reports. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StubServer server;
    private Application app;

    /**
     * Unlike the plugin tests, no one is logged in here; tests that need a session call `loginAs`
     * themselves.
     */
    @Before
    public void setUp() {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
        app = RuntimeEnvironment.getApplication();
    }


    @Test
    public void regIdFromRegistrationIsUploadedAtLogin() throws Exception {
        AppRobolectric.loginAs(server, "zhangsan", "Zs@2026pass");
        String regId = MiPushClient.getRegId(app);
        assertEquals(regId, MIPush.mRegId);
        // Each upload line is the digital sign, a tab, then the registration id.
        assertTrue(waitFor(() -> AppRobolectric.serverFile(server, "regid.txt").contains(MainApplication.instance.getDigitalSign() + "\t" + regId), 15000));
        assertTrue(waitFor(() -> DConfig.Preference.getBooleanPref(app, MIPush._ProfPull_Initialization, false), 15000));
    }

    @Test
    public void regIdArrivingAfterLoginIsUploaded() throws Exception {
        AppRobolectric.loginAs(server, "zhangsan", "Zs@2026pass");
        // The first upload must land before the reset. Otherwise a late first upload could satisfy
        // the final check.
        assertTrue(waitFor(() -> !AppRobolectric.serverFile(server, "regid.txt").isEmpty(), 15000));
        server.reset();
        // Clearing the held id means the check after re-registering depends on the id uploaded
        // from the new registration.
        MIPush.mRegId = null;
        MiPushClient.registerPush(app, MIPush.APP_ID, MIPush.APP_KEY);
        assertTrue(waitFor(() -> AppRobolectric.serverFile(server, "regid.txt").contains(MiPushClient.getRegId(app)), 15000));
    }

    @Test
    public void tappedMessageOpensSplashBeforeUnlockAndTheActionListAfter() {
        AppRobolectric.newProcess();
        MiPushClient.sendMessage(app, "{\"type\":\"web\",\"content\":\"https://wx.staging.example/a\",\"title\":\"t\"}");
        AppRobolectric.advance(10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("dapp_pull_info").contains("https://wx.staging.example/a"));

        LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS = true;
        MiPushClient.sendMessage(app, "{\"type\":\"plugin\",\"content\":\"1001\"}");
        AppRobolectric.advance(10);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(HandActionActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from the application context rather than an activity, which
        // Android only allows with `FLAG_ACTIVITY_NEW_TASK`.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(started.getStringExtra("dapp_pull_info").contains("\"plugin\""));
    }

    @Test
    public void uncaughtExceptionIsRecordedAndSent() throws Exception {
        CrashHandlerCustom.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File log = new File(app.getFilesDir(), "crash.log");
        String report = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The report is passed as the assertion message, so a failure prints the whole file.
        assertTrue(report, report.contains("ErrorInformation:boom"));
        assertTrue(report.contains("threadName:" + Thread.currentThread().getName()));
        assertTrue(waitFor(() -> AppRobolectric.serverFile(server, "plugin.log").contains("ErrorInformation:boom"), 15000));
    }
}
