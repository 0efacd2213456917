package com.bribenex.tools.bean;

/**
 * The reply to every RMS request: code 0 is success, msg and error carry the server's words and
 * data the payload, of the type the request was built with.
 */
public class BaseResult<T> {
    private int code;
    private String msg;
    private String error;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    /** The whole reply as one line, for the log. */
    public String getInfoStr() {
        return "code=" + code + ", msg=" + msg + ", error=" + error + ", data=" + data;
    }
}
