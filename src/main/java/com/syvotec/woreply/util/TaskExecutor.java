/*
 * Runs Runnables either on a new PriorityThread each time or in order on one shared single-thread
 * executor, reached through a lazily created instance. submitToSingleExecutor first replaces the
 * single executor if it has been shut down, then returns its Future. runInNewThread starts the
 * thread and returns null.
 */
package com.syvotec.woreply.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor {
    private static TaskExecutor instance;
	private static ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

	@SuppressWarnings("rawtypes")
	private static Map<Class, ExecutorService> classExecutors = new ConcurrentHashMap<Class, ExecutorService>();
    private Object lock = new Object();
	private TaskExecutor() {

    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

	public Future<?> runInNewThread(final Runnable runnable) {
        new PriorityThread(runnable).start();
        return null;
    }

    private void ensureSingleExecutor() {
        // If the executor has been shut down, a fresh one is created so new submissions run in
        // order instead of being rejected.
        if (singleExecutor == null || singleExecutor.isShutdown() || singleExecutor.isTerminated()) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
    }


    public Future<?> submitToSingleExecutor(final Runnable runnable) {
        ensureSingleExecutor();

        return singleExecutor.submit(runnable);

    }

}
