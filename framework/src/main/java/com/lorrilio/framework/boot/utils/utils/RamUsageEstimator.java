/*
 * Estimates the memory held by a map by walking its keys, values and nested collections. An
 * identity map of visited objects makes shared or cyclic references count once. The sizes are
 * fixed approximations, not measurements.
 */
package com.lorrilio.framework.boot.utils.utils;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 内存占用估算：字符串、数值、字节数组、集合与Map逐项计算，其它对象按固定大小估算
 */
public class RamUsageEstimator {

	private static final long HEADER = 16;
	private static final long REF = 8;
	private static final long UNKNOWN = 256;

	public static long sizeOfMap(Map<?, ?> map) {
		return sizeOf(map, new IdentityHashMap<>());
	}

	private static long sizeOf(Object o, Map<Object, Object> seen) {
		// seen.put returns the previous mapping, so a non-null result means this object was
		// already counted and adds 0.
		if (null == o || null != seen.put(o, o)) {
			return 0;
		}
		if (o instanceof String) {
			return HEADER + 24 + ((String) o).length() * 2L;
		}
		if (o instanceof Number || o instanceof Boolean || o instanceof Character) {
			return HEADER + 8;
		}
		if (o instanceof byte[]) {
			return HEADER + ((byte[]) o).length;
		}
		if (o instanceof Map) {
			long size = HEADER + 32;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				// Each entry adds a header plus three references on top of its key and value
				// sizes, so the entry "a" -> 1 adds 40 + 42 + 24 = 106.
				size += HEADER + 3 * REF + sizeOf(e.getKey(), seen) + sizeOf(e.getValue(), seen);
			}
			return size;
		}
		if (o instanceof Collection) {
			long size = HEADER + 24;
			for (Object e : (Collection<?>) o) {
				size += REF + sizeOf(e, seen);
			}
			return size;
		}
		return UNKNOWN;
	}

	public static String humanReadableUnits(long bytes) {
		return StringUtil.byteToSize(bytes);
	}
}
