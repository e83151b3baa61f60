/*
 * Holds a ThreadFactory for thread pools that names threads with a fixed prefix plus a counter.
 */
package com.lorrilio.framework.boot.utils.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池辅助
 */
public class ThreadPools {

	// 线程名为 name-序号；后台线程，不阻止程序退出
	public static class NameThreadFactory implements ThreadFactory {

		private final String name;
		private final AtomicInteger count = new AtomicInteger();

		public NameThreadFactory(String name) {
			this.name = name;
		}

		@Override
		public Thread newThread(Runnable r) {
			// The counter belongs to each factory instance and starts at 1, giving names like
			// "worker-1" and "worker-2".
			Thread t = new Thread(r, name + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	}
}
