/*
 * A single instance holds a cached pool, so each runnable given to executeThread starts at once on
 * an idle or new thread instead of waiting in a queue.
 */
package com.bribenex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs short background jobs, such as D's timeout counter. */
public class ThreadService {

    private static final ThreadService INSTANCE = new ThreadService();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadService getInstance() {
        return INSTANCE;
    }

    public void executeThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
