/*
 * Runs IThreadHandler jobs on a ThreadPoolExecutor with an unbounded queue, created only through
 * newInstance. execute wraps each handler so that any Throwable, errors included, is logged with
 * log4j instead of reaching the worker thread, and the caller gets no sign of the failure. Worker
 * threads are daemons, so queued or running jobs do not keep the JVM alive.
 */
package com.calmelio.app.framework.util.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ThreadPool
{
	private static Logger logger = Logger.getLogger(ThreadPool.class);
	private ThreadPoolExecutor executor;

	private ThreadPool(int minThreads, int maxThreads)
	{
		executor = new ThreadPoolExecutor(minThreads, maxThreads, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), r -> {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				});
	}

	public static ThreadPool newInstance(int minThreads, int maxThreads)
	{
		return new ThreadPool(minThreads, maxThreads);
	}

	public void execute(IThreadHandler handler)
	{
		executor.execute(() -> {
			try
			{
				handler.action();
			}
			catch (Throwable e)
			{
				logger.error(e, e);
			}
		});
	}
}
