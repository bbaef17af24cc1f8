/*
 * Covers the app update flow. The server's `version.json` advertises version code 2, and the
 * splash shows `UpdateAPPDialog` with the description. Confirming it downloads the file, clears
 * plugin files and the plugin database, and starts the package installer. A denied storage
 * permission leads to a retry button, and a missing file ends in a toast and a finished splash.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.xiaomi.d.aclient.plugins.utils.NativePluginDBUtils;
import com.xiaomi.d.aclient.ui.fragment.UpdateAPPDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A newer version on the server is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
    }

    /**
     * Writes the version file for the given download name, launches the splash and waits for the
     * dialog tagged `dialog`. It checks the description and presses OK, leaving the download
     * running.
     */
    private UpdateAPPDialog dialogFor(String file) throws Exception {
        Files.write(new File(server.work, "version.json").toPath(), ("{\"version_code\":2,\"desc\":\"修复了若干问题\","
                + "\"path\":\"https://api.example/files/" + file + "\"}").getBytes(StandardCharsets.UTF_8));
        final FragmentActivity splash = (FragmentActivity) AppRobolectric.launch().get();
        assertTrue(waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("dialog") != null, 15000));
        UpdateAPPDialog dialog = (UpdateAPPDialog) splash.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("修复了若干问题",
                ((TextView) dialog.getView().findViewById(R.id.Dialog_APPUpdate_Desc)).getText().toString());
        dialog.getView().findViewById(R.id.Dialog_AppUpdate_btnOK).performClick();
        return dialog;
    }

    @Test
    public void downloadsTheApkCleansPluginDataAndStartsTheInstaller() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A plugin file and a database record are created first so the update can be seen deleting
        // both.
        File plugin = new File(app.getDir("plugIn", 0), "old.zip");
        Files.write(plugin.toPath(), new byte[] {1, 2, 3});
        NativePluginDBUtils.getInstance(app).addNewInfo("1001", "{\"plugin_id\":\"1001\"}");
        assertTrue(app.getDatabasePath(NativePluginDBUtils.DATABASE_NAME).exists());

        final UpdateAPPDialog dialog = dialogFor("DAPP.apk");
        final FragmentActivity splash = dialog.getActivity();
        assertTrue(waitFor(splash::isFinishing, 15000));
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/DAPP.apk");
        assertArrayEquals(Files.readAllBytes(new File(server.work.getParentFile().getParentFile(),
                "stubs/server/data/files/DAPP.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertFalse(plugin.exists());
        assertFalse(app.getDatabasePath(NativePluginDBUtils.DATABASE_NAME).exists());

        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a `content:` URI from the app's file provider with read
        // permission granted, not as a `file:` path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.xiaomi.d.aclient.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deniedPermissionsOfferARetryThatAsksAgain() throws Exception {
        // `XXPermissions.request` answers from the permissions the app holds, so denying this one
        // sends it to `noPermission`. The splash then shows retry instead of the dialog.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Files.write(new File(server.work, "version.json").toPath(), "{\"version_code\":2,\"path\":\"https://api.example/files/DAPP.apk\"}".getBytes(StandardCharsets.UTF_8));
        final FragmentActivity splash = (FragmentActivity) AppRobolectric.launch().get();
        final android.view.View retry = splash.findViewById(R.id.btn_retry);
        assertTrue(waitFor(retry::isShown, 15000));
        // Permissions are granted only after retry is visible, so the second request sees them and
        // the dialog appears.
        AppRobolectric.grantAll();
        retry.performClick();
        assertTrue(waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("dialog") != null, 15000));
    }

    @Test
    public void failedDownloadToastsAndCloses() throws Exception {
        // The server has no such file, so the download fails: the failure toast is shown and the
        // splash finishes.
        final UpdateAPPDialog dialog = dialogFor("missing.apk");
        final FragmentActivity splash = dialog.getActivity();
        assertTrue(waitFor(splash::isFinishing, 15000));
        assertEquals("程序下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
