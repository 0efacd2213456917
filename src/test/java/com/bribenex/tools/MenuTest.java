/*
 * Checks the title menu on the home screen and the about screen. The menu is a popup found through
 * the application's shadow, and the about screen's back button finishes it.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribenex.tools.activity.AboutActivity;
import com.bribenex.tools.activity.MainActivity;
import com.bribenex.tools.activity.SelectNumberActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MenuTest extends AppTest {

    @Test
    public void tappingTheTitleOpensTheToolMenu() throws Exception {
        signIn(PHONE);
        MainActivity main = start(MainActivity.class);
        // The home screen's reply is awaited before the title is tapped.
        awaitReply(58362);
        main.findViewById(R.id.title).performClick();
        // The popup is not one of the activity's views, so it is read as the application's latest
        // popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.select_tv).performClick();
        // Choosing an item dismisses the menu and also starts the details screen.
        assertFalse(menu.isShowing());
        assertStarted(nextStarted(main), SelectNumberActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() {
        // No sign-in is done here; the about screen opens and shows its version without a session.
        AboutActivity about = start(AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.left_title).performClick();
        assertTrue(about.isFinishing());
    }
}
