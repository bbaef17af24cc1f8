package com.xiaomi.d.aclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers for running the app in Robolectric as the launcher does. */
public final class AppRobolectric {
    private AppRobolectric() {
    }

    /** The server stand-in, running, with nothing learnt yet. */
    public static stubserver.StubServer freshServer() {
        stubserver.StubServer server = stubserver.StubServer.start();
        server.reset();
        return server;
    }

    /** A file of the server stand-in's work folder, "" while it is not there. */
    public static String serverFile(stubserver.StubServer server, String name) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(server.work, name).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The last SMS code the server stand-in wrote to its log. */
    public static String lastSmsCode() throws java.io.IOException {
        String code = null;
        for (String line : java.nio.file.Files.readAllLines(
                new java.io.File(System.getProperty("stub.server.work"), "server.log").toPath())) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^sms \\S+ code (\\d+)").matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /** Grants the app the permissions its screens ask for, as a user would. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.REQUEST_INSTALL_PACKAGES");
    }

    /** Idles the main looper until the condition holds (Volley answers arrive on it). */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Lets the app's clock run on by ms, running what falls due on the main looper. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * A new Robolectric application for each test: process-wide singletons that keep the first
     * context they were given are let go, as a new process would.
     */
    public static void newProcess() {
        try {
            for (String[] f : new String[][] {{"com.xiaomi.d.aclient.plugins.utils.NativePluginDBUtils", "m_instance"},
                    {"com.xiaomi.d.aclient.lib.utils.RequestQueueManager", "instance"}}) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                if (field.get(null) instanceof com.xiaomi.d.aclient.lib.utils.RequestQueueManager) {
                    ((com.xiaomi.d.aclient.lib.utils.RequestQueueManager) field.get(null)).getRequestQueue().stop();
                }
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.xiaomi.d.aclient.ui.activity.LockManagerActivity.DAPP_KEY_UNLOCK_SUCCESS = false;
        // push: the handler is made once per process, bound to that process's application
        try {
            java.lang.reflect.Field handler = MIPush.class.getDeclaredField("handler");
            handler.setAccessible(true);
            handler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MIPush.mRegId = null;
        ((MainApplication) RuntimeEnvironment.getApplication()).initPullDevice();
    }

    /**
     * Logs in through the login screen from a device the server already knows for the user, and
     * returns the login screen once it has started the plugin sync service.
     */
    public static com.xiaomi.d.aclient.ui.activity.LoginActivity loginAs(stubserver.StubServer server, String user,
            String password) throws java.io.IOException {
        Activity splash = launch().get();
        waitFor(splash::isFinishing, 15000);
        final com.xiaomi.d.aclient.ui.activity.LoginActivity login =
                (com.xiaomi.d.aclient.ui.activity.LoginActivity) startNext(splash);
        java.nio.file.Files.write(new java.io.File(server.work, "verified.txt").toPath(),
                (user + "\t" + MainApplication.instance.getDigitalSign() + "\t\n").getBytes());
        ((android.widget.EditText) login.findViewById(R.id.et_input_mail)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.et_input_passwword)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        if (!waitFor(() -> shadowOf(login).peekNextStartedService() != null, 15000)) {
            throw new AssertionError("login did not start the plugin sync");
        }
        return login;
    }

    /** Draws the pattern (point indexes "0".."8") on a 3x3 gesture view with touch events. */
    public static void draw(View lock, String pattern) {
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        float left = (lock.getWidth() - cell * 3) / 2, top = (lock.getHeight() - cell * 3) / 2;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int p = pattern.charAt(i) - '0';
            float x = left + cell * (p % 3 + 0.5f), y = top + cell * (p / 3 + 0.5f);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == pattern.length() - 1) {
                lock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10 + 5,
                        android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with the intent the launcher sends. */
    public static ActivityController<Activity> launch() {
        newProcess();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent launch = new Intent(main);
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
            return Robolectric.buildActivity(cls, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, created and resumed as the system would. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every visible text on the screen, in layout order. */
    public static StringBuilder visibleTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
