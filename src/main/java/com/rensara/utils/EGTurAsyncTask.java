package com.rensara.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/*
 Background work: every request runs in parallel on one shared thread pool
 */
public class EGTurAsyncTask {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EGTurAsyncTask");
            t.setDaemon(true);
            return t;
        }
    });

    public static void runAsyncParallel(Runnable runnable) {
        POOL.execute(runnable);
    }
}
