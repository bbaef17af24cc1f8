/*
 * Walks through the login screens. loginScreen launches the app, waits for the splash to finish
 * and builds the LoginActivity it started; typeAndLogin then fills in both fields and clicks.
 * Results are waited for with waitFor, not read at once. Each wait looks for a visible effect: a
 * started activity, a toast, or the start of the plugin sync service, which serviceStarted takes
 * as proof of a finished login. The SMS test reads the sent code from AppRobolectric.lastSmsCode
 * and types one character into each box.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.xiaomi.d.aclient.global.DConfig;
import com.xiaomi.d.aclient.ui.Task.PluginSyncServices;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.activity.PhoneVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Version check, auto-login, login and SMS device verification. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
    }

    /**
     * Fails unless the splash finishes within 15000 and the activity it started is LoginActivity.
     */
    private LoginActivity loginScreen() {
        Activity splash = AppRobolectric.launch().get();
        assertTrue(waitFor(splash::isFinishing, 15000));
        Activity next = AppRobolectric.startNext(splash);
        assertTrue(next instanceof LoginActivity);
        return (LoginActivity) next;
    }

    private static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_input_mail)).setText(user);
        ((EditText) login.findViewById(R.id.et_input_passwword)).setText(password);
        // The fields are filled through setText and the button is clicked; no key events are sent.
        login.findViewById(R.id.bt_login).performClick();
    }

    private static boolean serviceStarted(Activity a) {
        Intent service = shadowOf(a).getNextStartedService();
        // getNextStartedService removes the intent it returns, so each call looks at the next
        // started service; null means none has started yet.
        return service != null && service.getComponent().getClassName().equals(PluginSyncServices.class.getName());
    }

    @Test
    public void upToDateWithoutSessionOpensLogin() {
        // All the checks are inside loginScreen: launching must reach the login screen.
        loginScreen();
    }

    @Test
    public void newDeviceIsVerifiedBySmsThenLoginSucceedsAndAutoLoginFollows() throws Exception {
        final LoginActivity login = loginScreen();
        typeAndLogin(login, "zhangsan", "Zs@2026pass");
        // The first login on this device must start a verify screen rather than open a session.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
        Activity verify = AppRobolectric.startNext(login);
        assertTrue(verify instanceof PhoneVerifyActivity);
        // The code is read only once the resend button's text shows the countdown suffix.
        assertTrue(waitFor(() -> ((Button) verify.findViewById(R.id.bt_reget)).getText().toString().endsWith("秒"), 15000));
        String code = AppRobolectric.lastSmsCode();
        assertNotNull(code);
        ViewGroup boxes = (ViewGroup) verify.findViewById(R.id.view_input_code);
        // One character goes into each child box, and no button is clicked: typing the code alone
        // must finish the verify screen.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        assertTrue(waitFor(verify::isFinishing, 15000));

        // Back on the same login screen, the now-verified device logs in and the sync service
        // starts.
        typeAndLogin(login, "zhangsan", "Zs@2026pass");
        assertTrue(waitFor(() -> serviceStarted(login), 15000));
        assertEquals("zhangsan", MainApplication.instance.getCurLoginUser().getUsername());
        // The login leaves two sync plugins and stores the user name under User_Info.
        assertEquals(2, MainApplication.instance.getAllSyncPlugins().size());
        assertEquals("zhangsan", DConfig.Preference.getStringPref(login, "User_Info", ""));

        // the next start holds the session: the splash logs in by itself
        final Activity splash = AppRobolectric.launch().get();
        // The relaunch logs in from the kept session: the sync service starts and the splash stays
        // open.
        assertTrue(waitFor(() -> serviceStarted(splash), 15000));
        assertFalse(splash.isFinishing());
        // and the login screen fills in the last user's name
        EditText name = (EditText) loginScreenAfterLogout().findViewById(R.id.et_input_mail);
        assertEquals("zhangsan", name.getText().toString());
    }

    private LoginActivity loginScreenAfterLogout() {
        // loginOut ends the session, yet the next login screen must still be filled with the last
        // name.
        MainApplication.instance.loginOut();
        return loginScreen();
    }

    @Test
    public void wrongPasswordToastsTheServerMessage() {
        final LoginActivity login = loginScreen();
        typeAndLogin(login, "zhangsan", "wrong-pass");
        assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // A rejected password must not start any screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeToastsAndClearsTheBoxes() {
        final LoginActivity login = loginScreen();
        typeAndLogin(login, "lisi", "Ls#2026pass");
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
        Activity verify = AppRobolectric.startNext(login);
        ViewGroup boxes = (ViewGroup) verify.findViewById(R.id.view_input_code);
        // Each box gets 9; the error toast must follow, then the first box is empty again and the
        // screen stays open.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText("9");
        }
        assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(0, ((EditText) boxes.getChildAt(0)).length());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void fieldChecksStopTheLoginBeforeAnyRequest() {
        LoginActivity login = loginScreen();
        EditText password = (EditText) login.findViewById(R.id.et_input_passwword);
        Button button = (Button) login.findViewById(R.id.bt_login);
        password.setText("secret");
        // A password alone leaves the button disabled, and Enter in the password field must not
        // start a login, so the label stays login_bt.
        assertFalse(button.isEnabled());
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(login.getString(R.string.login_bt), button.getText().toString());
        // Both names are refused on the device: after each click the button keeps its login_bt
        // text.
        for (String user : new String[] {"9zhang", "someone@other.example"}) {
            ((EditText) login.findViewById(R.id.et_input_mail)).setText(user);
            button.performClick();
            assertEquals(user, login.getString(R.string.login_bt), button.getText().toString());
        }
    }
}
