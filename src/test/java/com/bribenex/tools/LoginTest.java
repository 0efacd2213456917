/*
 * Signs in with a phone number and a texted code. askCode builds the login screen, enters the
 * number and taps get-code; signInWith enters a code, taps sign-in and waits for the reply.
 * server.codeSentTo reads the code that the test server issued, so the tests never need a real
 * text. The @After step tears the screen down and waits until the get-code countdown has ended,
 * before the next test starts.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.bribenex.tools.activity.AuthorizationActivity;
import com.bribenex.tools.activity.LoginActivity;
import com.bribenex.util.Cons;
import com.bribenex.util.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private ActivityController<LoginActivity> screen;
    private LoginActivity login;

    private void askCode(String phone) throws InterruptedException {
        // Phone-state permission is granted before the screen is built, so that setup() runs with
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Building through a controller keeps the handle that the @After step uses to destroy the
        // screen.
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
        ((EditText) login.findViewById(R.id.email)).setText(phone);
        login.findViewById(R.id.btn_getcode).performClick();
    }

    private void signInWith(String code) throws InterruptedException {
        ((EditText) login.findViewById(R.id.password)).setText(code);
        login.findViewById(R.id.email_sign_in_button).performClick();
        awaitReply(58349);
    }

    /**
     * Leaves the screen, which ends the get-code countdown, and waits for its end: a countdown
     * left running would lay out this screen's button within a later test.
     */
    @After
    public void endCountdown() throws InterruptedException {
        screen.destroy();
        // Makes at most 300 passes of 10 ms, about three seconds, and stops as soon as the button
        // is enabled again. Idling the looper on each pass lets the countdown's posted ticks run.
        for (int i = 0; i < 300 && !login.findViewById(R.id.btn_getcode).isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInWithTheTextedCodeKeepsTheSession() throws Exception {
        askCode(PHONE);
        awaitReply(58348);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The get-code button stays disabled while the countdown runs.
        assertFalse(login.findViewById(R.id.btn_getcode).isEnabled());
        signInWith(server.codeSentTo(PHONE));
        assertStarted(nextStarted(login), AuthorizationActivity.class);
        // The session key must be 32 lower-case hex characters after decryption, and the data key
        // must be 16 characters long.
        assertTrue("decrypted session key", Cons.sessionkey.matches("[0-9a-f]{32}"));
        assertEquals(16, Cons.dataKey.length());
        // checkOldUser returning true means the login was saved for later launches; the wrong-code
        // test expects false.
        assertTrue(User.checkOldUser(context));
        assertEquals(PHONE, Cons.mobilenum);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        askCode(PHONE);
        awaitReply(58348);
        String code = server.codeSentTo(PHONE);
        // This picks a code that always differs from the one sent: "000000", or "111111" if
        // "000000" was the code sent.
        signInWith(code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
        assertFalse(User.checkOldUser(context));
    }

    @Test
    public void failedSignInRequestKeepsTheForm() throws Exception {
        askCode(PHONE);
        awaitReply(58348);
        // The server is made unreachable only after the code has arrived, so only the sign-in
        // request fails.
        serverUnreachable();
        signInWith(server.codeSentTo(PHONE));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void numberOfOtherLengthGetsNoCode() throws Exception {
        // A seven-digit number is refused before any request is made, so no reply is awaited and
        // the server holds no code for it.
        askCode("1380000");
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertTrue(((Button) login.findViewById(R.id.btn_getcode)).isEnabled());
        assertNull(server.codeSentTo("1380000"));
    }
}
