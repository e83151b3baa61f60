/*
 * Lets code outside Spring's management look up beans statically: Spring calls
 * setApplicationContext when it creates this component, and the getBean overloads read the stored
 * context.
 */
package com.lorrilio.framework.boot.core.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态获取 Spring Bean
 */
@Component
public class BeanFactory implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		BeanFactory.context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		// Calls made before Spring has set the context fail with NullPointerException, because
		// context is still null.
		return context.getBean(clazz);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		return (T) context.getBean(name);
	}

	public static <T> T getBean(String name, Class<T> clazz) {
		return context.getBean(name, clazz);
	}
}
