package com.bribenex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared pool for the screens' delayed focus moves. */
public class ThreadPoolUtil {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);

    public static ExecutorService getThreadPollProxy() {
        return POOL;
    }
}
