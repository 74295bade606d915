/*
 * Runs RequestTask jobs on one shared thread pool. The pool field is static but only the private
 * constructor creates it, so getInstance must run once before any submit; RequestManager's field
 * initializer does this. The submit variants differ only in the mode given to the task: GET by
 * default, form POST, or bitmap.
 */
package com.cyrevan.callback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {

	private static ThreadPoolExecutor pool;
	private static volatile RequestExecutor instance = null;
	private static final String TAG = "DRHttpReuqester";

	public static RequestTask submit(HttpRequest request,
			RequestManager manager, ResponseCallback callbackRef) {
		RequestTask task = new RequestTask(request, manager, callbackRef);
		pool.submit(task);
		return task;
	}

	private static void submitList(HttpRequest request,
			RequestManager manager, ResponseCallback callbackRef) {
		RequestTask task = new RequestTask(request, TYPE_POST_LIST, manager,
				callbackRef);
		pool.submit(task);
	}

	public static void submitWithMode(HttpRequest request, int mode,
			RequestManager manager, ResponseCallback callbackRef) {
		RequestTask task = new RequestTask(request, mode, manager, callbackRef);
		pool.submit(task);
	}

	public static RequestTask submitBitmap(HttpRequest request,
			RequestManager manager, ResponseCallback callbackRef) {
		RequestTask task = new RequestTask(request, TYPE_BITMAP, manager,
				callbackRef);
		pool.submit(task);
		return task;
	}

	/**
	 * purge removes only cancelled futures from the queue; tasks already queued or running carry
	 * on.
	 */
	public static void purgeQueue() {
		if (pool != null) {
			pool.purge();
		}
	}

	private RequestExecutor() {
		// 常驻线程为CPU数+1，峰值线程为2倍CPU数+1.
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// For example, 4 CPUs give 5 core threads and at most 9, and extra idle threads end after
		// 30 seconds.
		int NUM = cpuCount + 1;
		int MAX_NUM = 2 * cpuCount + 1;
		int DELAY_TIME = 30;
		RequestExecutor.pool = new ThreadPoolExecutor(NUM, MAX_NUM, DELAY_TIME,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new RequestThreadFactory());
	}

	/**
	 * Double-checked locking on a volatile field, so concurrent first calls build only one pool.
	 */
	public static RequestExecutor getInstance() {
		if (null != instance) {
			return instance;
		}
		synchronized (RequestExecutor.class) {
			if (null != instance) {
				return instance;
			}
			instance = new RequestExecutor();
		}
		return instance;
	}

	/**
	 * Mode values that RequestTask.run switches on; TYPE_GET is the task's default.
	 */
	static final int TYPE_GET = 1;
	static final int TYPE_POST_LIST = 2;
	static final int TYPE_BITMAP = 3;

}
