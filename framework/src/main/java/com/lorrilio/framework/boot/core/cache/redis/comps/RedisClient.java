/*
 * Builds a String-keyed RedisTemplate at startup, but only when golden.redis.enable is true and a
 * RedisConnectionFactory bean exists; otherwise template stays null. del, expire and every
 * ObjectOps method use template directly, so callers check isEnabldRedis() first, or else they get
 * a NullPointerException. ObjectOps is an inner class and reads the outer template at call time,
 * so the object field can be created before init runs.
 */
package com.lorrilio.framework.boot.core.cache.redis.comps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Redis 客户端：golden.redis.enable=true 且有连接工厂（spring.redis.*）时启用，值用 JDK 序列化
 */
@Component
public class RedisClient {

	/** 对象值操作 */
	public final ObjectOps object = new ObjectOps();

	@Value("${golden.redis.enable:false}")
	private boolean enable;

	@Autowired
	private ObjectProvider<RedisConnectionFactory> factoryProvider;

	private RedisTemplate<String, Object> template;

	@PostConstruct
	public void init() {
		// getIfAvailable returns null when no factory bean is defined, so enable=true alone does
		// not switch Redis on.
		RedisConnectionFactory factory = enable ? factoryProvider.getIfAvailable() : null;
		if (null == factory) {
			return;
		}
		// Giving this class's loader lets deserialization find application classes; keys and hash
		// keys use the string serializer.
		RedisSerializer<Object> values = new JdkSerializationRedisSerializer(getClass().getClassLoader());
		RedisTemplate<String, Object> t = new RedisTemplate<>();
		t.setConnectionFactory(factory);
		t.setKeySerializer(RedisSerializer.string());
		t.setHashKeySerializer(RedisSerializer.string());
		t.setValueSerializer(values);
		t.setHashValueSerializer(values);
		// A template built by hand outside the container must have afterPropertiesSet called to
		// finish its setup before use.
		t.afterPropertiesSet();
		// The field is assigned last, so isEnabldRedis turns true only once the template is fully
		// set up.
		this.template = t;
	}

	public boolean isEnabldRedis() {
		return null != template;
	}

	public void del(String key) {
		template.delete(key);
	}

	public void expire(String key, int seconds) {
		template.expire(key, seconds, TimeUnit.SECONDS);
	}

	/**
	 * 值为 Java 对象的 Redis 命令
	 */
	public class ObjectOps {

		private HashOperations<String, String, Object> hash() {
			return template.opsForHash();
		}

		public void set(String key, Object value) {
			template.opsForValue().set(key, value);
		}

		public void setex(String key, Object value, int seconds) {
			// The value and its time-to-live in seconds are set in one call.
			template.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
		}

		public Object get(String key) {
			return template.opsForValue().get(key);
		}

		public void hset(String key, String field, Object value) {
			hash().put(key, field, value);
		}

		public boolean hexists(String key, String field) {
			return hash().hasKey(key, field);
		}

		public Object hget(String key, String field) {
			return hash().get(key, field);
		}

		public void hdel(String key, String field) {
			hash().delete(key, field);
		}

		public Map<String, Object> hgetAll(String key) {
			return hash().entries(key);
		}

		public List<String> hkeys(String key) {
			// The key set is copied into a new ArrayList, so the caller gets a list it can change.
			return new ArrayList<>(hash().keys(key));
		}

		public void lpush(String key, Object value) {
			template.opsForList().leftPush(key, value);
		}

		public Long llen(String key) {
			return template.opsForList().size(key);
		}

		@SuppressWarnings("unchecked")
		public <T> List<T> lrange(String key, long start, long end) {
			// start and end are inclusive and may be negative, so 0 and -1 give the whole list;
			// the cast to T is not checked here, so a wrong T fails later where an element is
			// used.
			return (List<T>) template.opsForList().range(key, start, end);
		}

		public Object lindex(String key, long index) {
			// Negative indexes count from the tail, so -1 is the last element.
			return template.opsForList().index(key, index);
		}
	}
}
