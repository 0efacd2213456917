/*
 * Each public method names a server path and its key-value pairs and hands them to send. send
 * builds the body on the caller's thread, then on the shared pool it POSTs the JSON, reads and
 * parses the reply, and posts exactly one event. The builder fixes the parse type and sign for
 * each instance. Cons.sessionId is read when send is called, while Cons.RMS_URL is read later on
 * the pool thread.
 */
package com.bribenex.util;

import com.bribenex.tools.bean.BaseResult;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests to the RMS server (Cons.RMS_URL) off the main thread, as JSON with the
 * session in the "sessionid" header, and posts each reply on EventBus as a MsgEvent whose msg is
 * the begin sign and whose eventObj is the reply parsed into the builder's type (null when the
 * request failed).
 */
public class JYHttpDS {

    /**
     * A cached pool shared by all instances, so concurrent requests run side by side on idle or
     * new threads with no upper limit.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Type type;
    private final int beginSign;

    private JYHttpDS(MBuilder builder) {
        this.type = builder.type;
        this.beginSign = builder.beginSign;
    }

    public static class MBuilder {
        /**
         * With the raw default, Gson fills data with its generic maps, lists and numbers; pass a
         * TypeToken type to setType for a typed payload, as the sign-in does.
         */
        private Type type = BaseResult.class;
        /**
         * Left at 0 unless setBeginSign is called.
         */
        private int beginSign;

        public MBuilder setType(Type type) {
            this.type = type;
            return this;
        }

        public MBuilder setBeginSign(int beginSign) {
            this.beginSign = beginSign;
            return this;
        }

        public JYHttpDS build() {
            return new JYHttpDS(this);
        }
    }

    public void newGetCode(String mobilenum) {
        send(Cons.NEW_GET_CODE, "mobilenum", mobilenum);
    }

    public void shortcutLogin(String mobilenum, String vcode) {
        send(Cons.NEW_THREE_FAST_LOGIN, "mobilenum", mobilenum, "vcode", vcode, "mobile_id", Cons.msdnForMobileId);
    }

    public void getAuthority(String mobile) {
        send(Cons.Authority, "mobile", mobile);
    }

    public void getopreatingcount(String mobile, String bdate, String edate) {
        send(Cons.getopreatingcount, "mobile", mobile, "bdate", bdate, "edate", edate);
    }

    public void gethuaweiopreatingcount(String mobile) {
        send(Cons.gethuaweiopreatingcount, "mobile", mobile);
    }

    public void bindDev(String sncode, String imei, String mobile, String sn) {
        send(Cons.BINDDEV, "sncode", sncode, "imei", imei, "mobile", mobile, "sn", sn);
    }

    /**
     * Same as the four-argument form, plus the "pts" key.
     */
    public void bindDev(String sncode, String imei, String mobile, String sn, String pts) {
        send(Cons.BINDDEV, "sncode", sncode, "imei", imei, "mobile", mobile, "sn", sn, "pts", pts);
    }

    /**
     * Sends to the same path as bindDev, but names the device by "id" and "dcode" instead of
     * "imei" and "sn".
     */
    public void bindDevInt(String sncode, String devId, String mobile, String dcode) {
        send(Cons.BINDDEV, "sncode", sncode, "id", devId, "mobile", mobile, "dcode", dcode);
    }

    public void bindDevInt(String sncode, String devId, String mobile, String dcode, String pts) {
        send(Cons.BINDDEV, "sncode", sncode, "id", devId, "mobile", mobile, "dcode", dcode, "pts", pts);
    }

    public void deleteBindDev(String imei, String mobile) {
        send(Cons.RELIEVE_BINDDEV, "imei", imei, "mobile", mobile);
    }

    /**
     * All three unbind methods share one path and differ only in the key that names the device.
     */
    public void deleteBindDevNfc(String tagId, String mobile) {
        send(Cons.RELIEVE_BINDDEV, "tagid", tagId, "mobile", mobile);
    }

    public void deleteBindDevSncode(String sncode, String mobile) {
        send(Cons.RELIEVE_BINDDEV, "sncode", sncode, "mobile", mobile);
    }

    public void producationCheck(String mobile, String sncode) {
        send(Cons.producationCheck_URL, "mobile", mobile, "sncode", sncode);
    }

    public void producationChecktest(String mobile, String devId) {
        send(Cons.check_url, "mobile", mobile, "id", devId);
    }

    public void modle(String mobile, String sncode) {
        send(Cons.MODLEURL_CHANGEURL, "mobile", mobile, "sncode", sncode);
    }

    public void select(String mobile, String bdate, String edate) {
        send(Cons.SELECT_URL, "mobile", mobile, "bdate", bdate, "edate", edate);
    }

    public void selectListDetails(String mobile, String operating, String bdate, String edate, String pagesize, String page) {
        send(Cons.getsncodeoperating, "mobile", mobile, "operating", operating, "bdate", bdate, "edate", edate,
                "pagesize", pagesize, "page", page);
    }

    public void selectNumber(String mobile, String sncode) {
        send(Cons.SELECT_NUMBER_URL, "mobile", mobile, "sncode", sncode);
    }

    /** Looks a device up by its id or its PTS code. */
    public void selectNumberK520(String mobile, String code) {
        send(Cons.SELECT_NUMBER_URL, "mobile", mobile, "code", code);
    }

    public void submitTagID(String tagId, String devId) {
        // The mobile number comes from Cons.mobilenum at the time of the call, so it must already
        // be set, as signing in does.
        send(Cons.huaweiTag, "tagid", tagId, "id", devId, "mobile", Cons.mobilenum);
    }

    public void nfcRegisterDev(String tagId, String dcode, String pts) {
        send(Cons.REGISTENER_URL, "tagid", tagId, "dcode", dcode, "pts", pts, "mobile", Cons.mobilenum);
    }

    public void getmodelbymaterielcode(String materielCode) {
        send(Cons.getmodelbymaterielcode, "materiel_code", materielCode);
    }

    private void send(final String path, String... keyValues) {
        final Map<String, String> body = new HashMap<>();
        // keyValues alternate key, value. An odd count throws on the caller's thread before
        // anything is sent, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        // The session is captured now, so a session changed after this call does not affect this
        // request.
        final String session = Cons.sessionId;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    Gson gson = new Gson();
                    // path is appended to RMS_URL as it stands, so exactly one of them has to
                    // supply the separating slash.
                    HttpURLConnection conn = (HttpURLConnection) new URL(Cons.RMS_URL + path).openConnection();
                    // Ten seconds each to connect and to read; a timeout is caught below and
                    // yields null.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Before sign-in there is no session, and the header is left out.
                    if (session != null) {
                        conn.setRequestProperty("sessionid", session);
                    }
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                    }
                    // getInputStream throws for an HTTP error status, so an error reply gives null
                    // instead of a parsed body.
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        // The body is decoded as UTF-8. JSON that does not fit type throws and is
                        // caught, and an empty body parses to null.
                        result = gson.fromJson(bytes.toString("UTF-8"), type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted outside the try, so every request yields one event, sent from the pool
                // thread. MAIN-mode subscribers get it on the main thread.
                EventBus.getDefault().post(new MsgEvent(beginSign, result));
            }
        });
    }
}
