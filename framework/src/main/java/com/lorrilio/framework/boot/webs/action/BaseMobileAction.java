/*
 * Base class for controllers that answer either JSON text or a view with a model. Subclasses bind
 * request parameters into forms and collect reply data with setBean in a map kept as a request
 * attribute. They then return the JSON string built by one of the reply methods, which is also
 * stored as a request attribute. BaseInterceptorConfig.postHandle compares the returned view name
 * with that attribute, writes a matching string as the body, and otherwise copies the collected
 * map into the view model. The request comes from Spring's thread-bound RequestContextHolder, and
 * the logged-in user from HttpStackManager.
 */
package com.lorrilio.framework.boot.webs.action;

import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.framework.boot.webs.stackdata.HttpStackManager;
import com.lorrilio.framework.boot.webs.utils.bean.BaseResult;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.ServletRequestParameterPropertyValues;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 控制器基类。应答 JSON：{"code":0,"message":..,"data":..}，code 非 0 为失败。
 * 由这里生成的 JSON 返回值作为应答体输出，其它字符串返回值仍是视图名（见 BaseInterceptorConfig）。
 */
public class BaseMobileAction {

	/** 请求属性：本次请求生成的 JSON 应答 */
	public static final String JSON_KEY = BaseMobileAction.class.getName() + ".json";

	/** 请求属性：setBean 放入的数据 */
	public static final String BEANS_KEY = BaseMobileAction.class.getName() + ".beans";

	/** 登录用户在 HttpStackManager 中的键（与 004 LoginSessionTools.USER_KEY_IN_LOCAL 相同） */
	private static final String USER_KEY = "SessionCacheTools.user";

	/**
	 * Created with getClass(), so log output carries the name of the concrete subclass.
	 */
	protected Logger log = LoggerFactory.getLogger(getClass());

	@Autowired
	protected Environment environment;

	protected HttpServletRequest getRequest() {
		// currentRequestAttributes throws IllegalStateException when called on a thread that is
		// not handling a request.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	protected String getParameter(String name) {
		return getRequest().getParameter(name);
	}

	/**
	 * 新建表单并绑定请求参数
	 */
	protected <T> T getForm(Class<T> clazz) {
		// Needs an accessible no-argument constructor; otherwise BeanInstantiationException is
		// thrown.
		T form = BeanUtils.instantiateClass(clazz);
		// 只绑定请求参数；上传的文件由 FileUploadTools 读取
		new ServletRequestDataBinder(form).bind(new ServletRequestParameterPropertyValues(getRequest()));
		return form;
	}

	/**
	 * 放入应答数据（mobileAjaxReturn 的 data，或视图的 model）
	 */
	protected void setBean(String name, Object value) {
		// The map belongs to the current request, so data put in one request is not seen by
		// another.
		getBeans().put(name, value);
	}

	// 没有放入数据时不带 data
	protected String mobileAjaxReturn() {
		Map<String, Object> beans = getBeans();
		// An empty map becomes null, so a reply with no setBean calls carries no data object.
		return toJson(new BaseResult<>(0, "操作成功", beans.isEmpty() ? null : beans));
	}

	protected String okAjaxResult(Object data) {
		return toJson(new BaseResult<>(0, null, data));
	}

	protected String errAjaxResult(String message) {
		// -1 is the failure code, also used by the 403 reply in BaseInterceptor.
		return toJson(new BaseResult<>(-1, message, null));
	}

	/**
	 * 当前登录用户
	 */
	protected <T> T getUser() {
		// The cast is unchecked; a stored value of another type fails with ClassCastException
		// where the caller assigns it.
		return HttpStackManager.getData(USER_KEY);
	}

	protected String getUserId() {
		BaseUserForm user = getUser();
		return null == user ? null : user.getUserId();
	}

	/**
	 * 操作日志（框架层只写日志文件）
	 */
	protected void writeLog(String userId, String message, boolean flag) {
		log.info("操作日志：用户[{}] {} [{}]", userId, message, flag);
	}

	protected <T> T copyProperties(Class<T> clazz, Object src) {
		return BeanUtil.copyProperties(clazz, src);
	}

	protected void copyProperties(Object dest, Object src) {
		// Spring's copyProperties takes the source first, so the arguments are swapped here to
		// keep this method's (dest, src) order.
		BeanUtils.copyProperties(src, dest);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getBeans() {
		HttpServletRequest request = getRequest();
		Map<String, Object> beans = (Map<String, Object>) request.getAttribute(BEANS_KEY);
		if (null == beans) {
			beans = new LinkedHashMap<>();
			request.setAttribute(BEANS_KEY, beans);
		}
		return beans;
	}

	private String toJson(BaseResult<?> result) {
		String json = StringUtil.buildFromGson().toJson(result);
		// Stored so that postHandle can tell this exact string apart from an ordinary view name
		// when the action returns it.
		getRequest().setAttribute(JSON_KEY, json);
		return json;
	}
}
