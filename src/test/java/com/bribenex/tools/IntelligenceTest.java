/*
 * Covers the two-code bind screen, where a smart code goes into one field and a product code into
 * the other. A successful bind paints the main layout with laser_color and raises the bind count,
 * and a failure paints it with colorAccent. In unbind mode, which is reached through the right
 * title button and a confirm dialog, the smart code field alone triggers an unbind. The material
 * code screen leads to the bind screen and passes the device model in a parcel.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bribenex.tools.activity.IntelligenceDailyProductionActivity;
import com.bribenex.tools.activity.IntelligenceMainActivity;
import com.bribenex.tools.bean.DevData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Light-smart bind and the material code that leads to it. */
public class IntelligenceTest extends AppTest {

    /**
     * The same code is used to bind and to unbind, so the unbind in the first test acts on the
     * code that was just bound.
     */
    private static final String SMART_CODE = "https://api.vendor.example/s?p=SNC0000005";

    /** Opens two-code bind and scans the smart code and then the product code. */
    private IntelligenceMainActivity scanBoth(String productCode) {
        IntelligenceMainActivity bind = start(IntelligenceMainActivity.class);
        // Runs the work the screen posted to the main looper while it started, before any text is
        // typed into its fields.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) bind.findViewById(R.id.cp_edit)).setText(SMART_CODE);
        ((EditText) bind.findViewById(R.id.cp_edit_pts)).setText(productCode);
        return bind;
    }

    @Test
    public void smartCodeAndProductCodeBindThenUnbindModeUnbinds() throws Exception {
        signIn(PHONE);
        IntelligenceMainActivity bind = scanBoth("https://api.vendor.example/qr/?z=4A5B6C7D8E&p=PTS000000005");
        // Replies are awaited in this order. The failure tests await only the first one and end
        // there, so that reply follows the product code and the second follows the bind.
        awaitReply(58374);
        awaitReply(58367);
        assertEquals(color(R.color.laser_color), colorOf(bind.findViewById(R.id.main)));
        assertEquals("1", text(bind, R.id.bingdevtv));

        // After the switch, typing the smart code again is enough to unbind, with no product code.
        unbindMode(bind);
        ((EditText) bind.findViewById(R.id.cp_edit)).setText(SMART_CODE);
        awaitReply(58368);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.laser_color), colorOf(bind.findViewById(R.id.main)));
    }

    /**
     * Taps the right title button and confirms the dialog it opens. The looper is idled so the
     * mode change is drawn before the button label is checked.
     */
    private void unbindMode(IntelligenceMainActivity bind) {
        bind.findViewById(R.id.right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("切换绑定", text(bind, R.id.right));
    }

    @Test
    public void offlineUnbindClosesTheWaitDialog() throws Exception {
        signIn(PHONE);
        IntelligenceMainActivity bind = start(IntelligenceMainActivity.class);
        unbindMode(bind);
        // Connectivity is lost only after the mode switch. The dialog check then shows that the
        // wait dialog opened for the unbind request is dismissed when the toast appears.
        offline();
        ((EditText) bind.findViewById(R.id.cp_edit)).setText(SMART_CODE);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedProductQueryShowsANetworkError() throws Exception {
        signIn(PHONE);
        // The server is made unreachable before the codes are scanned, so the first request after
        // the product code fails and the layout turns colorAccent.
        serverUnreachable();
        IntelligenceMainActivity bind = scanBoth("https://api.vendor.example/qr/?z=4A5B6C7D8E&p=PTS000000005");
        awaitReply(58374);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.colorAccent), colorOf(bind.findViewById(R.id.main)));
    }

    @Test
    public void unknownProductCodeTurnsRed() throws Exception {
        signIn(PHONE);
        // This product code carries m=FFFFFFFFFF where the other tests have z=4A5B6C7D8E, and the
        // server reports that no such device exists.
        IntelligenceMainActivity bind = scanBoth("https://api.vendor.example/qr/?m=FFFFFFFFFF&p=PTS000000005");
        awaitReply(58374);
        assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.colorAccent), colorOf(bind.findViewById(R.id.main)));
    }

    @Test
    public void materialCodeOpensLightSmartBindWithItsModel() throws Exception {
        signIn(PHONE);
        IntelligenceDailyProductionActivity material = start(IntelligenceDailyProductionActivity.class);
        ((EditText) material.findViewById(R.id.device_edit_id)).setText("https://api.vendor.example/qr/m?m=10000000001");
        awaitReply(58366);
        // A known material code starts the bind screen, and the DevData in its "msg" extra carries
        // the model name.
        Intent next = nextStarted(material);
        assertStarted(next, IntelligenceMainActivity.class);
        assertEquals("轻智能豆浆机", ((DevData) next.getParcelableExtra("msg")).getMname());
        ((EditText) material.findViewById(R.id.device_edit_id)).setText("https://api.vendor.example/qr/m?m=10000000009");
        awaitReply(58366);
        assertEquals("物料编码二维码错误", ShadowToast.getTextOfLatestToast());
        // Clears the latest toast so the last assertion cannot pass on the toast left over from
        // the unknown-code case; the server failure must show the same text itself.
        ShadowToast.reset();
        serverUnreachable();
        ((EditText) material.findViewById(R.id.device_edit_id)).setText("https://api.vendor.example/qr/m?m=10000000001");
        awaitReply(58366);
        assertEquals("物料编码二维码错误", ShadowToast.getTextOfLatestToast());
    }
}
