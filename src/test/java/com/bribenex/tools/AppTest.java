package com.bribenex.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bribenex.encryptdecryptutil.Encrypt;
import com.bribenex.stub.RmsServer;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.util.Cons;
import com.bribenex.util.JYHttpDS;
import com.bribenex.util.MsgEvent;
import com.bribenex.util.User;
import com.bribenex.util.UserConfirmData;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the app's tests: a fresh RMS stand-in a test, and ways to wait for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PHONE = "13800000001";
    protected RmsServer server;
    protected final Context context = RuntimeEnvironment.getApplication();
    private final List<MsgEvent> replies = new CopyOnWriteArrayList<>();
    private final List<Throwable> handlerErrors = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // A fresh bus a test, so that the screens of earlier tests, never destroyed, get no
        // replies of this one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = RmsServer.start();
        Cons.RMS_URL = server.url();
        Cons.sessionId = null;
        Cons.mobilenum = "";
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop();
        if (!handlerErrors.isEmpty()) {
            throw new AssertionError("a screen's reply handler threw", handlerErrors.get(0));
        }
    }

    @Subscribe
    public void onReply(MsgEvent event) {
        replies.add(event);
    }

    /** EventBus catches what a screen's handler throws and posts it here. */
    @Subscribe
    public void onHandlerError(SubscriberExceptionEvent event) {
        handlerErrors.add(event.throwable);
    }

    /** Requests from now on fail in transit: nothing listens on port 1. */
    protected static void serverUnreachable() {
        Cons.RMS_URL = "http://127.0.0.1:1";
    }

    /** The phone has no network connection. */
    protected void offline() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Waits for the reply with this sign and lets the screens handle it; returns its result. */
    protected Object awaitReply(int sign) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (MsgEvent event : replies) {
                if (event.msg == sign) {
                    replies.remove(event);
                    shadowOf(Looper.getMainLooper()).idle();
                    return event.eventObj;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply " + sign);
    }

    /** Signs in as the app does and keeps the login, so that the screens find a session. */
    @SuppressWarnings("unchecked")
    protected void signIn(String phone) throws InterruptedException {
        new JYHttpDS.MBuilder().setBeginSign(1).build().newGetCode(phone);
        awaitReply(1);
        String code = server.codeSentTo(phone);
        new JYHttpDS.MBuilder().setType(new TypeToken<BaseResult<UserConfirmData>>() {
        }.getType()).setBeginSign(2).build().shortcutLogin(phone, code);
        BaseResult<UserConfirmData> result = (BaseResult<UserConfirmData>) awaitReply(2);
        Cons.mobilenum = phone;
        User.saveLoginUser(context, result, Encrypt.MD5(phone + code).substring(0, 16));
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static int colorOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    protected int color(int id) {
        return context.getColor(id);
    }

    protected static void assertStarted(Intent intent, Class<?> screen) {
        assertTrue("expected " + screen.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent().getClassName().equals(screen.getName()));
    }
}
