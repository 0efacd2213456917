/*
 * Tests three screens that each take a smart code in a text field and look it up on the server:
 * production check, device details and test reset. A successful step paints the screen's layout
 * with laser_color, and a failure paints it with colorAccent and shows a toast. The check screen
 * and the bind count also get their counts from the server when they start. The bound and unbound
 * codes are shared with the camera and NFC tests.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bribenex.tools.activity.ModleActivity;
import com.bribenex.tools.activity.ProductionCheckActivity;
import com.bribenex.tools.activity.SelectNumberActivity;
import com.bribenex.util.ListSaveData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Production check, device details and test reset: each looks a smart code up on the server. */
public class ProductionTest extends AppTest {

    /**
     * For this code the server returns device id 1A2B3C4D5E, which CameraTest and NfcTest also
     * rely on; UNBOUND has no device.
     */
    static final String BOUND = "https://api.vendor.example/d?p=SNC0000002";
    static final String UNBOUND = "https://api.vendor.example/d?p=SNC0000009";

    /**
     * Starts the check screen, awaits its count reply, types the code and awaits the lookup reply.
     * Callers with a bound code await one more reply, and that reply sets the colour.
     */
    private ProductionCheckActivity check(String code) throws InterruptedException {
        ProductionCheckActivity check = start(ProductionCheckActivity.class);
        awaitReply(58363);
        ((EditText) check.findViewById(R.id.device_edit_id)).setText(code);
        awaitReply(58352);
        return check;
    }

    @Test
    public void checkOfABoundCodeCountsAndKeepsTheCode() throws Exception {
        signIn(PHONE);
        ProductionCheckActivity check = check(BOUND);
        // Only a bound code leads to this further request; an unbound code stops at the lookup
        // with colorAccent.
        awaitReply(58353);
        assertEquals(color(R.color.laser_color), colorOf(check.findViewById(R.id.ll_bg)));
        assertEquals("1", text(check, R.id.aotu_toggle_check_bangding_tv_number));
        // The checked code is kept in the list that ListSaveData stores on the device.
        assertTrue(ListSaveData.getListData(context, false).contains(BOUND));
        // A new screen instance shows the count from the server, not from the earlier screen.
        check = start(ProductionCheckActivity.class);
        awaitReply(58363);
        assertEquals("today's check count from the server", "1", text(check, R.id.aotu_toggle_check_bangding_tv_number));
    }

    @Test
    public void unboundCodeFailsTheCheck() throws Exception {
        signIn(PHONE);
        ProductionCheckActivity check = check(UNBOUND);
        assertEquals(color(R.color.colorAccent), colorOf(check.findViewById(R.id.ll_bg)));
        assertEquals("智能码未绑定设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manualCheckKeepsTheCheckedCode() throws Exception {
        signIn(PHONE);
        ProductionCheckActivity check = start(ProductionCheckActivity.class);
        awaitReply(58363);
        // This toggle turns auto mode off, so typing the code sends nothing until check_btn is
        // tapped.
        check.findViewById(R.id.aotu_toggle_check).performClick();
        ((EditText) check.findViewById(R.id.device_edit_id)).setText(BOUND);
        check.findViewById(R.id.check_btn).performClick();
        awaitReply(58352);
        awaitReply(58353);
        assertEquals(color(R.color.laser_color), colorOf(check.findViewById(R.id.ll_bg)));
        assertTrue(ListSaveData.getListData(context, false).contains(BOUND));
    }

    @Test
    public void failedRequestsAreShownAsErrors() throws Exception {
        signIn(PHONE);
        // One unreachable server makes all three screens fail, each with its own toast text, and
        // two of them also paint colorAccent.
        serverUnreachable();
        ProductionCheckActivity check = check(BOUND);
        assertEquals(color(R.color.colorAccent), colorOf(check.findViewById(R.id.ll_bg)));
        assertEquals("设备ID请求失败", ShadowToast.getTextOfLatestToast());
        SelectNumberActivity details = start(SelectNumberActivity.class);
        ((EditText) details.findViewById(R.id.select_edit_id)).setText(BOUND);
        awaitReply(58355);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        ModleActivity reset = start(ModleActivity.class);
        ((EditText) reset.findViewById(R.id.modle_tiet)).setText(BOUND);
        awaitReply(58357);
        assertEquals(color(R.color.colorAccent), colorOf(reset.findViewById(R.id.rl)));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeShowsTheDeviceDetailsUntilCleared() throws Exception {
        signIn(PHONE);
        SelectNumberActivity details = start(SelectNumberActivity.class);
        ((EditText) details.findViewById(R.id.select_edit_id)).setText(BOUND);
        awaitReply(58355);
        assertEquals("1A2B3C4D5E", text(details, R.id.devid));
        assertEquals("电饭煲", text(details, R.id.mname));
        assertEquals("line1", text(details, R.id.ssid));
        assertEquals("4", text(details, R.id.dev_little_ver));
        // The clear button empties the detail fields.
        details.findViewById(R.id.select_btn_clear).performClick();
        assertEquals("", text(details, R.id.devid));
    }

    @Test
    public void resetCountsAndTheCounterOutlivesTheScreen() throws Exception {
        signIn(PHONE);
        ModleActivity reset = start(ModleActivity.class);
        ((EditText) reset.findViewById(R.id.modle_tiet)).setText(BOUND);
        awaitReply(58357);
        assertEquals(color(R.color.laser_color), colorOf(reset.findViewById(R.id.rl)));
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // The count shows 1 on a new screen without any reply awaited, so the reset counter is
        // kept on the device.
        reset = start(ModleActivity.class);
        assertEquals("1", text(reset, R.id.aotu_toggle_check_bangding_tv_number));
        ((EditText) reset.findViewById(R.id.modle_tiet)).setText(UNBOUND);
        // A failed reset turns the layout colorAccent and leaves the counter at 1.
        awaitReply(58357);
        assertEquals(color(R.color.colorAccent), colorOf(reset.findViewById(R.id.rl)));
        assertEquals("1", text(reset, R.id.aotu_toggle_check_bangding_tv_number));
    }
}
