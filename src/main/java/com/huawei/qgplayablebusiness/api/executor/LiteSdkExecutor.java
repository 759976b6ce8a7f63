/*
 * Holds one shared fixed pool of four daemon threads, named "[litesdk-io]-0", "-1" and so on, that
 * lite SDK work is submitted to. Because the threads are daemons, they do not keep the process
 * alive.
 */
package com.huawei.qgplayablebusiness.api.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轻量SDK的IO线程池：查询数据库、下载、解压都在这里执行
 */
public final class LiteSdkExecutor {
    private static final int IO_THREAD_NUM = 4;

    private static final AtomicInteger THREAD_INDEX = new AtomicInteger();

    private static final ExecutorService IO_EXECUTOR = Executors.newFixedThreadPool(IO_THREAD_NUM, runnable -> {
        Thread thread = new Thread(runnable, "[litesdk-io]-" + THREAD_INDEX.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    });

    private LiteSdkExecutor() {
    }

    public static ExecutorService getIOExecutors() {
        return IO_EXECUTOR;
    }
}
