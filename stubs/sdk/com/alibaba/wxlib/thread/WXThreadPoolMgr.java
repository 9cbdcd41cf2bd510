// Stand-in for the IM SDK's thread pool, written from its callers in this project: runs work on a
// worker thread.
package com.alibaba.wxlib.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WXThreadPoolMgr {

	private static final WXThreadPoolMgr instance = new WXThreadPoolMgr();

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static WXThreadPoolMgr getInstance() {
		return instance;
	}

	public void doAsyncRun(Runnable task) {
		pool.execute(task);
	}
}
