/*
 * Process-wide singleton cache that groups entries by region name. Each region is its own
 * concurrent map, created on first put.
 */
package com.lorrilio.framework.boot.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按区域分组的进程内缓存(单例)
 */
public class Cache {

	private static final Cache instance = new Cache();

	private final Map<String, Map<String, Object>> regions = new ConcurrentHashMap<>();

	public static Cache getInstance() {
		return instance;
	}

	public <T> T get(String region, String key, Class<T> clazz) {
		Map<String, Object> map = regions.get(region);
		// A missing region or key returns null. A stored value of another type makes clazz.cast
		// throw ClassCastException.
		return null == map ? null : clazz.cast(map.get(key));
	}

	public void put(String region, String key, Object value) {
		regions.computeIfAbsent(region, k -> new ConcurrentHashMap<>()).put(key, value);
	}
}
