/*
 * Keeps login sessions, each keyed by user id and token id as "users:<userId>:<tokenId>". The user
 * object sits under the reserved field "_userInfo_", next to any other session attributes. With
 * Redis enabled, a session is a hash at "Open:session:users:..."; without it, a synchronized
 * LinkedHashMap is stored in SessionCacheTools' local cache. Either way, expiry is refreshed
 * through SessionCacheTools.reflash. A lookup checks the per-request thread data first, then the
 * login cookie "<userId>@<tokenId>", then the cache, and stores a hit back into the thread data.
 * setAttribute needs the session to already exist, so putUser must run first.
 */
package com.lorrilio.faas.open.base.common.cache.comps;

import com.lorrilio.faas.open.base.common.GdBaseVar;
import com.lorrilio.faas.open.base.common.cache.base.BaseSessionTools;
import com.lorrilio.framework.boot.forms.user.BaseUserForm;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.CookieTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.stackdata.HttpStackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginSessionTools extends BaseSessionTools {

    /**
     * 保存到本地线程的用户缓存KEY
     */
    public static final String USER_KEY_IN_LOCAL = "SessionCacheTools.user";
    /**
     * A reserved hash field. setAttribute and removeAttribute reject it, so the user object can
     * only change through putUser and removeUser.
     */
    public static final String USER_INFO_KEY = "_userInfo_";
    /**
     * Starts as "OPEN" and is replaced in init. This static field is shared by all instances.
     */
    public static String LOGIN_COOKIE_NAME = "OPEN";

    /**
     * Set by the constructor, so getInstance returns null until the container has built this
     * component.
     */
    private static LoginSessionTools instance;

    @Autowired
    protected SessionCacheTools sessionCacheTools;

    @PostConstruct
    public void init() {
        String appName = environment.getProperty("spring.application.name");
        // For example, the application name "demo" gives the cookie name "OPEN_demo". If the
        // property is null, %s renders it as "OPEN_null".
        LOGIN_COOKIE_NAME = String.format("OPEN_%s", appName);
    }

    public LoginSessionTools() {
        instance = this;
    }

    public static LoginSessionTools getInstance() {
        return instance;
    }

    /**
     * 从本地线程缓存中获取对象
     *
     * @param key
     * @param <T>
     * @return
     */
    protected <T> T getUserFromThreadLocal(String key) {
        // HttpStackManager keeps data for the current request. The unchecked cast means a wrong T
        // fails only where the result is used.
        return (T) HttpStackManager.getData(key);
    }

    /**
     * 保存用户
     *
     * @param user
     */
    public void putUser(BaseUserForm user) {

        // For example, userId "42" and tokenId "t1" give "users:42:t1".
        String cacheKey = getUserCacheKEY(user.getUserId(), user.getTokenId());

        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, cacheKey);
            // The whole session hash is "Open:session:users:42:t1". Other attribute fields already
            // in the hash are left as they are.
            redisClient.object.hset(sessionKey, USER_INFO_KEY, user);

            // 更新刷新时间
            reflashUserAccessTime(user.getUserId(), user.getTokenId());

        } else {
            // Local mode replaces any previous session map for this key, which drops its
            // attributes. putLocal stamps the current time, so no separate refresh is needed.
            Map<String, Object> map = Collections.synchronizedMap(new LinkedHashMap<>());

            map.put(USER_INFO_KEY, user);

            // 缓存，半个小时
            sessionCacheTools.putLocal(cacheKey, map, GdBaseVar.SESSION_TIME_OUT_SECONDS);
        }
    }

    /**
     * 从缓存中获取用户session信息
     *
     * @param <T>
     * @return
     */
    public <T> T getUser() {
        T user = getUserFromThreadLocal(getUserLocalThreadCacheKEY());
        if (null != user) {
            return user;
        }
        HttpServletRequest request = HttpStackManager.getRequest();
        if (null == request) {
            return null;
        }

        // With no thread-cached user and a live request, the lookup falls back to the login
        // cookie.
        return getUser(request);
    }

    /**
     * 从缓存中获取用户session信息
     *
     * @param userId
     * @param tokenId
     * @param <T>
     * @return
     */
    public <T> T getUser(String userId, String tokenId) {
        String threadCacheKey = getUserLocalThreadCacheKEY();
        T user = getUserFromThreadLocal(threadCacheKey);
        if (null != user) {
            return user;
        }
        // A hit also extends the session lifetime, because getAttribute refreshes it whenever the
        // value is non-null.
        user = getAttribute(userId, tokenId, USER_INFO_KEY);
        if (null == user) {
            return null;
        }
        // 保存到本地线程中
        HttpStackManager.putData(threadCacheKey, user);
        return user;
    }

    /**
     * 刷新用户存活时间
     *
     * @param userId
     * @param tokenId
     */
    public void reflashUserAccessTime(String userId, String tokenId) {
        String cacheKey = getUserCacheKEY(userId, tokenId);
        // Passes the unprefixed key; reflash adds "Open:session:" itself in Redis mode, so the
        // expiry applies to the same hash putUser wrote.
        sessionCacheTools.reflash(cacheKey, GdBaseVar.SESSION_TIME_OUT_SECONDS);
    }

    /**
     * 移除用户
     *
     * @param user
     * @return
     */
    public void removeUser(BaseUserForm user) {
        if (null == user) {
            return;
        }

        String cacheKey = getUserCacheKEY(user.getUserId(), user.getTokenId());

        // In Redis mode this deletes the whole session hash, attributes included. Locally it
        // removes the map entry.
        sessionCacheTools.remove(cacheKey);
    }

    /**
     * 设置会话属性
     *
     * @param user
     * @param key
     * @param value
     */
    public void setAttribute(BaseUserForm user, String key, Object value) {
        if (null == user || StringUtil.isNull(key)) {
            return;
        }

        setAttribute(user.getUserId(), user.getTokenId(), key, value);
    }

    /**
     * 设置会话属性
     *
     * @param userId
     * @param tokenId
     * @param key
     * @param value
     */
    public void setAttribute(String userId, String tokenId, String key, Object value) {
        if (StringUtil.isNull(key)) {
            return;
        }

        // Blocks overwriting the user object through the generic attribute path.
        if (key.equals(USER_INFO_KEY)) {
            BaseException.throwException("用户会话键值[{}]为保留键值，您不能使用此键值", USER_INFO_KEY);
        }

        String cacheKey = getUserCacheKEY(userId, tokenId);
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, cacheKey);
            // The session counts as existing only if its user field is present. A hash holding
            // only other fields is not enough.
            boolean exists = redisClient.object.hexists(sessionKey, USER_INFO_KEY);
            if (!exists) {
                BaseException.throwException("用户[{}]会话[{}]不存在，可能用户已退出，无法设置会话属性",
                        userId, tokenId);
            }

            redisClient.object.hset(sessionKey, key, value);
        } else {
            // The value is the same synchronized map that putUser stored, so map.put below writes
            // straight into the live session.
            Map<String, Object> map = sessionCacheTools.getLocal(cacheKey);
            if (null == map) {
                BaseException.throwException("用户[{}]会话[{}]不存在，可能用户已退出，无法设置会话属性",
                        userId, tokenId);
            }

            map.put(key, value);
        }

        // 更新刷新时间
        this.reflashUserAccessTime(userId, tokenId);
    }

    /**
     * 获取用户会话属性
     *
     * @param user
     * @param key
     * @return
     */
    public <T> T getAttribute(BaseUserForm user, String key) {
        return getAttribute(user.getUserId(), user.getTokenId(), key);
    }

    /**
     * 获取用户会话属性
     *
     * @param userId
     * @param tokenId
     * @param key
     * @return
     */
    public <T> T getAttribute(String userId, String tokenId, String key) {
        String cacheKey = getUserCacheKEY(userId, tokenId);
        T ret = null;
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, cacheKey);
            ret = (T) redisClient.object.hget(sessionKey, key);
        } else {
            Map<String, Object> map = sessionCacheTools.getLocal(cacheKey);
            if (null == map) {
                return null;
            }

            ret = (T) map.get(key);
        }

        // A missing attribute leaves the expiry unchanged. Only reads that find a value keep the
        // session alive.
        if (null != ret) {
            // 更新存活时间
            reflashUserAccessTime(userId, tokenId);
        }

        return ret;
    }

    /**
     * 移除会话属性
     *
     * @param user
     * @param key
     * @return
     */
    public void removeAttribute(BaseUserForm user, String key) {
        if (null == user) {
            return;
        }

        removeAttribute(user.getUserId(), user.getTokenId(), key);
    }

    /**
     * 移除会话属性
     *
     * @param userId
     * @param tokenId
     * @param key
     * @return
     */
    public void removeAttribute(String userId, String tokenId, String key) {
        // An empty key does nothing. Unlike setAttribute, removing an attribute does not refresh
        // the session time.
        if (StringUtil.isNull(key)) {
            return;
        }

        if (key.equals(USER_INFO_KEY)) {
            BaseException.throwException("用户会话键值[{}]为保留键值，您不能使用此键值", USER_INFO_KEY);
        }

        String cacheKey = getUserCacheKEY(userId, tokenId);
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, cacheKey);
            redisClient.object.hdel(sessionKey, key);
        } else {
            Map<String, Object> map = sessionCacheTools.getLocal(cacheKey);
            if (null == map) {
                return;
            }

            // Locally the session map is changed in place. A missing session returns quietly
            // instead of raising an error.
            map.remove(key);
        }

    }

    /**
     * 获取所有用户数据
     *
     * @param user
     * @return
     */
    public Map<String, Object> getAttributes(BaseUserForm user) {
        return getAttributes(user.getUserId(), user.getTokenId());
    }

    /**
     * 获取所有用户数据
     *
     * @param userId
     * @param tokenId
     * @return
     */
    public Map<String, Object> getAttributes(String userId, String tokenId) {
        String cacheKey = getUserCacheKEY(userId, tokenId);
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, cacheKey);
            // Returns every field, including the user object under "_userInfo_".
            return redisClient.object.hgetAll(sessionKey);
        } else {
            // Returns the live session map, not a copy, so changes to it change the session. If
            // there is no local session, the result is null.
            return sessionCacheTools.getLocal(cacheKey);
        }

    }

    /**
     * 获取某个用户会话中的键
     * @param user
     * @return
     */
    public List<String> getAttributeKeys(BaseUserForm user) {
        return getAttributeKeys(user.getUserId(), user.getTokenId());
    }

    /**
     * 获取某个用户会话中的键
     * @param userId
     * @param tokenId
     * @return
     */
    public List<String> getAttributeKeys(String userId, String tokenId) {
        String cacheKey = getUserCacheKEY(userId, tokenId);
        List<String> rets = new ArrayList<>();
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, cacheKey);
            // Redis returns its own key list. The local branch instead copies the keys into a new
            // list.
            return redisClient.object.hkeys(sessionKey);
        } else {
            Map<String, Object> map = sessionCacheTools.getLocal(cacheKey);
            if (null == map) {
                return null;
            }

            // Copying to an array uses the synchronized map's locking, so the key walk does not
            // run into concurrent writes.
            Object[] keys = map.keySet().toArray();
            for (Object keyObj : keys) {
                String keyStr = (String) keyObj;
                rets.add(keyStr);
            }

            return rets;
        }
    }

    private String getUserCacheKEY(String userId, String tokenId) {
        // Null ids are formatted as "null", as in "users:null:t1".
        String cacheKey = String.format("users:%s:%s", userId, tokenId);

        return cacheKey;
    }

    /**
     * 从缓存中获取登录用户session信息
     *
     * @param <T>
     * @return
     */
    public <T> T getUser(HttpServletRequest request) {
        // The thread data is checked first so the cookie is parsed and the cache read at most once
        // per request.
        T user = getUserFromThreadLocal(USER_KEY_IN_LOCAL);
        if (null != user) {
            return user;
        }
        if (null == request) {
            return null;
        }
        String cookieValue = CookieTools.getCookie(request, LOGIN_COOKIE_NAME);
        if (StringUtil.isNull(cookieValue)) {
            return null;
        }
        // A cookie without "@" cannot hold both ids, so it counts as not logged in.
        if (cookieValue.indexOf("@") < 0) {
            return null;
        }

        // The split is at the last "@", so "u1@abc@tok9" gives userId "u1@abc" and tokenId "tok9".
        String tokenId = cookieValue.substring(cookieValue.lastIndexOf("@") + 1);
        String userId = cookieValue.substring(0, cookieValue.lastIndexOf("@"));

        return getUser(userId, tokenId);
    }

    /**
     * 本地线程中用户缓存的KEY
     *
     * @return
     */
    protected String getUserLocalThreadCacheKEY() {
        // Subclasses can override this key. getUser(userId, tokenId) and getUser() read through
        // it.
        return USER_KEY_IN_LOCAL;
    }
}
