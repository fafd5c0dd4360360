/*
 * A single shared executor whose own task counter replaces the thread-based active count. The
 * queue is a SynchronousQueue, there are no core threads and the maximum is unbounded, so every
 * execute hands the task to an idle thread or starts a new one. Idle threads end after 60 seconds.
 */
package com.valreren.tools.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 共享线程池，不限制线程数，活动线程数由调用方控制
 */
public class ThreadPoolManage extends ThreadPoolExecutor {

    private static ThreadPoolManage instance = new ThreadPoolManage();
    //已交给线程池、尚未执行完的任务数，execute返回时即已计入
    private final AtomicInteger activeCount = new AtomicInteger();

    private ThreadPoolManage() {
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public static ThreadPoolManage getInstance() {
        return instance;
    }

    public ThreadPoolManage getThreadPool() {
        return this;
    }

    @Override
    public void execute(Runnable command) {
        activeCount.incrementAndGet();
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        activeCount.decrementAndGet();
    }

    @Override
    public int getActiveCount() {
        return activeCount.get();
    }
}
