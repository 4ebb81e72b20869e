/*
 * One unit of work for ThreadPool; action may throw any Throwable, which the pool logs.
 */
package com.calmelio.app.framework.util.threadpool;

public interface IThreadHandler
{
	void action() throws Throwable;
}
