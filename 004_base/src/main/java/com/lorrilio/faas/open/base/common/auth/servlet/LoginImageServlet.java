/*
 * Serves the login auth-image endpoint on top of AuthImg1 and keeps the code the base hands to
 * setAuthCode. The code goes into the session cache under a fresh GUID key for ten minutes, and
 * the GUID goes to the browser in the USER_LOGIN_RANDOM cookie, so a later request can find the
 * stored code again. Over HTTPS, the browser version parsed from the user-agent picks the extra
 * "None" argument for the cookie. Chrome 80 or later and Firefox 96 or later get it; any other
 * request gets the plain call.
 */
package com.lorrilio.faas.open.base.common.auth.servlet;

import com.lorrilio.faas.open.base.common.cache.comps.SessionCacheTools;
import com.lorrilio.framework.boot.utils.utils.CookieTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.authimg.servlet.AuthImg1;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

@WebServlet(name = "authImg", urlPatterns = "/authimg.img")
public class LoginImageServlet extends AuthImg1 {


    /**
     * With Redis enabled, codes are stored under Open:session:<guid> with a Redis expiry.
     * Otherwise they go into the local map, where the five-second sweep removes expired entries.
     */
    @Autowired
    private SessionCacheTools sessionCacheTools;

    @Override
    protected void setAuthCode(HttpServletRequest request, HttpServletResponse response, String authCode) {
        // 设置cookie的生命周期为10分钟
        int cacheTime = 60 * 10;
        // A new GUID per call gives each image request its own cache entry. An earlier code stays
        // stored under its old key until it times out.
        String random = StringUtil.GUID();

        sessionCacheTools.put(random, authCode, cacheTime);

        Cookie cookie = new Cookie("USER_LOGIN_RANDOM", random);
        cookie.setPath("/");
        // The cookie max age equals the cache timeout (600 s), so the cookie and the stored code
        // expire together.
        cookie.setMaxAge(cacheTime);

        boolean isHttps = CookieTools.isHttps(request);
        if (isHttps) {
            // 谷歌浏览器
            Integer version = this.getChromeVersion(request);
            // A null version (no "chrome/" marker or no dot after it) falls through to the Firefox
            // check.
            if (null != version && version >= 80) {
                CookieTools.addCookie(response, cookie, true, "None");
                return;
            }

            // 火狐浏览器
            version = this.getFireFoxVersion(request);
            if (null != version && version >= 96) {
                CookieTools.addCookie(response, cookie, true, "None");
                return;
            }

        }

        // Used for plain HTTP, and for HTTPS browsers that are neither Chrome 80+ nor Firefox 96+.
        CookieTools.addCookie(response, cookie, true);

    }

    /**
     * Takes the major version from the lower-cased user-agent. For "... chrome/120.0.6099.109
     * safari/537.36" the text after "chrome/" is "120.0.6099...", and the part before the first
     * dot gives 120.
     */
    private Integer getChromeVersion(HttpServletRequest request) {
        if (null == request) {
            return null;
        }
        String userAgent = request.getHeader("user-agent");
        if (StringUtil.isNull(userAgent)) {
            return null;
        }
        userAgent = userAgent.toLowerCase();
        String marker = "chrome/";
        if (userAgent.indexOf(marker) < 0) {
            return null;
        }

        String versionStr = userAgent.substring(userAgent.indexOf(marker) + marker.length());
        if (versionStr.indexOf(".") < 0) {
            return null;
        }
        versionStr = versionStr.substring(0, versionStr.indexOf("."));

        // If no digits sit before the dot, as in "chrome/.5", the substring is empty and parseInt
        // throws NumberFormatException.
        return Integer.parseInt(versionStr);
    }

    /**
     * Same parsing as getChromeVersion but with the "firefox/" marker. For example, "...
     * firefox/96.0" yields 96.
     */
    private Integer getFireFoxVersion(HttpServletRequest request) {
        String userAgent = request.getHeader("user-agent");
        if (StringUtil.isNull(userAgent)) {
            return null;
        }
        userAgent = userAgent.toLowerCase();
        String marker = "firefox/";
        if (userAgent.indexOf(marker) < 0) {
            return null;
        }

        String versionStr = userAgent.substring(userAgent.indexOf(marker) + marker.length());
        if (versionStr.indexOf(".") < 0) {
            return null;
        }
        versionStr = versionStr.substring(0, versionStr.indexOf("."));

        return Integer.parseInt(versionStr);
    }



    /**
     * Runs the Firefox parse on a fixed user-agent and prints 96: "firefox/96.0" leaves "96.0",
     * which is cut at the dot to "96".
     */
    public static void main(String[] args) {
        String userAgent = "mozilla/5.0 (windows nt 10.0; win64; x64; rv:96.0) gecko/20100101 firefox/96.0";
        if (StringUtil.isNull(userAgent)) {
            return;
        }
        userAgent = userAgent.toLowerCase();
        String marker = "firefox/";
        if (userAgent.indexOf(marker) < 0) {
            return;
        }

        String versionStr = userAgent.substring(userAgent.indexOf(marker) + marker.length());
        if (versionStr.indexOf(".") < 0) {
            return;
        }
        versionStr = versionStr.substring(0, versionStr.indexOf("."));

        Integer version = Integer.parseInt(versionStr);

        System.out.print(version);

    }

}
