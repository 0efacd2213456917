package com.bribenex.util;

/** A reply posted on EventBus: msg is the request's begin sign, eventObj the parsed reply or null. */
public class MsgEvent {
    public int msg;
    public Object eventObj;

    public MsgEvent(int msg, Object eventObj) {
        this.msg = msg;
        this.eventObj = eventObj;
    }
}
