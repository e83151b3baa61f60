package com.lorrilio.servo.base.comon.utils;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Entries live in one static map shared by the whole JVM; every read and write of it holds lock,
 * because HashMap itself is not synchronized.
 */
public class AppCache {

	// 存储缓存项的结构
	private static final Map<Object, CacheEntry<?>> cache = new HashMap<>();
	// 单线程调度器，用于执行定时任务
	private static final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
	// 用于同步的锁对象
	private static final Object lock = new Object();

	static {
		// 初始化定时任务，延迟1分钟后每3分钟清理一次过期的缓存项
		executorService.scheduleAtFixedRate(AppCache::cleanExpiredEntries, 1, 3, TimeUnit.MINUTES);
		// 添加JVM关闭时的清理任务
		Runtime.getRuntime().addShutdownHook(new Thread(AppCache::shutdown));
	}

	private AppCache() {
		// 防止外部类实例化
	}

	/**
	 * 添加键值对到缓存中，不设置过期时间
	 *
	 * @param key   缓存项的键
	 * @param value 缓存项的值
	 * @param <T>   缓存项的类型
	 */
	public static <T> void put(Object key, T value) {
		if (!isPrimitive(value)) {
			BaseException.throwException("value为非基本类型，请设置过期时间");
		}
		// -1 is the never-expires marker, so only String and boxed primitives may be stored
		// forever.
		put(key, value, -1);
	}

	/**
	 * 添加键值对到缓存中，设置过期时间,毫秒
	 *
	 * @param key          缓存项的键
	 * @param value        缓存项的值
	 * @param expireAfter  过期时间
	 * @param <T>          缓存项的类型
	 */
	public static <T> void put(Object key, T value, long expireAfter) {
		put(key, value, expireAfter, TimeUnit.MILLISECONDS);
	}
	/**
	 * 添加键值对到缓存中，设置过期时间
	 *
	 * @param key          缓存项的键
	 * @param value        缓存项的值
	 * @param expireAfter  过期时间，-1 表示永不过期
	 * @param timeUnit     时间单位
	 * @param <T>          缓存项的类型
	 */
	public static <T> void put(Object key, T value, long expireAfter, TimeUnit timeUnit) {
		// 检查key是否为基本类型
		if (!isPrimitive(key)) {
			BaseException.throwException("key只能是基本类型");
		}
		
		synchronized (lock) {
			// expireAfter of exactly -1 in any unit means never; 0 gives expireAt = now, already
			// expired on read. Example: 5 SECONDS at now=1000 gives 6000.
			long expire = expireAfter == -1 ? -1 : System.currentTimeMillis() + timeUnit.toMillis(expireAfter);
			cache.put(key, new CacheEntry<>(value, expire));
		}
	}

	/**
	 * 判断是否为基本类型（包装类型或字符串）
	 * 
	 * @param obj 要检查的对象
	 * @return 如果是基本类型返回true，否则返回false
	 */
	public static boolean isPrimitive(Object obj) {
		// null is not an instance of any type here, so it returns false: null keys are refused, as
		// are null values without expiry.
		return obj instanceof String || obj instanceof Integer ||
			   obj instanceof Long || obj instanceof Double ||
			   obj instanceof Float || obj instanceof Short ||
			   obj instanceof Byte || obj instanceof Character ||
			   obj instanceof Boolean;
	}

	/**
	 * 内部方法，用于获取缓存项。若 isRemove 为 true，并且缓存项存在，则在获取后删除缓存项。
	 *
	 * @param key    缓存项的键
	 * @param isRemove 是否删除缓存项
	 * @return 键对应的缓存值，若缓存不存在或已过期则返回null
	 */
	private static Object get(Object key, boolean isRemove) {
		synchronized (lock) {
			CacheEntry<?> entry = cache.get(key);
			// Expired entries are dropped on read; a stored null value also returns null,
			// indistinguishable from a miss.
			if (entry == null || (entry.getExpireAt() != -1 && entry.getExpireAt() <= System.currentTimeMillis())) {
				cache.remove(key);
				return null;
			}
			if (isRemove) {
				cache.remove(key);
			}
			return entry.getValue();
		}
	}

	/**
	 * 从缓存中获取指定键的值，并将其转换为给定类型。如果缓存中不存在该键或已过期，则返回null。
	 *
	 * @param key   缓存项的键
	 * @param clazz 期望的缓存项类型的类对象
	 * @param <T>   缓存项的类型
	 * @return 键对应的缓存值，若缓存不存在或已过期则返回null
	 */

	public static <T> T get(Object key, Class<T> clazz) {
		// Unchecked cast; clazz is never consulted, so a wrong type fails at the caller's
		// assignment.
		return (T) get(key, false);
	}
	
	/**
	 * 从缓存中获取指定键的值。如果缓存中不存在该键或已过期，则返回null。
	 *
	 * @param key 缓存项的键
	 * @return 键对应的缓存值，若缓存不存在或已过期则返回null
	 */
	public static Object get(Object key) {
		return get(key, false);
	}

	/**
	 * 从缓存中获取指定键的值，并删除该缓存项。如果缓存中不存在该键或已过期，则返回null。
	 *
	 * @param key   缓存项的键
	 * @param clazz 期望的缓存项类型的类对象
	 * @param <T>   缓存项的类型
	 * @return 键对应的缓存值，若缓存不存在或已过期则返回null
	 */
	public static <T> T getAndRemove(Object key, Class<T> clazz) {
		return (T) get(key, true);
	}

	/**
	 * 从缓存中获取指定键的值，并删除该缓存项。如果缓存中不存在该键或已过期，则返回null。
	 *
	 * @param key 缓存项的键
	 * @return 键对应的缓存值，若缓存不存在或已过期则返回null
	 */
	public static Object getAndRemove(Object key) {
		return get(key, true);
	}

	/**
	 * 定时任务方法，用于清理已过期的缓存项。
	 */
	private static void cleanExpiredEntries() {
		synchronized (lock) {
			long now = System.currentTimeMillis();
			cache.entrySet().removeIf(entry -> entry.getValue().getExpireAt() != -1 && entry.getValue().getExpireAt() <= now);
		}
	}

	/**
	 * 关闭定时任务执行器
	 */
	public static void shutdown() {
		// Stops only the cleanup task; entries stay, expiring only on read.
		executorService.shutdown();
	}

	/**
	 * 内部类，用于表示缓存项的结构。包含缓存值和过期时间。
	 *
	 * @param <T> 缓存项的类型
	 */
	private static class CacheEntry<T> {
		private final T value;
		private final long expireAt;

		public CacheEntry(T value, long expireAt) {
			this.value = value;
			this.expireAt = expireAt;
		}

		public T getValue() {
			return value;
		}

		public long getExpireAt() {
			return expireAt;
		}
	}
}
