/*
 * Spring Boot base for entry classes, which call run(...) from main. run first calls an optional
 * BeforeRunEvent, then starts SpringApplication with a listener that adds the
 * libs/application-*.properties files from the working directory once the environment is prepared.
 */
package com.lorrilio.framework.boot.core.application;

import com.lorrilio.framework.boot.core.application.event.BeforeRunEvent;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 启动基类：启动类继承它即带上扫描、定时任务和 Servlet 组件扫描
 */
@SpringBootApplication(scanBasePackages = "com.lorrilio")
@EnableScheduling
@ServletComponentScan(basePackages = "com.lorrilio")
public abstract class CoreApplication {

	protected static void run(Class<?> clazz, String[] args) {
		run(clazz, args, null);
	}

	protected static void run(Class<?> clazz, String[] args, BeforeRunEvent event) {
		if (null != event) {
			// The callback runs before the SpringApplication exists, so it can use no beans and no
			// environment.
			event.beforeRun();
		}
		SpringApplication app = new SpringApplication(clazz);
		// The listener must be added before app.run, because ApplicationEnvironmentPreparedEvent
		// fires inside run, before the context is built.
		app.addListeners(e -> {
			if (e instanceof ApplicationEnvironmentPreparedEvent) {
				addLibProperties(((ApplicationEnvironmentPreparedEvent) e).getEnvironment());
			}
		});
		app.run(args);
	}

	/**
	 * 运行目录下 libs/application-*.properties（运行时写入的配置），优先于 application.properties，
	 * 低于命令行、系统属性和环境变量
	 */
	private static void addLibProperties(ConfigurableEnvironment env) {
		File[] files = new File(System.getProperty("user.dir"), "libs")
				.listFiles((dir, name) -> name.startsWith("application-") && name.endsWith(".properties"));
		// listFiles returns null when libs is missing or not a directory, and then nothing is
		// added.
		if (null == files) {
			return;
		}
		// Sorting gives a fixed order: application-a is placed right after systemEnvironment and
		// application-b after it, so a wins when both set a key.
		Arrays.sort(files);
		String after = StandardEnvironment.SYSTEM_ENVIRONMENT_PROPERTY_SOURCE_NAME;
		for (File file : files) {
			String name = "libs/" + file.getName();
			try {
				env.getPropertySources().addAfter(after, new ResourcePropertySource(name,
						new EncodedResource(new FileSystemResource(file), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				// An unreadable file stops startup; the checked IOException is wrapped because the
				// listener lambda cannot throw it.
				throw new UncheckedIOException(e);
			}
			// The next file goes after the one just added, so sorted order is also precedence
			// order.
			after = name;
		}
	}
}
