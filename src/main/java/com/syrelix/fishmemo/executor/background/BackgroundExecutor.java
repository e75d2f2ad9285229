/*
 * Runs presenter work off the calling thread on one shared pool. getInstance lazily creates the
 * single executor, and execute queues a task that calls the presenter's bind and then detach on a
 * pool thread.
 */
package com.syrelix.fishmemo.executor.background;

import com.syrelix.fishmemo.executor.TaskExecutor;
import com.syrelix.fishmemo.mvp.presenter.BasePresenter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor implements TaskExecutor {

	private static volatile BackgroundExecutor instance = null;
	private ThreadPoolExecutor executor;
	/**
	 * Unbounded, so once the three core threads are busy, new tasks wait here rather than adding
	 * threads toward the maximum of five.
	 */
	private final static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	private final static TimeUnit keepAliveUnit = TimeUnit.SECONDS;
	private final static int corePoolSize = 3;
	private final static int maximumPoolSize = 5;
	private final static int keepAliverTime = 120;

	private BackgroundExecutor() {
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliverTime, keepAliveUnit, workQueue);
	}

	public static TaskExecutor getInstance() {
		if (instance == null) {
			instance = new BackgroundExecutor();
		}
		return instance;
	}

	@Override
	public void execute(final BasePresenter presenter) {
		executor.submit(new Runnable() {

			@Override
			public void run() {
				// detach runs only after bind returns normally; if bind throws, detach is skipped.
				presenter.bind();
				presenter.detach();
			}
		});
	}

}
