/*
 * Checks where the launcher goes: with no saved login it goes to sign-in; with a login whose
 * rights the server grants it goes to home; with refused rights it goes back to sign-in and drops
 * the login. A saved login older than seven days is no longer restored.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bribenex.tools.activity.AuthorizationActivity;
import com.bribenex.tools.activity.LoginActivity;
import com.bribenex.tools.activity.MainActivity;
import com.bribenex.util.CountEvent;
import com.bribenex.util.SPUtils;
import com.bribenex.util.Cons;
import com.bribenex.util.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void withoutLoginTheLauncherOpensSignIn() {
        // With no sign-in, the launcher opens sign-in without waiting for any reply.
        AuthorizationActivity launcher = start(AuthorizationActivity.class);
        assertStarted(nextStarted(launcher), LoginActivity.class);
    }

    @Test
    public void savedLoginWithRightsOpensHome() throws Exception {
        signIn(PHONE);
        AuthorizationActivity launcher = start(AuthorizationActivity.class);
        awaitReply(CountEvent.E_GET_Authority);
        assertStarted(nextStarted(launcher), MainActivity.class);
    }

    @Test
    public void refusedRightsLeaveTheUserAtSignIn() throws Exception {
        // The server refuses rights to this number, so after the toast the saved login is cleared.
        signIn("13800000002");
        AuthorizationActivity launcher = start(AuthorizationActivity.class);
        awaitReply(CountEvent.E_GET_Authority);
        assertEquals("无工具权限", ShadowToast.getTextOfLatestToast());
        assertStarted(nextStarted(launcher), LoginActivity.class);
        assertFalse(User.checkOldUser(context));
    }

    @Test
    public void loginOlderThanSevenDaysIsNotRestored() throws Exception {
        signIn(PHONE);
        // The saved login time is moved eight days back, one day past the seven-day limit, and
        // that alone makes checkOldUser false.
        SPUtils.put(context, Cons.KEY_LOGINTIME, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        assertFalse(User.checkOldUser(context));
    }
}
