package com.valreren.tools.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 共享线程池，不限制线程数，活动线程数由调用方控制
 */
public class ThreadPoolManage extends ThreadPoolExecutor {

    private static ThreadPoolManage instance = new ThreadPoolManage();

    private ThreadPoolManage() {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public static ThreadPoolManage getInstance() {
        return instance;
    }

    public ThreadPoolManage getThreadPool() {
        return this;
    }
}
