/*
 * Checks the helpers the screens share: AppUtils' conversions between pixels and dp, and how D's
 * wait dialog times out and replaces an earlier dialog. Both dialog tests build AboutActivity only
 * to get an activity to show dialogs on.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.bribenex.tools.activity.AboutActivity;
import com.bribenex.util.AppUtils;
import com.bribenex.util.D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The wait dialog and the unit conversions that the screens share. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsAndDpConvertByTheDensity() {
        // Under xhdpi the density is 2, so 10 px converts to 5 dp and 10 dp converts to 20 px.
        assertEquals(5f, AppUtils.px2dp(RuntimeEnvironment.getApplication(), 10), 0f);
        assertEquals(20, AppUtils.dp2px(RuntimeEnvironment.getApplication(), 10));
    }

    /**
     * Sleeps in real time, then runs the main looper's pending tasks, so the dialog read
     * afterwards reflects what that time has queued.
     */
    private static Dialog showingAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void waitDialogShownAgainKeepsItsOwnTimeout() throws Exception {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        D.showMsgDialog(screen, "请稍后", 3);
        Thread.sleep(1500);
        D.dismissMsgDialog();
        D.showMsgDialog(screen, "请稍后", 3);
        // The first show's timeout of 3 ran out 500 ms before this check, 3500 ms after that show.
        // The second show's timeout has run only 2000 ms, so the dialog must still be up.
        assertTrue("the first timer is over, the second is not", showingAfter(2000).isShowing());
        // 4000 ms after the second show its timeout of 3 is over.
        assertFalse("the second timer is over", showingAfter(2000).isShowing());
    }

    @Test
    public void notAutoDialogClosesTheOneBefore() {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A timeout of -1 is used so that only createDialogNotAtuo can close this dialog during
        // the test.
        D.showMsgDialog(screen, "请稍后", -1);
        Dialog before = ShadowDialog.getLatestDialog();
        D.createDialogNotAtuo(screen, "上传中");
        assertFalse(before.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        D.dismissMsgDialog();
    }
}
