/*
 * Starts the app from the launcher with the stub server stopped. It checks that the splash shows a
 * retry button carrying the error, and that tapping it hides the button until the next failed
 * check.
 */
package com.xiaomi.d.aclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.xiaomi.d.aclient.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher start and the version check with no server to answer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsRetryWithTheErrorAndRetryAsksAgain() {
        stubserver.StubServer.stop();
        Activity splash = AppRobolectric.launch().get();
        assertTrue(splash instanceof SplashActivity);
        // The digital sign must be exactly 16 lowercase hex characters.
        assertTrue(MainApplication.instance.getDigitalSign().matches("[0-9a-f]{16}"));
        final Button retry = (Button) splash.findViewById(R.id.btn_retry);
        assertTrue(AppRobolectric.waitFor(() -> retry.getVisibility() == View.VISIBLE, 15000));
        assertTrue(retry.getText().toString().endsWith(",请重试"));
        retry.performClick();
        // The click hides the button synchronously; it comes back only after the repeated check
        // fails again.
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(AppRobolectric.waitFor(() -> retry.getVisibility() == View.VISIBLE, 15000));
    }
}
