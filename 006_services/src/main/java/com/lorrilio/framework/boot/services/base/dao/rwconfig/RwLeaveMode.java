/*
 * Routes SQL for a read/write-split setup. Write statements record each table they touch, with a
 * timestamp, in a shared map. A later SELECT over any recorded table gets a leading hint comment
 * that forces it to the master. The single instance reads its settings from a classpath properties
 * file in its constructor. Only when the mode is on does it start a one-thread scheduler whose
 * task drops entries older than the configured timeout and then re-arms itself. Callers obtain it
 * through getInstance, and parse itself does not check isRwOpen.
 */
package com.lorrilio.framework.boot.services.base.dao.rwconfig;

import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读写分离SQL处理
 */
public class RwLeaveMode {
	/**
	 * Declared volatile so the double-checked locking in getInstance never publishes a half-built
	 * instance.
	 */
	private static volatile RwLeaveMode instance = null;
	protected Logger log = LoggerFactory.getLogger( this.getClass() );

	/** 缓存调度池 */
	private ScheduledExecutorService pool = Executors.newScheduledThreadPool( 1 );
	/** 缓存map */
	private Map<String, Long> cache = new ConcurrentHashMap<String, Long>();

	/** 缓存调度固定时间 秒/次 */
	private static final int cacheTimeOut = 5;
	/** 读写分离支持模式是否开启 */
	private int rwIsOpen = 0;
	/** 事务超时时间 */
	private int tranTimeOut = 5;
	/** 缓存类型 */
	private String cacheType = "local";

	private static Object lock = new Object();
	public static RwLeaveMode getInstance() {
		if( null == instance ) {
			synchronized ( lock ) {
				if( null == instance ) {
					instance = new RwLeaveMode();
				}
			}
		}
		return instance;
	}
	/**
	 * 是否开启读写分离支持模式
	 * @return
	 */
	public boolean isRwOpen() {
		return rwIsOpen == 1;
	}
	/**
	 * SQL解析
	 * @param sql
	 */
	public String parse( String sql ) {
		try {
			// A statement that JSqlParser cannot parse lands in the catch below, and the SQL is
			// returned unchanged.
			Statement stmt = CCJSqlParserUtil.parse( sql );
			TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
			List<String> tableList = tablesNamesFinder.getTableList( stmt );
			// 如果不操作数据库则直接返回
			if( tableList.size() <= 0 ) {
				return sql;
			}
			// 如果是SELECT语句
			if( stmt instanceof Select ) {
				if( isHaveTransation( tableList ) ) {
					log.debug( "表存在事务，强制读主库" );
					// 去掉注释
					sql = sql.trim();
					// Only the first leading block comment is removed, up to its first closing
					// marker, before the master hint is prepended.
					if( sql.startsWith( "/*" ) ) {
						sql = sql.substring( sql.indexOf( "*/" ) + 2 );
					}
					sql = "/*#mycat:db_type=master*/ /*master*/ " + sql;
				}
			}
			// 如果是写操作
			else if( stmt instanceof Delete || stmt instanceof Update || stmt instanceof Insert ) {
				for( String tn : tableList ) {
					// Keys are lower-cased here and in isHaveTransation so table names match
					// regardless of case; a repeated write just refreshes the time.
					cache.put( tn.toLowerCase(), System.currentTimeMillis() );
				}
			}
		} catch ( JSQLParserException e ) {
			log.error( e.getMessage(), e );
		}
		return sql;
	}

	/**
	 * 是否存在前置事务表
	 * 
	 * @return
	 */
	private boolean isHaveTransation( List<String> tableList ) {
		if( null == tableList || tableList.isEmpty() ) {
			return false;
		}
		for( String tn : tableList ) {
			if( cache.containsKey( tn.toLowerCase() ) ) {
				return true;
			}
		}
		return false;
	}
	private class CleanTimeOutCache implements Runnable {

		@Override
		public void run() {
			log.debug( "开始清理调度..." );
			// Keys are copied first so removals do not disturb the iteration. With tranTimeOut 5,
			// an entry stamped at 10000 ms is removed on the first run after 15000 ms, so given
			// the five-second period it may live up to about ten seconds.
			Object[] keys = cache.keySet().toArray();
			for( Object k : keys ) {
				Long l = cache.get( k.toString() );
				if( null != l ) {
					l = l + tranTimeOut * 1000;
					long n = System.currentTimeMillis();
					// 已经到了失效时间，就删除key
					if( n > l ) {
						log.debug( "表已过期" + k );
						cache.remove( k.toString() );
					}
				}
			}
			// Re-schedules itself after each pass, giving one run every cacheTimeOut seconds.
			pool.schedule( new CleanTimeOutCache(), cacheTimeOut, TimeUnit.SECONDS );
		}

	}

	private RwLeaveMode() {
		init();
		// 检查读写分离支持模式
		if( rwIsOpen == 0 ) {
			log.info( "读写分离支持模式未启动" );
		} else {
			log.info( "读写分离支持模式已启动" );
			// 启动调度
			pool.schedule( new CleanTimeOutCache(), cacheTimeOut, TimeUnit.SECONDS );
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// init config
		Properties prop = new Properties();
		InputStream in = RwLeaveMode.class.getResourceAsStream( "/config/rw-config.properties" );
		try {
			prop.load( in );
			this.cacheType = prop.getProperty( "RW_CACHE_TYPE", "local" );
			if( StringUtil.isNull( this.cacheType ) ) {
				this.cacheType = "local";
			}
			// A non-numeric value throws in getInteger and lands in the catch, so a bad RW_IS_OPEN
			// also leaves tranTimeOut at its default; a missing file makes load fail the same way.
			this.rwIsOpen = getInteger( prop, "RW_IS_OPEN", 0 );
			this.tranTimeOut = getInteger( prop, "RW_TIMEOUT", 5 );
		} catch ( Exception e ) {
			log.error( "读取配置文件[config/rw-config.properties]失败：" + e.getMessage() );
		} finally {
			if( null != in ) {
				try {
					in.close();
				} catch ( IOException e ) {
					log.error( e.getMessage(), e );
				}
			}
		}
	}
	
	private Integer getInteger( Properties prop, String key, Integer defaultvalue ) {
		if( null == prop ) {
			return defaultvalue;
		}
		String value = prop.getProperty( key );
		if( StringUtil.isNull( value ) ) {
			return defaultvalue;
		}
		return Integer.parseInt( value );
	}
}
