package com.lorrilio.framework.boot.webs.mvc.interceptor;

import com.lorrilio.framework.boot.webs.action.BaseMobileAction;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册所有 BaseInterceptor Bean；并把 BaseMobileAction 生成的 JSON 返回值作为应答体输出
 */
@Configuration
public class BaseInterceptorConfig implements WebMvcConfigurer, HandlerInterceptor {

	@Autowired
	private ObjectProvider<BaseInterceptor> interceptors;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Added with no path pattern, so its postHandle runs for every handled request.
		registry.addInterceptor(this);
		// orderedStream follows @Order/Ordered, so the order of checks among BaseInterceptor beans
		// is set by those annotations.
		interceptors.orderedStream().forEach(i -> registry.addInterceptor(i).addPathPatterns("/**"));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView mv) throws Exception {
		// 已输出的应答（如下载）不再写入
		if (null == mv || null == mv.getViewName() || response.isCommitted()) {
			return;
		}
		Object json = request.getAttribute(BaseMobileAction.JSON_KEY);
		// Only a view name identical to the stored JSON counts; a plain view name never matches,
		// because the attribute is absent or holds different text.
		if (mv.getViewName().equals(json)) {
			// 返回值是 JSON 应答：直接输出，不再渲染视图
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write((String) json);
			// Clearing the ModelAndView tells DispatcherServlet to render nothing, so the JSON is
			// the whole body.
			mv.clear();
			return;
		}
		Object beans = request.getAttribute(BaseMobileAction.BEANS_KEY);
		if (null != beans) {
			// Makes setBean values available to the template as model attributes.
			mv.addAllObjects((Map<String, ?>) beans);
		}
	}
}
