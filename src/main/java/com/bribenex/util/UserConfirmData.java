package com.bribenex.util;

import com.bribenex.tools.bean.JyUser;

/** The sign-in reply: the user, the session and the access token (hex of the XXTEA-encrypted key). */
public class UserConfirmData {
    private JyUser user;
    private String session_id;
    private String access_token;

    public JyUser getUser() {
        return user;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getAccess_token() {
        return access_token;
    }
}
