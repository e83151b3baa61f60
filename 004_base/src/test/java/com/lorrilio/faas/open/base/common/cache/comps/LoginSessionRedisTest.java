/*
 * Reruns the inherited session test with Redis switched on and overrides only the storage check.
 * The session must be missing from the local cache and present as a hash field in Redis.
 */
package com.lorrilio.faas.open.base.common.cache.comps;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.faas.open.base.OpenBaseTestApp;
import com.lorrilio.faas.open.base.common.bean.user.BaseOpenUser;
import com.lorrilio.framework.boot.core.cache.redis.comps.RedisClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** The same sessions in Redis on 127.0.0.1:6379 (Debian's redis-server; .ci/run starts it). */
@SpringBootTest(classes = OpenBaseTestApp.class, properties = "golden.redis.enable=true")
class LoginSessionRedisTest extends LoginSessionToolsTest {

	@Autowired
	private RedisClient redisClient;

	@Override
	protected boolean stored(BaseOpenUser user) {
		assertTrue(redisClient.isEnabldRedis());
		assertNull(sessionCacheTools.getLocal("users:u1:" + user.getTokenId()));
		// The Redis key puts Open:session: in front of the same users:u1:token key used locally,
		// and the user data is one field of that hash.
		return redisClient.object.hexists("Open:session:users:u1:" + user.getTokenId(), LoginSessionTools.USER_INFO_KEY);
	}
}
