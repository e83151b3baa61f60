/*
 * Throttles download progress callbacks and turns byte counts into a percentage and an average
 * speed. HttpPost calls progress after each read. progress skips calls that come within 0.5 s of
 * the last report, unless the count has reached the file length, and then hands the derived values
 * to the overridable change hook. The start time and the time of the last report are per-instance
 * state, so each download needs its own adapter.
 */
package com.lorrilio.framework.boot.utils.utils.http.v3.event;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

/**
 * 下载进度监听：子类覆盖change接收进度(最多每0.5秒一次，完成时必报)
 */
public class DownloadEventAdapter {

	/**
	 * Fixed when the adapter is built, so speed is averaged over the whole time since
	 * construction, not since the first read.
	 */
	private final long start = System.currentTimeMillis();
	/**
	 * Starts at 0, so the first call is always more than 500 ms after it and is always reported.
	 */
	private long last;

	// 由HttpPost在每次读取后调用；fileLen未知时为-1
	public void progress(long fileLen, long readCount) {
		long now = System.currentTimeMillis();
		// When fileLen is -1 it never equals readCount, so an unknown-length download is only ever
		// reported on the 0.5 s throttle.
		if (readCount != fileLen && now - last < 500) {
			return;
		}
		last = now;
		// Two-decimal percentage, e.g. 1234 of 5000 bytes: 12340000/5000 = 2468 rounded, then /100
		// = 24.68; 0 when the length is unknown or zero.
		double rate = fileLen > 0 ? Math.round(readCount * 10000.0 / fileLen) / 100.0 : 0;
		// The max(1, …) keeps the divisor from being zero when a read lands in the same
		// millisecond as construction.
		double speed = readCount * 1000.0 / Math.max(1, now - start);
		change(fileLen, readCount, rate, speed, StringUtil.byteToSize((long) speed) + "/s");
	}

	/**
	 * @param rate 完成百分比(0-100)
	 * @param speed 平均速度(字节/秒)
	 * @param fmtSpeed 可读速度，如 1.2MB/s
	 */
	protected void change(Long fileLen, Long readCount, Double rate, Double speed, String fmtSpeed) {
	}
}
