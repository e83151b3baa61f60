/*
 * Shared base for both session helpers: Redis key prefix, local cache-map key, OsCache handle,
 * Redis client and a static lock for creating the local session map.
 */
package com.lorrilio.faas.open.base.common.cache.base;

import com.lorrilio.framework.boot.core.cache.redis.comps.RedisClient;
import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.cache.oscache.OsCache;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseSessionTools extends BaseBusiness {
    protected static final String SESSION_CACHE_KEY = "SESSION_CACHE_KEY";
    /**
     * Every Redis key is built as "Open:session:<key>", in both subclasses.
     */
    protected static final String SESSION_REDIS_HED = "Open:session";
    protected final OsCache oscache = OsCache.getInstance();
    /**
     * The lock is static, so every subclass instance uses the same monitor when it creates the
     * shared local map.
     */
    protected static final Object lock = new Object();

    @Autowired
    protected RedisClient redisClient;



}
