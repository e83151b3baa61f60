/*
 * Runs SQL text through MyBatis by turning each distinct combination of command type, parameter
 * class and SQL into a MappedStatement registered under a generated id. selectList and update both
 * go through statement. It finds or makes the id, registers the statement if the Configuration
 * lacks it, and reports the id to the monitor shared by all mappers on that Configuration.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;

/**
 * 直接执行SQL文本的MyBatis执行器，参数写成#{name}。
 * 每条SQL生成一个MappedStatement注册到Configuration，长期不用的由SqlCacheMonitor清理，清理后再用时重新注册。
 */
public class BatisSqlMapper {

	private static final Map<Configuration, SqlCacheMonitor> monitors = new ConcurrentHashMap<>();

	/**
	 * Static, so two mappers on one Configuration never produce the same id.
	 */
	private static final AtomicInteger seq = new AtomicInteger();

	private final SqlSession sqlSession;
	private final Configuration conf;
	private final SqlCacheMonitor monitor;
	// SQL类型+参数类型+SQL -> statement id
	private final Map<String, String> ids = new ConcurrentHashMap<>();

	public BatisSqlMapper(SqlSession sqlSession, Configuration conf) {
		this.sqlSession = sqlSession;
		this.conf = conf;
		this.monitor = monitors.computeIfAbsent(conf, SqlCacheMonitor::new);
	}

	public List<Map<String, Object>> selectList(String sql, Object param) {
		return sqlSession.selectList(statement(SqlCommandType.SELECT, sql, param), param);
	}

	public int update(String sql, Object param) {
		return sqlSession.update(statement(SqlCommandType.UPDATE, sql, param), param);
	}

	private String statement(SqlCommandType type, String sql, Object param) {
		Class<?> paramType = null == param ? Object.class : param.getClass();
		// For example, the first select with a HashMap parameter gets a key starting
		// SELECT|java.util.HashMap| and, with the counter at 0, the id BatisSqlMapper.select1.
		String id = ids.computeIfAbsent(type + "|" + paramType.getName() + "|" + sql,
				k -> "BatisSqlMapper." + type.name().toLowerCase() + seq.incrementAndGet());
		// The check and the add run under one lock on conf, so two threads cannot both register
		// the same id.
		synchronized (conf) {
			if (!conf.hasStatement(id, false)) {
				SqlSource source = conf.getDefaultScriptingLanguageInstance().createSqlSource(conf, sql, paramType);
				List<ResultMap> resultMaps = new ArrayList<>();
				// An empty result map of type Map returns each row as a map of column name to
				// value.
				resultMaps.add(new ResultMap.Builder(conf, id + "-result", Map.class, new ArrayList<>()).build());
				// 不用一级缓存：同一事务里别处（如GdScriptRunner）改了表结构，再查要拿到新结果
				conf.addMappedStatement(new MappedStatement.Builder(conf, id, source, type)
						.resultMaps(resultMaps).flushCacheRequired(true).build());
			}
		}
		monitor.add(id);
		return id;
	}
}
