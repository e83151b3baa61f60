/*
 * Key-value and list cache with a choice of two backends. With Redis enabled, keys become
 * "Open:session:<key>" and expiry is left to Redis. Without it, values are wrapped with a
 * timestamp and timeout in one synchronized map kept in OsCache. A scheduled task sweeps that map
 * every five seconds and drops entries past their timeout. Timeout 0 means no expiry. Redis expiry
 * refreshes run on a separate single thread, so callers do not wait for them.
 */
package com.lorrilio.faas.open.base.common.cache.comps;

import com.lorrilio.faas.open.base.common.cache.base.BaseSessionTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * @功能描述: session工具类
 *
 */
@Component
public class SessionCacheTools extends BaseSessionTools {

    /**
     * Runs only the local expiry sweep. Both executors are shut down in shutdownExecutors.
     */
    private ScheduledExecutorService scheduleThreadPool = Executors.newScheduledThreadPool(1);
    /**
     * A single worker, so Redis expire calls from reflash run one after another, off the caller's
     * thread.
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);

    @PostConstruct
    public void init() {
        //每间隔多少秒执行
        long delay = 5L;
        // The first sweep runs 5 s after start-up, and each later one 5 s after the previous
        // finishes. An expired entry can therefore still be read for up to about 5 s.
        scheduleThreadPool.scheduleWithFixedDelay(() -> {
            Map<String, SessionCacheBean> map = oscache.get(SESSION_CACHE_KEY);
            if (null == map) {
                return;
            }
            Date now = new Date();

            // The keys are copied first, so entries can be removed while the loop runs and other
            // threads can keep writing.
            Object[] keys = map.keySet().toArray();
            for (Object key : keys) {
                try {
                    SessionCacheBean cache = map.get(key);
                    // An entry expires when its last stamp plus its timeout in ms is earlier than
                    // now. Stamped at 1000 ms with timeout 600, it is dropped by the first sweep
                    // after 601000 ms. A negative timeout expires at the next sweep.
                    if (null != cache && cache.timeout != 0 && cache.time.getTime() + cache.timeout * 1000L < now.getTime()) {
                        map.remove(key);
                    }
                } catch (Exception e) {
                    // A failure on one key is logged, and the loop goes on with the rest.
                    log.error("清理缓存失败：" + e.getMessage());
                }

            }

        }, delay, delay, TimeUnit.SECONDS);
    }

    @PreDestroy
    private void shutdownExecutors() {
        scheduleThreadPool.shutdown();
        fixedThreadPool.shutdown();
    }


    /**
     * 放入缓存内容，不设置有效期。
     *
     * @param key
     * @param value
     */
    public void put(String key, Object value) {
        // Timeout 0 means Redis keeps the key with no expiry and the local sweep never drops it.
        put(key, value, 0);
    }

    /**
     * 放入缓存内容,采用自定义有效期。
     *
     * @param key
     * @param value
     * @param timeout 有效期
     */
    public void put(String key, Object value, int timeout) {

        // An empty key is refused here, while get and remove just return for one.
        if (StringUtil.isNull(key)) {
            BaseException.throwException("缓存设置错误，键值不允许为空");
        }

        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            // Only positive timeouts use setex. Zero or a negative timeout stores with no Redis
            // expiry.
            if (timeout > 0) {
                redisClient.object.setex(sessionKey, value, timeout);
            } else {
                redisClient.object.set(sessionKey, value);
            }
        } else {

            // 写本地缓存
            putLocal(key, value, timeout);
        }

    }

    /**
     * 写缓存
     *
     * @param key
     * @param value
     * @param timeout
     */
    public void putLocal(String key, Object value, int timeout) {
        // A repeated key replaces the old entry and restarts its timer.
        Map<String, SessionCacheBean> map = getCacheMAP();

        map.put(key, new SessionCacheBean(value, timeout));
    }

    /**
     * 获取缓存Map
     *
     * @return
     */
    private Map<String, SessionCacheBean> getCacheMAP() {
        // Double-checked creation. Concurrent first writers see one map, because the second check
        // runs under the shared static lock.
        Map<String, SessionCacheBean> map = oscache.get(SESSION_CACHE_KEY);
        if (null == map) {
            synchronized (lock) {
                map = oscache.get(SESSION_CACHE_KEY);
                if (null == map) {
                    map = Collections.synchronizedMap(new LinkedHashMap<>());
                    oscache.put(SESSION_CACHE_KEY, map);
                }
            }

        }

        return map;
    }

    /**
     * 获取缓存中的对象
     * 按实际逻辑对象进行强转类型赋值即可。
     *
     * @param key
     * @return
     */
    public <T> T get(String key) {
        if (StringUtil.isNull(key)) {
            return null;
        }

        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            return (T) redisClient.object.get(sessionKey);
        } else {

            // 从本地缓存中获取数据
            return getLocal(key);
        }
    }

    /**
     * 获取本地缓存对象
     *
     * @param key
     * @param <T>
     * @return
     */
    public <T> T getLocal(String key) {
        if (StringUtil.isNull(key)) {
            return null;
        }

        Map<String, SessionCacheBean> map = oscache.get(SESSION_CACHE_KEY);
        if (null == map) {
            return null;
        }
        // This does not check expiry: a value past its timeout is returned until the sweep removes
        // it.
        SessionCacheBean cacheBean = map.get(key);
        if (null == cacheBean) {
            return null;
        }

        return (T) cacheBean.value;
    }

    /**
     * 移除指定key的缓存对象,空则不做处理
     *
     * @param key
     */
    public void remove(String key) {
        if (StringUtil.isNull(key)) {
            return;
        }

        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            // Deletes the whole prefixed key, whatever type of value it holds.
            redisClient.del(sessionKey);
        } else {

            // 移除本地缓存数据
            removeLocal(key);
        }
    }

    /**
     * 移除本地缓存内容
     *
     * @param key
     */
    public void removeLocal(String key) {
        Map<String, SessionCacheBean> map = oscache.get(SESSION_CACHE_KEY);
        if (null == map) {
            return;
        }
        map.remove(key);
    }

    /**
     * Local cache entry: the stored value, its timeout in seconds, and the time it was last
     * written or refreshed, which the sweep compares against.
     */
    private class SessionCacheBean {
        // 有效期，单位秒
        private long timeout;

        private Date time;

        private Object value;

        private SessionCacheBean(Object value, long timeout) {
            this.value = value;
            this.timeout = timeout;
            // A new entry is stamped now, so the timeout counts from creation until reflash
            // restamps it.
            this.time = new Date();
        }
    }


    /**
     * 刷新KEY时间
     *
     * @param key
     * @param seconds
     */
    public void reflash(String key, int seconds) {
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            // Goes through the single-thread executor, so the new expiry may take effect after
            // this method returns.
            expire(sessionKey, seconds);
        } else {
            Map<String, SessionCacheBean> map = oscache.get(SESSION_CACHE_KEY);
            if (null == map) {
                return;
            }

            SessionCacheBean cacheBean = map.get(key);
            if (null == cacheBean) {
                return;
            }
            // Locally a refresh replaces both the timeout and the stamp. Refreshing with 0 makes
            // the entry permanent.
            cacheBean.timeout = seconds;
            cacheBean.time = new Date();
        }

    }

    /**
     * 设置缓存的失效时间
     *
     * @param key
     * @param liveTime
     * @return
     */
    protected void expire(final String key, final int liveTime) {
        fixedThreadPool.execute(() -> redisClient.expire(key, liveTime));
    }

    /**
     * 放入列表缓存内容，不设置有效期
     *
     * @param key
     * @param value
     */
    public void putList(String key, Object value) {
        putList(key, value, 0);
    }

    /**
     * 放入列表缓存内容
     *
     * @param key
     * @param value
     * @param timeout
     */
    public void putList(String key, Object value, int timeout) {
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            // lpush adds at the head, so in Redis mode index 0 is the value added most recently.
            redisClient.object.lpush(sessionKey, value);

            //重置缓存时间
            if (timeout > 0) {
                // The unprefixed key is passed because reflash adds the prefix itself. Each push
                // with a timeout restarts the expiry.
                reflash(key, timeout);
            }
        } else {
            // 写本地缓存
            this.putLocalList(key, value, timeout);
        }
    }

    /**
     * 本地缓存列表添加元素
     *
     * @param key
     * @param value
     */
    public void putLocalList(String key, Object value, int timeout) {
        Map<String, SessionCacheBean> map = getCacheMAP();

        // Collections.synchronizedMap uses the map itself as its lock, so this block also blocks
        // other map calls. Two first adds for a key cannot create two lists.
        synchronized (map) {
            SessionCacheBean cacheBean = map.get(key);

            List<Object> list = null;
            if (null == cacheBean) {
                list = new ArrayList<>();
                // The timeout is applied only when the list is created. Later adds neither change
                // it nor restamp it.
                cacheBean = new SessionCacheBean(list, timeout);
                map.put(key, cacheBean);
            } else {
                list = (List<Object>) cacheBean.value;
            }

            // Appends at the tail, so in local mode index 0 is the first value added.
            list.add(value);
        }
    }

    /**
     * 获取key下面所有的缓存内容
     *
     * @param key
     * @return
     */
    public <T> List<T> getList(String key) {
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            Long size = redisClient.object.llen(sessionKey);
            // An empty or missing Redis list gives a new empty list. Otherwise, for a size of 3,
            // the range 0..2 returns every element.
            if (size == 0) {
                return new ArrayList<>();
            }
            return redisClient.object.lrange(sessionKey, 0, size - 1);
        } else {

            // 从本地缓存中获取数据
            return getLocalList(key);
        }
    }

    /**
     * 获取key下面标识为index的缓存内容
     *
     * @param key
     * @param index 索引
     * @return
     */
    public <T> T getList(String key, int index) {
        if (redisClient.isEnabldRedis()) {
            String sessionKey = String.format("%s:%s", SESSION_REDIS_HED, key);
            // In Redis mode a negative index counts from the end, while getLocalList returns null
            // for one.
            return (T) redisClient.object.lindex(sessionKey, index);
        } else {

            // 从本地缓存中获取数据
            return (T) this.getLocalList(key, index);
        }
    }

    /**
     * 获取key下面标识为index的缓存内容
     *
     * @param key
     * @param index 索引
     * @param <T>
     * @return
     */
    public <T> T getLocalList(String key, int index) {
        // A negative index or one at or past the size (size 2, index 2) gives null instead of an
        // exception.
        if (index < 0) {
            return null;
        }

        // getCacheMAP creates the shared map if it is missing, so reads work before any write.
        Map<String, SessionCacheBean> map = getCacheMAP();

        SessionCacheBean cacheBean = map.get(key);
        if (null == cacheBean) {
            return null;
        }

        List<Object> list = (List<Object>) cacheBean.value;
        if (null == list) {
            return null;
        }

        if (list.size() <= index) {
            return null;
        }

        return (T) list.get(index);
    }

    /**
     * 获取key下面所有的缓存内容
     *
     * @param key
     * @return
     */
    public <T> List<T> getLocalList(String key) {
        Map<String, SessionCacheBean> map = getCacheMAP();
        SessionCacheBean cacheBean = map.get(key);
        if (null == cacheBean) {
            // A missing key gives a new empty list, never null.
            return new ArrayList<>();
        }

        List<T> list = (List<T>) cacheBean.value;
        if (null == list) {
            return new ArrayList<>();
        }

        // This is the stored list itself. Adding to it changes the cached list directly, without
        // the lock that putLocalList takes.
        return list;
    }
}
