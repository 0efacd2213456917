package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.EditText;

import com.bribenex.stub.NfcTagStandIn;
import com.bribenex.tools.activity.NFCWriteActivity;
import com.bribenex.tools.activity.NFCWritek520Activity;
import com.bribenex.tools.activity.NfcReadCheckActivity;
import com.bribenex.tools.activity.ThirdActivity;
import com.bribenex.tools.activity.UnBindDevActivity;
import com.bribenex.tools.activity.utils.NfcUtils;
import com.bribenex.util.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The NFC screens, with tags handed over by reader mode or foreground dispatch. */
public class NfcTest extends AppTest {

    /**
     * Four id bytes, which the k520 screen later shows as "04112233".
     */
    private static final byte[] TAG_ID = {4, 0x11, 0x22, 0x33};
    private NfcAdapter adapter;

    @Before
    public void phoneWithNfc() {
        // The NFC feature must be declared before getDefaultAdapter is called, because that call
        // returns null on a device without it.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = NfcAdapter.getDefaultAdapter(context);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void nfcBindWritesChecksReadsBackAndSubmitsTheTag() throws Exception {
        signIn(PHONE);
        NFCWriteActivity screen = start(NFCWriteActivity.class);
        awaitReply(58376);
        ((EditText) screen.findViewById(R.id.select_edit_id)).setText(ProductionTest.BOUND);
        awaitReply(58369);
        // The second argument is the tag's capacity: 1024 fits the written message, while 64 is
        // too small for the fixed message of ThirdActivity.
        NfcTagStandIn tag = NfcTagStandIn.blank(TAG_ID, 1024);
        shadowOf(adapter).dispatchTagDiscovered(tag.tap());
        awaitReply(58353);
        assertEquals(color(R.color.yellow), colorOf(screen.findViewById(R.id.check_ll)));
        // The second tap of the same tag reads back what the first one wrote. This turns check_ll
        // to corner_color and counts one success.
        shadowOf(adapter).dispatchTagDiscovered(tag.tap());
        awaitReply(58370);
        assertEquals(color(R.color.corner_color), colorOf(screen.findViewById(R.id.check_ll)));
        assertEquals("NFC已写入，已验证", text(screen, R.id.textView_tigs));
        assertEquals("1", text(screen, R.id.success_number));
        assertEquals("1", text(screen, R.id.bingdevtv));
        // On a fresh screen the bound count comes back from the server as 1, while success_number
        // starts at 0 again, so successes are counted per screen.
        screen = start(NFCWriteActivity.class);
        awaitReply(58376);
        assertEquals("today's bound count from the server", "1", text(screen, R.id.bingdevtv));
        assertEquals("0", text(screen, R.id.success_number));
    }

    @Test
    public void manualModeWritesTheTagFromTheReaderThread() throws Exception {
        signIn(PHONE);
        NFCWriteActivity screen = start(NFCWriteActivity.class);
        awaitReply(58376);
        // This toggle turns auto mode off, so after writing the screen stops in the waiting state.
        screen.findViewById(R.id.select_aotu_toggle_check_togglebutton).performClick();
        ((EditText) screen.findViewById(R.id.select_edit_id)).setText(ProductionTest.BOUND);
        awaitReply(58369);
        NfcTagStandIn tag = NfcTagStandIn.blank(TAG_ID, 1024);
        // Reader-mode callbacks arrive off the main thread, so the tag is dispatched from a
        // separate thread. After join, idling the looper runs the UI updates the screen posted
        // back.
        Thread reader = new Thread(() -> shadowOf(adapter).dispatchTagDiscovered(tag.tap()));
        reader.start();
        reader.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(color(R.color.yellow), colorOf(screen.findViewById(R.id.check_ll)));
        assertEquals("NFC已写入，验证中", text(screen, R.id.textView_tigs));
        // The first record's payload bytes, as upper-case hex, must equal the expected layout
        // described by the message.
        assertEquals("title, length 7, serial length 10, serial, model 22",
                "20030048004130525600810602012006918591" + "07" + "10" + "1A2B3C4D5E" + "22",
                DataUtils.byteHexStr(tag.message().getRecords()[0].getPayload()));
    }

    @Test
    public void blankTagInReadBackModeReadsAsEmpty() {
        NFCWriteActivity screen = start(NFCWriteActivity.class);
        // This button puts the screen into read-back mode without signing in. A blank tag holds no
        // message, so only the label prefix is shown.
        screen.findViewById(R.id.select_check_btn).performClick();
        shadowOf(adapter).dispatchTagDiscovered(NfcTagStandIn.blank(TAG_ID, 1024).tap());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NFC读取的数据:", text(screen, R.id.edit_nfc));
    }

    @Test
    public void failedRequestsAreShownOnTheNfcScreens() throws Exception {
        signIn(PHONE);
        // The server is unreachable before both screens start. The write screen reports the failed
        // lookup by a toast, and the k520 screen reports it by painting check_ll colorAccent.
        serverUnreachable();
        NFCWriteActivity screen = start(NFCWriteActivity.class);
        awaitReply(58376);
        ((EditText) screen.findViewById(R.id.select_edit_id)).setText(ProductionTest.BOUND);
        awaitReply(58369);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        NFCWritek520Activity k520 = start(NFCWritek520Activity.class);
        awaitReply(58377);
        ((EditText) k520.findViewById(R.id.select_edit_id)).setText("https://api.vendor.example/qr/nPTS000000004");
        awaitReply(58371);
        assertEquals(color(R.color.colorAccent), colorOf(k520.findViewById(R.id.check_ll)));
    }

    @Test
    public void nfcSwitchedOnInSettingsIsUsedOnReturn() {
        // NFC is off while the screen is built and is switched on afterwards, as if in the
        // settings. Pausing and resuming makes the screen register again, and a non-null pending
        // intent shows that foreground dispatch is on.
        shadowOf(adapter).setEnabled(false);
        ActivityController<UnBindDevActivity> controller = Robolectric.buildActivity(UnBindDevActivity.class).setup();
        shadowOf(adapter).setEnabled(true);
        controller.pause().resume();
        assertNotNull(shadowOf(adapter).getIntent());
    }

    /**
     * Signs in, builds the k520 screen through a controller so that tag intents can be delivered
     * with newIntent, enters its material code and awaits both replies.
     */
    private ActivityController<NFCWritek520Activity> k520() throws InterruptedException {
        signIn(PHONE);
        ActivityController<NFCWritek520Activity> controller = Robolectric.buildActivity(NFCWritek520Activity.class).setup();
        awaitReply(58377);
        ((EditText) controller.get().findViewById(R.id.select_edit_id)).setText("https://api.vendor.example/qr/nPTS000000004");
        awaitReply(58371);
        return controller;
    }

    @Test
    public void k520TagIsRegisteredThenRewrittenWithItsDevId() throws Exception {
        ActivityController<NFCWritek520Activity> controller = k520();
        NFCWritek520Activity screen = controller.get();
        assertEquals("38526", text(screen, R.id.mdcode));
        NfcTagStandIn tag = NfcTagStandIn.blank(TAG_ID, 1024);
        // The first tap registers the tag: after the reply the screen shows the device id from the
        // server and the tag id as hex.
        controller.newIntent(tag.tapIntent());
        awaitReply(58372);
        assertEquals("3A4B5C6D7E", text(screen, R.id.devid));
        assertEquals("04112233", text(screen, R.id.mac));
        // The second tap of the same tag writes that device id and counts one success, with no
        // further reply awaited.
        controller.newIntent(tag.tapIntent());
        assertEquals(color(R.color.corner_color), colorOf(screen.findViewById(R.id.check_ll)));
        assertEquals("1", text(screen, R.id.success_number));
        // The device id is stored as text in the third record.
        assertEquals("3A4B5C6D7E", new String(tag.message().getRecords()[2].getPayload()));
    }

    @Test
    public void k520RefusesATagOfAnotherDeviceType() throws Exception {
        ActivityController<NFCWritek520Activity> controller = k520();
        // A first tag is registered before the mismatched tag is tapped.
        controller.newIntent(NfcTagStandIn.blank(TAG_ID, 1024).tapIntent());
        awaitReply(58372);
        NfcTagStandIn other = NfcTagStandIn.blank(new byte[]{4, 1, 2, 3}, 1024);
        // The second tag is first written with 40094 by the screen's own NfcUtils, so that it no
        // longer matches the type this screen expects. On the tap the screen refuses it and leaves
        // record 2 empty.
        new NfcUtils(controller.get()).writeNFCToTagMat(other.tapIntent(), "40094");
        controller.newIntent(other.tapIntent());
        assertEquals("设备类型不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.colorAccent), colorOf(controller.get().findViewById(R.id.check_ll)));
        assertEquals("", new String(other.message().getRecords()[2].getPayload()));
    }

    @Test
    public void testScreenWritesTheFixedMessageAndReadsItsPayloads() {
        ActivityController<ThirdActivity> controller = Robolectric.buildActivity(ThirdActivity.class).setup();
        NfcTagStandIn tag = NfcTagStandIn.blank(TAG_ID, 1024);
        // button2 arms writing and button arms reading; each then acts on the next tag intent. A
        // write fills in the seven records of the fixed message.
        controller.get().findViewById(R.id.button2).performClick();
        controller.newIntent(tag.tapIntent());
        assertEquals("写入成功.", ShadowToast.getTextOfLatestToast());
        assertEquals(7, tag.message().getRecords().length);
        controller.get().findViewById(R.id.button).performClick();
        controller.newIntent(tag.tapIntent());
        // The read shows the records' payloads as hex in a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("3338353236"));
    }

    @Test
    public void tagThatCantTakeTheMessageIsReportedNotWritten() {
        ActivityController<ThirdActivity> controller = Robolectric.buildActivity(ThirdActivity.class).setup();
        controller.get().findViewById(R.id.button2).performClick();
        NfcTagStandIn tooSmall = NfcTagStandIn.blank(TAG_ID, 64);
        // Both tags are formatted as NDEF before the tap, so the writes fail on capacity and on
        // read-only state, not on a missing NDEF format. message() stays null, which shows that
        // nothing was written.
        tooSmall.formatNdef(0, null);
        controller.newIntent(tooSmall.tapIntent());
        assertNull(tooSmall.message());
        assertEquals("写入失败.标签容量不足", ShadowToast.getTextOfLatestToast());
        NfcTagStandIn readOnly = NfcTagStandIn.blank(TAG_ID, 1024);
        readOnly.formatNdef(0, null);
        readOnly.makeReadOnly();
        controller.newIntent(readOnly.tapIntent());
        assertNull(readOnly.message());
        assertEquals("写入失败.标签只读", ShadowToast.getTextOfLatestToast());
        // An NfcV tag offers no NDEF at all, which gives the third failure message.
        controller.newIntent(NfcTagStandIn.nfcV(TAG_ID, new byte[]{1}).tapIntent());
        assertEquals("写入失败.标签不支持NDEF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcVCheckShowsTheTagsData() {
        ActivityController<NfcReadCheckActivity> controller = Robolectric.buildActivity(NfcReadCheckActivity.class).setup();
        // The pause and resume make the screen register for tags before one is dispatched.
        controller.pause().resume();
        NfcReadCheckActivity screen = controller.get();
        shadowOf(adapter).dispatchTagDiscovered(NfcTagStandIn.nfcV(TAG_ID, new byte[]{1, 2, (byte) 0xAB}).tap());
        screen.findViewById(R.id.btn).performClick();
        // The tag's bytes 01, 02 and AB are shown as the hex text "0102AB".
        assertEquals("0102AB", text(screen, R.id.tvContent));
    }
}
