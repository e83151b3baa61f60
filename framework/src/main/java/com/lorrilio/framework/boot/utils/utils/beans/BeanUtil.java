/*
 * Reflection helpers over commons-lang3 FieldUtils and Spring bean utilities. Field reads and
 * writes go straight to fields, found by name in the class or its superclasses with access checks
 * forced off. getValue goes through getters, and copyProperties through matching properties.
 */
package com.lorrilio.framework.boot.utils.utils.beans;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 反射与 bean 工具；字段按名字在类及其父类中查找，私有字段也可读写
 */
public class BeanUtil {

	/** 新建 clazz 实例并复制 src 的同名属性 */
	public static <T> T copyProperties(Class<T> clazz, Object src) {
		// instantiateClass uses the no-argument constructor and fails with Spring's
		// BeanInstantiationException if there is none.
		T dest = BeanUtils.instantiateClass(clazz);
		BeanUtils.copyProperties(src, dest);
		return dest;
	}

	public static Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
		Field f = FieldUtils.getField(clazz, name, true);
		if (null == f) {
			// FieldUtils returns null for an unknown name, so this turns it into the checked
			// exception that Class.getDeclaredField callers expect.
			throw new NoSuchFieldException(clazz.getName() + "." + name);
		}
		return f;
	}

	/** 类及其父类的全部字段 */
	public static List<Field> getFields(Class<?> clazz) {
		return FieldUtils.getAllFieldsList(clazz);
	}

	public static Object getFieldValue(Object obj, String name) throws IllegalAccessException {
		return FieldUtils.readField(obj, name, true);
	}

	/** 读取失败返回 null */
	public static Object getFieldValueSafe(Object obj, String name) {
		try {
			return getFieldValue(obj, name);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setFieldValue(Object obj, String name, Object value) throws IllegalAccessException {
		FieldUtils.writeField(obj, name, value, true);
	}

	/** 通过 getter 读取属性值 */
	public static Object getValue(Object obj, String name) {
		return new BeanWrapperImpl(obj).getPropertyValue(name);
	}

	/** 以 keyField 字段的值为键 */
	public static <T> Map<String, T> list2map(List<T> list, String keyField) {
		Map<String, T> map = new LinkedHashMap<>();
		for (T item : list) {
			// A missing field or a failed read yields a null key. Items with equal keys overwrite
			// earlier ones while the first insertion position is kept.
			map.put((String) getFieldValueSafe(item, keyField), item);
		}
		return map;
	}
}
