/*
 * Process-wide singleton key-value store backed by one concurrent map shared by all callers.
 */
package com.lorrilio.framework.boot.utils.cache.oscache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内键值缓存(单例)
 */
public class OsCache {

	private static final OsCache instance = new OsCache();

	private final Map<String, Object> map = new ConcurrentHashMap<>();

	public static OsCache getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The cast is unchecked, so a wrong expected type fails only where the caller assigns the
		// result.
		return (T) map.get(key);
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Map<String, Object> getMap() {
		return map;
	}
}
