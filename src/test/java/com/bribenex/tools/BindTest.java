/*
 * Drives the main screen's bind flow through the server that AppTest starts. Each test signs in,
 * opens MainActivity in a spinner mode, enters the codes, waits for the reply tagged 58350 and
 * checks the background colour, the toast and the count. open replaces main each time it is
 * called.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.bribenex.tools.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends AppTest {

    private MainActivity main;

    private void open(int mode) throws InterruptedException {
        main = start(MainActivity.class);
        // The reply tagged 58362 must be handled before the mode is chosen; idling the looper then
        // runs the spinner's selection handling.
        awaitReply(58362);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scanDevice(String code) {
        EditText device = main.findViewById(R.id.device_edit);
        device.setText(code);
        // Calling the field's focus listener with false acts as focus leaving the field after the
        // code is entered.
        device.getOnFocusChangeListener().onFocusChange(device, false);
    }

    /**
     * Only sets the text; no focus event is sent for these fields.
     */
    private void scan(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    @Test
    public void threeCodeBindTurnsGreenAndCounts() throws Exception {
        signIn(PHONE);
        open(2);
        scanDevice("AABBCCDDEE01");
        scan(R.id.cp_edit, "https://api.vendor.example/d?p=SNC0000001");
        awaitReply(58350);
        assertEquals(color(R.color.laser_color), colorOf(main.findViewById(R.id.main)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(main, R.id.bingdevtv));
        // A new screen shows 1 again, so the count comes back from the server and not from the
        // earlier screen.
        open(2);
        assertEquals("today's bind count from the server", "1", text(main, R.id.bingdevtv));
    }

    @Test
    public void ptsModeBindsAllThreeCodesOfA2gDevice() throws Exception {
        signIn(PHONE);
        open(0);
        // In mode 0 the device code is two parts joined by ';', and the screen labels it 2G before
        // the two further codes are scanned.
        scanDevice("864000000000003;SN000000000000000003");
        assertEquals("2G", text(main, R.id.sn_textview));
        scan(R.id.cp_edit, "https://api.vendor.example/d?p=SNC0000003");
        scan(R.id.cp_edit_pts, "https://api.vendor.example/pts?p=PTS000000003");
        awaitReply(58350);
        assertEquals(color(R.color.laser_color), colorOf(main.findViewById(R.id.main)));
    }

    @Test
    public void ptsCodeModeBindsATwelveCharacterCode() throws Exception {
        signIn(PHONE);
        open(1);
        scanDevice("AABBCCDDEE01");
        scan(R.id.cp_edit, "https://api.vendor.example/pts?p=PTS000000001");
        awaitReply(58350);
        assertEquals(color(R.color.laser_color), colorOf(main.findViewById(R.id.main)));
    }

    @Test
    public void failedRequestsShowANetworkError() throws Exception {
        signIn(PHONE);
        // Set before open, so every request fails, including the one open waits for, and each
        // comes back with a null result.
        serverUnreachable();
        open(2);
        scanDevice("AABBCCDDEE01");
        scan(R.id.cp_edit, "https://api.vendor.example/d?p=SNC0000001");
        awaitReply(58350);
        assertEquals(color(R.color.colorAccent), colorOf(main.findViewById(R.id.main)));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedBindTurnsRedWithTheServersMessage() throws Exception {
        signIn(PHONE);
        open(2);
        // The server refuses this device code: the screen turns colorAccent, shows the server's
        // message, keeps the count at 0 and opens a dialog.
        scanDevice("AABBCCDDEE99");
        scan(R.id.cp_edit, "https://api.vendor.example/d?p=SNC0000001");
        awaitReply(58350);
        assertEquals(color(R.color.colorAccent), colorOf(main.findViewById(R.id.main)));
        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(main, R.id.bingdevtv));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
