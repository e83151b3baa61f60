/*
 * Declares the FreeMarker view resolver so that a view name is a template path under the
 * configured prefix with no suffix added. The bean name matches the one Spring Boot's FreeMarker
 * auto-configuration declares only when no bean of that name exists, so this one is used instead.
 */
package com.lorrilio.framework.boot.webs.mvc.view;

import org.springframework.boot.autoconfigure.freemarker.FreeMarkerProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

/**
 * 页面视图：视图名即 classpath:/templates/ 下的 FreeMarker 模板（如 /pages/fileupload/file-upload-page.htm），
 * 不再加后缀；替代 Spring Boot 默认的 freeMarkerViewResolver
 */
@Configuration
public class PageViewConfig {

	@Bean
	public FreeMarkerViewResolver freeMarkerViewResolver(FreeMarkerProperties properties) {
		FreeMarkerViewResolver resolver = new FreeMarkerViewResolver();
		// Copies the spring.freemarker settings such as prefix, content type and caching onto the
		// resolver.
		properties.applyToMvcViewResolver(resolver);
		// With an empty suffix, a view named "/pages/x.htm" loads exactly that template file.
		resolver.setSuffix("");
		// Slightly ahead of resolvers at the lowest precedence, so this resolver is consulted
		// before them.
		resolver.setOrder(Ordered.LOWEST_PRECEDENCE - 5);
		return resolver;
	}
}
