/*
 * Serves a file upload endpoint that requires login and a page, open without auth, that tells the
 * browser where to post files. showUploadPage builds the post target from the url and v
 * parameters. It falls back to upload.htm when url is missing or points off the site. upload reads
 * the multipart file and stores it under a fresh GUID name in the directory returned by
 * getTmpFilePath. It answers with the original name and the stored name. A caller must join
 * NEW_FILE_PATH with getTmpFilePath to find the stored file.
 */
package com.lorrilio.faas.open.base.apps.fileupload.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.webs.utils.upload.FileUploadTools;
import com.lorrilio.framework.boot.webs.utils.upload.bean.UploadFileBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 文件上传
 */
@Controller
@RequestMapping(value = "/fileupload/*")
@RequestAuth(Auth.LOGIN)
public class FileUploadAction extends BaseOpenAction {

    /**
     * 上传文件页面
     *
     * @return java.lang.String
     */
    @RequestAuth(Auth.NO_AUTH)
    @RequestMapping(value = "showUploadPage.htm")
    public String showUploadPage() {
        String url = getParameter("url");
        // 只接受站内相对地址，绝对地址一律使用默认上传地址
        if (StringUtil.isNotNull(url)) {
            try {
                // Decoding runs before escaping and before the off-site check, so an encoded
                // prefix such as %2F%2F is tested as //.
                url = URLDecoder.decode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            url = StringUtil.replaceHtmlToStr(url);
        }
        if (StringUtil.isNull(url) || isOffSiteUrl(url)) {
            url = "/fileupload/upload.htm";
        }
        String v = getParameter("v");
        setBean("v", v);
        if (StringUtil.isNotNull(v)) {
            // The v value is appended as given, with & when the url already has a query and ?
            // otherwise; a ? at index 0 does not count as a query.
            if (url.indexOf("?") > 0) {
                url += "&v=" + v;
            } else {
                url += "?v=" + v;
            }
        }
        setBean("url", url);
        return "/pages/fileupload/file-upload-page.htm";
    }

    /**
     * 上传文件
     *
     * @return java.lang.String
     */
    @SuppressWarnings("deprecation")
    @RequestMapping(value = "upload.htm")
    public String upload() {
        try {
            UploadFileBean bean = FileUploadTools.loadWebUploadFile(getRequest());
            // The GUID gives each upload its own name, and only the client's extension is kept.
            // The name starts with / because getTmpFilePath returns no trailing separator.
            String fileName = "/" + StringUtil.GUID() + "." + bean.getFileExtName();
            String tmpPath = getTmpFilePath();
            File tmpDir = new File(tmpPath);
            if (!tmpDir.exists()) {
                if (!tmpDir.mkdirs()) {
                    return errAjaxResult("创建目录失败：" + tmpPath);
                }
            }
            String savePath = tmpPath + fileName;
            FileUtil.saveFile(savePath, bean.getBuf());
            Map<String, String> result = new HashMap<>();
            result.put("ORG_FILE_NAME", bean.getOldFileName());
            result.put("NEW_FILE_PATH", fileName);
            return okAjaxResult(result);
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return errAjaxResult("上传文件失败：" + e.getMessage());
        }
    }

    /**
     * 判断是否为绝对地址或协议相对地址
     *
     * @return boolean
     */
    private static boolean isOffSiteUrl(String url) {
        String u = url.replaceAll("[\\x00-\\x20]", "").replace('\\', '/').toLowerCase();
        return u.startsWith("http") || u.startsWith("//");
    }

    /**
     * 查找系统临时目录
     *
     * @return java.lang.String
     */
    public static String getTmpFilePath() {
        String separator = File.separator;
        String tmpDir = System.getProperty("java.io.tmpdir");
        if (StringUtil.isNull(tmpDir)) {
            // Without the property, a temp directory relative to the working directory is used;
            // with /tmp the result is /tmp/_opencloud_.
            tmpDir = String.format("..%stemp", separator);
        }
        return String.format("%s%s_opencloud_", tmpDir, separator);
    }
}
