/*
 * Base for business components: a logger named after the concrete subclass, the injected Spring
 * Environment, and helpers that copy properties either into a new instance or into an existing
 * object.
 */
package com.lorrilio.framework.boot.core.components;

import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

/**
 * 业务组件基类
 */
public abstract class BaseBusiness {

	protected Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	protected Environment environment;

	/**
	 * 新建 clazz 实例并复制 src 的属性
	 */
	protected <T> T copyProperties(Class<T> clazz, Object src) {
		return BeanUtil.copyProperties(clazz, src);
	}

	/**
	 * 把 src 的属性复制到 dest
	 */
	protected void copyProperties(Object dest, Object src) {
		// Spring's BeanUtils takes the source first, so the arguments are reversed from this
		// method's (dest, src) order.
		BeanUtils.copyProperties(src, dest);
	}
}
