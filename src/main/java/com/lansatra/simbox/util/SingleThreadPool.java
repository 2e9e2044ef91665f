/*
 * Lazily built singleton around one single-thread executor, so tasks submitted through
 * getExecutorService run one at a time, in submission order, on one worker thread.
 */
package com.lansatra.simbox.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadPool {
    private ExecutorService singleThreadExecutor;
    private static SingleThreadPool singleThreadPool;


    private SingleThreadPool() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static SingleThreadPool getInstance() {
        if (singleThreadPool == null)
            singleThreadPool = new SingleThreadPool();
        return singleThreadPool;
    }


    public ExecutorService getExecutorService() {
        return singleThreadExecutor;
    }

}
