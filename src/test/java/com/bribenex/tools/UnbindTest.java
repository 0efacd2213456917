/*
 * Drives the unbind screen end to end against the signed-in test app: a scanned MAC or a tapped
 * NFC tag goes in, and the test checks the main view's colour, the latest toast and the wait
 * dialog. It covers a successful unbind, a repeat unbind, offline use and an unreachable server.
 * The helpers signIn, start, nextStarted, awaitReply, offline, serverUnreachable, color and
 * colorOf come from AppTest.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bribenex.stub.NfcTagStandIn;
import com.bribenex.tools.activity.UnBindDevActivity;
import com.bribenex.util.JYHttpDS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UnbindTest extends AppTest {

    /**
     * Holds the screen opened by the latest scan call, so assertions after a second scan read the
     * new instance.
     */
    private UnBindDevActivity unbind;

    /**
     * Grants the camera permission first, clicks the right button, then answers the activity it
     * started with RESULT_OK and the text in the extra "type", as a finished scan would.
     */
    private void scan(String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        unbind = start(UnBindDevActivity.class);
        unbind.findViewById(R.id.right).performClick();
        shadowOf(unbind).receiveResult(nextStarted(unbind), Activity.RESULT_OK, new Intent().putExtra("type", text));
    }

    @Test
    public void scannedMacUnbindsItsDevice() throws Exception {
        signIn(PHONE);
        scan("AABBCCDDEE02");
        awaitReply(58373);
        assertEquals(color(R.color.laser_color), colorOf(unbind.findViewById(R.id.main)));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Scans the same MAC a second time, so the screen should now report the device as not
        // bound and show the accent colour.
        scan("AABBCCDDEE02");
        awaitReply(58373);
        assertEquals("设备未绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.colorAccent), colorOf(unbind.findViewById(R.id.main)));
    }

    @Test
    public void tagUnbindsTheDeviceItWasGiven() throws Exception {
        signIn(PHONE);
        // Links tag 04A1B2C3 to a device first, so the tap below has something to unbind.
        new JYHttpDS.MBuilder().setBeginSign(1).build().submitTagID("04A1B2C3", "1A2B3C4D5E");
        awaitReply(1);
        ActivityController<UnBindDevActivity> controller = Robolectric.buildActivity(UnBindDevActivity.class).setup();
        // The id bytes 4, 0xA1, 0xB2, 0xC3 spell the hex string 04A1B2C3 registered above, and
        // newIntent hands the tap to the running screen.
        controller.newIntent(NfcTagStandIn.blank(new byte[]{4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, 512).tapIntent());
        awaitReply(58373);
        assertEquals(color(R.color.laser_color), colorOf(controller.get().findViewById(R.id.main)));
    }

    @Test
    public void offlineUnbindClosesTheWaitDialog() throws Exception {
        signIn(PHONE);
        offline();
        scan("AABBCCDDEE02");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ActivityController<UnBindDevActivity> controller = Robolectric.buildActivity(UnBindDevActivity.class).setup();
        // This tag id was never registered, and the wait dialog must still be closed afterwards.
        controller.newIntent(NfcTagStandIn.blank(new byte[]{4, 1, 2, 3}, 512).tapIntent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRequestReachesTheScreenAsNetworkError() throws Exception {
        signIn(PHONE);
        serverUnreachable();
        scan("AABBCCDDEE02");
        awaitReply(58373);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // A failed request leaves the accent colour, as an unbound device does.
        assertEquals(color(R.color.colorAccent), colorOf(unbind.findViewById(R.id.main)));
    }
}
