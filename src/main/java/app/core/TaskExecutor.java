/*
 * Lazily creates one shared pool of 30 core threads. Its queue is unbounded, so extra tasks wait
 * in the queue instead of growing the pool toward 60 threads.
 */
package app.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private static TaskExecutor instance;

	public static TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public ThreadPoolExecutor executor = new ThreadPoolExecutor(30, 60, 60000,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
}
