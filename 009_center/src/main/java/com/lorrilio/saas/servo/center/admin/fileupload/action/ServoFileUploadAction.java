/*
 * Spring controller that renders three upload pages, each after initUploadPage has checked the
 * "url" request parameter and stored url and v as beans for the page. A BaseException thrown
 * during the check becomes an error result with its message; any other exception is logged first
 * and then returned the same way.
 */
package com.lorrilio.saas.servo.center.admin.fileupload.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 文件上传调用
 *
 */
@Controller
@RequestMapping("/servo/admin/fileupload/*")
@RequestAuth(Auth.USER10)
public class ServoFileUploadAction extends BaseOpenAction {

	@RequestMapping("showUploadPage.htm")
	public String showUploadPage() {
		try {
			initUploadPage();
			return "/pages/fileupload/packfile-upload-page.htm";
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("multipleUploadPage.htm")
	public String multipleUploadPage() {
		try {
			initUploadPage();
			return "/pages/fileupload/multiple-file-upload-page.htm";
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("iconUploadPage.htm")
	public String iconUploadPage() {
		try {
			initUploadPage();
			return "/pages/fileupload/icon-upload-page.htm";
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	/**
	 * Accepts only a relative upload address: the url parameter is checked, decoded, converted and
	 * checked again, and an optional v is appended as a query parameter.
	 */
	private void initUploadPage() {
		String url = getParameter("url");
		// Missing values and values starting with "http" in any case are refused before decoding.
		if (StringUtil.isNull(url) || url.toLowerCase().startsWith("http")) {
			BaseException.throwException("请传值上传地址");
		}
		try {
			// UTF-8 support is guaranteed by Java, so the empty catch is not reached.
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		url = StringUtil.replaceHtmlToStr(url);
		// The second check runs on the decoded, converted value: "%2F%2Fhost/x" passes the first
		// check but decodes to "//host/x" and is refused here.
		if (url.toLowerCase().startsWith("http") || url.startsWith("//")) {
			BaseException.throwException("请传值上传地址");
		}
		String v = getParameter("v");
		if (StringUtil.isNotNull(v)) {
			v = StringUtil.replaceHtmlToStr(v);
			// Example: url "/a?b=1" with v=3 becomes "/a?b=1&v=3", and url "/a" becomes "/a?v=3".
			if (url.indexOf("?") > 0) {
				url += "&v=" + v;
			} else {
				url += "?v=" + v;
			}
		}
		// v is stored even when it is empty, so the page always receives a v bean.
		setBean("v", v);
		setBean("url", url);
	}

}
