/*
 * Exercises the older activities. Each is built from an explicit intent after setUp has called
 * freshServer, grantAll and newProcess. The grid home is checked for sending the user back to
 * login when nothing is synced, then for its banner image, row layout, item clicks and title long
 * press. The unbind and waiting screens are checked against toasts and against files under
 * server.work. The device tests put a PNG frame in place through a system property, sometimes
 * holding a QR code, and follow which fragment the device screen shows.
 */
package com.xiaomi.d.aclient;

import static com.xiaomi.d.aclient.AppRobolectric.advance;
import static com.xiaomi.d.aclient.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiaomi.d.aclient.plugin.PluginRootActivity;
import com.xiaomi.d.aclient.plugins.entity.PluginEntity;
import com.xiaomi.d.aclient.plugins.entity.PluginGroupEntity;
import com.xiaomi.d.aclient.ui.activity.Activity_unbind_device;
import com.xiaomi.d.aclient.ui.activity.DeviceActivity;
import com.xiaomi.d.aclient.ui.activity.HomeActivity;
import com.xiaomi.d.aclient.ui.activity.LoginActivity;
import com.xiaomi.d.aclient.ui.activity.WaitingActivity;
import com.xiaomi.d.aclient.ui.activity.WaitingActivity_AccountBinded;
import com.xiaomi.d.aclient.ui.activity.WaitingActivity_DeviceBinded;
import com.xiaomi.d.aclient.ui.fragment.Fragment_Device_QRConfirm;
import com.xiaomi.d.aclient.ui.fragment.Fragment_Device_QRScanning;
import com.xiaomi.d.aclient.ui.widget.GridMenuView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older screens, each started by intent as Android starts a registered screen. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppRobolectric.freshServer();
        AppRobolectric.grantAll();
        AppRobolectric.newProcess();
    }

    /**
     * The given intent only carries extras; they are copied onto an explicit intent for the class
     * before the build.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Makes a plugin entity whose icon path ends in its id plus .png.
     */
    private static PluginEntity plugin(String id, String title, String desc) {
        PluginEntity p = new PluginEntity();
        p.setPlugin_id(id);
        p.setTitle(title);
        p.setDesc(desc);
        p.setIcon("https://api.example/files/" + id + ".png");
        return p;
    }

    @Test
    public void gridHomeOpensTheClickedPluginAndTheTitleOpensUnbind() {
        HomeActivity empty = start(HomeActivity.class, null); // no plugins synced: back to login, the old screens cleared
        Intent login = shadowOf(empty).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must equal NEW_TASK and CLEAR_TASK exactly, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        PluginGroupEntity group = new PluginGroupEntity();
        // Four plugins: the 1936 one supplies the banner and is not one of the grid cells, as the
        // click check below shows; the other three fill the grid.
        PluginEntity head = plugin("1936", "首页", "head");
        head.setIcon("https://api.example/files/attendance.png");
        group.getData().add(head);
        group.getData().add(plugin("1001", "考勤", ""));
        group.getData().add(plugin("1002", "通讯录", ""));
        group.getData().add(plugin("1003", "资产", ""));
        ArrayList<PluginGroupEntity> groups = new ArrayList<>();
        groups.add(group);
        ((MainApplication) MainApplication.instance).initSyncPlugins(groups);
        com.xiaomi.d.aclient.lib.utils.RequestQueueManager.getInstance(); // made by the login that synced them
        HomeActivity home = start(HomeActivity.class, null);

        GridView grid = (GridView) home.findViewById(R.id.ViewGrmdMenu_GridMenu);
        final ImageView banner = (ImageView) home.findViewById(R.id.ViewGrmdMenu_GridMenu_head_img);
        assertTrue(waitFor(() -> {
            advance(100); // the image loader hands its answers on in batches, 100 ms apart
            return banner.getDrawable() != null;
        }, 15000));
        // Kept so the test can show that the same Drawable survives three relayouts.
        android.graphics.drawable.Drawable picture = banner.getDrawable();
        for (int i = 0; i < 3; i++) { // the grid lays itself out anew, its header kept attached
            ((android.widget.BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            advance(100);
        }
        assertSame(picture, banner.getDrawable());
        // Cells from index numColumns onward form the second row, after the header row; every one
        // of the COUNT_LINE cells in it must share the same top.
        int row = grid.getChildAt(grid.getNumColumns()).getTop(); // the three plugins and the padding cell
        for (int c = 1; c < GridMenuView.COUNT_LINE; c++) {
            assertEquals(row, grid.getChildAt(grid.getNumColumns() + c).getTop());
        }
        int cell = grid.getNumColumns() + 1; // the header row, then the second item
        // The cell index is passed as both position and id; the second plugin, 1002, must open in
        // PluginRootActivity with its JSON in the plugin extra.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PluginRootActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("plugin").contains("\"plugin_id\":\"1002\""));

        // A long press on the title text opens the unbind screen.
        home.getBasicTitle().getTitleText().performLongClick();
        assertEquals(Activity_unbind_device.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unbindChecksTheAccountThenUnbindsTheDevice() throws Exception {
        // Writes the user and this device's sign, tab-separated, into the server's verified.txt,
        // so unbinding has a line to remove.
        Files.write(new File(server.work, "verified.txt").toPath(),
                ("zhangsan\t" + MainApplication.instance.getDigitalSign() + "\t\n").getBytes());
        final Activity_unbind_device unbind = start(Activity_unbind_device.class, null);
        ((EditText) unbind.findViewById(R.id.ACUnBind_edit_user)).setText("zhangsan");
        ((EditText) unbind.findViewById(R.id.ACUnBind_edit_password)).setText("wrong");
        final Button button = (Button) unbind.findViewById(R.id.ACUnBind_btn_login);
        // The wait for the button to be enabled again marks the end of the failed attempt before
        // the toast is read.
        button.performClick();
        assertTrue(waitFor(button::isEnabled, 15000));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) unbind.findViewById(R.id.ACUnBind_edit_password)).setText("Zs@2026pass");
        button.performClick();
        assertTrue(waitFor(() -> "设备解绑成功，正在退出程序".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The screen finishes a moment after the success toast, with RESULT_OK, and the user's
        // line must be gone from verified.txt.
        advance(1000);
        assertTrue(unbind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
        assertFalse(new String(Files.readAllBytes(new File(server.work, "verified.txt").toPath())).contains("zhangsan"));
    }

    private static void camera(String text) throws Exception {
        // A 240x240 white frame. When text is given, it is encoded at the same 240x240 size, so
        // each matrix cell maps to exactly one black or white pixel.
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFFFFFFFF);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    frame.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        // The frame goes into a temporary PNG whose path is set as the stub.camera.image system
        // property; null text leaves a blank frame with no code.
        File f = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("stub.camera.image", f.getAbsolutePath());
    }

    private static Fragment shown(FragmentActivity a) {
        // Returns the fragment now in the device screen's container, to show which stage is on
        // screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.ACDevice_Fragment);
    }

    private static DeviceActivity device(String imei) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is set on the telephony shadow before the screen is created.
        shadowOf(tm).setDeviceId(imei);
        return start(DeviceActivity.class, null);
    }

    @Test
    public void newPhoneIsScannedAndStored() throws Exception {
        // The QR payload is JSON whose app field must later appear as the SKU text.
        camera("{\"app\":\"Phone 9 128G\"}");
        // For a known IMEI, the test waits until the confirm button's text becomes the store
        // label.
        final DeviceActivity device = device("860000000000003");
        assertTrue(waitFor(() -> {
            Button b = (Button) device.findViewById(R.id.DeviceInfo_Btn_Confirm);
            return b != null && "手机入库".equals(b.getText().toString());
        }, 15000));
        // The first click moves to the QR confirm fragment with the scanned model. The second
        // click finishes the screen and makes devices.txt start with the stored line for the IMEI.
        device.findViewById(R.id.DeviceInfo_Btn_Confirm).performClick();
        assertTrue(waitFor(() -> shown(device) instanceof Fragment_Device_QRConfirm, 15000));
        assertEquals("Phone 9 128G", ((TextView) device.findViewById(R.id.DeviceInfo_Txt_Sku)).getText().toString());
        device.findViewById(R.id.DeviceInfo_Btn_Confirm).performClick();
        assertTrue(waitFor(device::isFinishing, 15000));
        assertEquals("手机入库完成", ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(new File(server.work, "devices.txt").toPath()))
                .startsWith("860000000000003\tstored\tPhone 9 128G"));
    }

    @Test
    public void unknownDeviceCannotBeOperatedAndAnUnreadableCodeKeepsScanning() throws Exception {
        // For an IMEI the server does not know, the confirm button exists but is hidden.
        final DeviceActivity unknown = device("999999999999999");
        assertTrue(waitFor(() -> unknown.findViewById(R.id.DeviceInfo_Btn_Confirm) != null, 15000));
        assertEquals(View.GONE, unknown.findViewById(R.id.DeviceInfo_Btn_Confirm).getVisibility());

        // A blank frame holds no readable code, so two seconds after the click the scanning
        // fragment is still shown.
        camera(null);
        final DeviceActivity device = device("860000000000003");
        assertTrue(waitFor(() -> device.findViewById(R.id.DeviceInfo_Btn_Confirm) != null, 15000));
        device.findViewById(R.id.DeviceInfo_Btn_Confirm).performClick();
        advance(2000);
        assertTrue(shown(device) instanceof Fragment_Device_QRScanning);
    }

    @Test
    public void waitingScreensShowTheTipCopyTheMailAndAskForUnbind() {
        // The tip extra must be shown as given.
        Intent tip = new Intent().putExtra("tip", "设备审核中").putExtra("resId", R.drawable.mitu_empty);
        WaitingActivity waiting = start(WaitingActivity.class, tip);
        assertEquals("设备审核中", ((TextView) waiting.findViewById(R.id.Fragment_Tip_Txt)).getText().toString());
        // Both bound-waiting screens must stay open even with no username extra.
        for (Class<? extends Activity> noUser : java.util.Arrays.asList(WaitingActivity_AccountBinded.class, WaitingActivity_DeviceBinded.class)) {
            assertFalse(start(noUser, null).isFinishing()); // started with no extras at all
        }

        final WaitingActivity_AccountBinded bound = start(WaitingActivity_AccountBinded.class,
                new Intent().putExtra("username", "nobody"));
        // Tapping the mail line puts the support address on the clipboard.
        bound.findViewById(R.id.activity_wating_bindeddevice_email).performClick();
        ClipboardManager clip = (ClipboardManager) bound.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("it-support@corp.example", clip.getPrimaryClip().getItemAt(0).getText().toString());

        final View ask = bound.findViewById(R.id.activity_wating_bindeddevice_click);
        // The ask button opens a dialog fragment tagged dialog. Its OK button sends the request,
        // and the ask button is enabled again once the reply has been handled.
        ask.performClick();
        advance(10);
        ((FragmentActivity) bound).getSupportFragmentManager().findFragmentByTag("dialog").getView()
                .findViewById(R.id.DialogFragment_input_btnOK).performClick();
        assertTrue(waitFor(ask::isEnabled, 15000));
        // An unknown username gets the server's no-such-user toast.
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        // For a known user, the success toast shows and the screen finishes after advance(1000).
        final WaitingActivity_AccountBinded known = start(WaitingActivity_AccountBinded.class,
                new Intent().putExtra("username", "lisi"));
        known.findViewById(R.id.activity_wating_bindeddevice_click).performClick();
        advance(10);
        known.getSupportFragmentManager().findFragmentByTag("dialog").getView()
                .findViewById(R.id.DialogFragment_input_btnOK).performClick();
        assertTrue(waitFor(() -> "申请成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 15000));
        advance(1000);
        assertTrue(known.isFinishing());

        // A separate controller is needed so that recreate can be called; the intent uses known
        // only as its context and carries no username.
        org.robolectric.android.controller.ActivityController<WaitingActivity_AccountBinded> rotated = Robolectric.buildActivity(
                WaitingActivity_AccountBinded.class, new Intent(known, WaitingActivity_AccountBinded.class)).setup();
        rotated.get().findViewById(R.id.activity_wating_bindeddevice_click).performClick();
        advance(10);
        rotated.recreate(); // the dialog is shown again on the new screen
        assertNotNull(rotated.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
