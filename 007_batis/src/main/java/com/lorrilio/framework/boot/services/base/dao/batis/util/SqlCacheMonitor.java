/*
 * Tracks when and how often each MyBatis mapped statement id is used, and evicts rarely used ids
 * from the statement map read from the configuration. Callers report each use through add(). A
 * single scheduled thread first fires ten minutes after construction and then, with a fixed delay,
 * runs run() followed by clearConsoleLogFile(). An id used fewer than five times expires after its
 * use count times thirty minutes past its last use, and an id reaching five uses is never evicted.
 * The same thread empties the console log file once it reaches one gigabyte.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.util;

import com.lorrilio.framework.boot.utils.cache.oscache.OsCache;
import com.lorrilio.framework.boot.utils.os.OsInfo;
import com.lorrilio.framework.boot.utils.utils.RamUsageEstimator;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.ThreadPools;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL存储缓存监控：清理长时间未使用的SQL映射缓存，并定期清理过大的控制台日志文件。每隔10分钟检测一次。
 *
 */
public class SqlCacheMonitor {
	// 超时时间(30分钟)
	private static final int timeout = 30;
	// 最大超时次数（超过此次数后永久有效）
	private static final int maxtimes = 5;
	// 定时器间隔（秒）
	private static final int schedule = 10 * 60;
	// 最大日志文件大小（1024M）
	private static final long maxlogfile = 1024L * 1024 * 1024;

	private Logger log = LoggerFactory.getLogger(getClass());

	private Configuration conf;
	/**
	 * Statement map read from the configuration's mappedStatements field; evicted ids are removed
	 * from it.
	 */
	private Map<String, MappedStatement> mapped;

	// 定时器
	private ScheduledExecutorService thread;
	// 监控缓存
	private Map<String, CacheBean> caches;

	/**
	 * null means the log file has not been looked up yet, and an empty string means none was
	 * found, so the lookup runs only once.
	 */
	private String consoleLogFile = null;

	public SqlCacheMonitor(Configuration conf) {
		this.conf = conf;
		mapped = (Map<String, MappedStatement>) BeanUtil.getFieldValueSafe(conf, "mappedStatements");

		caches = new ConcurrentHashMap<>();

		ThreadFactory tf = new ThreadPools.NameThreadFactory("sql-cache-monitor");
		thread = Executors.newSingleThreadScheduledExecutor(tf);
		// Each task is caught separately, so a failure in cache cleanup still lets log truncation
		// run, and no exception escapes to cancel the fixed-delay schedule.
		thread.scheduleWithFixedDelay(() -> {
			try {
				run();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			
			try {
				clearConsoleLogFile();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		
		}, schedule, schedule, TimeUnit.SECONDS);
	}
	
	/**
	 * 定期清理控制台日志
	 */
	private void clearConsoleLogFile() {
		if(null==consoleLogFile) {
			consoleLogFile = parseConsoleLogFile();
			log.info("监听控制台日志文件[{}]",consoleLogFile);
		}
		
		if("".equals(consoleLogFile)) {
			return;
		}
		
		File logfile = new File(consoleLogFile);
		if(!logfile.exists()) {
			return;
		}
		
		// Files below 1 GiB are left untouched.
		if(logfile.length()<maxlogfile) {
			return;
		}
		
		String s = StringUtil.byteToSize(logfile.length());
		String p = logfile.getPath();
		log.info("清理控制台日志文件[{}][{}]...",p,s);
		try {
			// The file is truncated in place by overwriting it with an empty string, not deleted,
			// so a writer can keep its path.
			FileUtil.write(logfile, "", StandardCharsets.UTF_8, false);
		} catch (IOException e) {
			log.error(e.getMessage());
		}
	}
	
	/**
	 * 试图获取当前应用的控制台日志文件
	 * 
	 * @return
	 */
	private String parseConsoleLogFile() {
		OsInfo os = new OsInfo();
		
		// 暂不支持Windows
		if (os.isWindows()) {
			return "";
		}

		String root = System.getProperty("user.dir");
		if (StringUtil.isNull(root)) {
			return "";
		}

		File rootdir = new File(root, "logs");
		// listFiles returns null when logs is missing or is not a directory.
		File[] files = rootdir.listFiles();
		if (null == files) {
			return "";
		}
		// The first entry ending in .log other than info.log is chosen; listFiles guarantees no
		// order, so with several candidates the pick is arbitrary.
		for (File file : files) {
			String name = file.getName();
			if(name.endsWith(".log") && !name.equals("info.log")) {
				return file.getPath(); 
			}
		}
		
		return "";
	}

	/**
	 * 获取缓存占用内存大小
	 * @param map
	 * @return
	 */
	private long getMemStatus(Map<?, ?> map) {
		return RamUsageEstimator.sizeOfMap(map);
	}

	/**
	 * 判断是否需要清理(只判断规范方法)
	 * @return
	 */
	private boolean isNeedClear() {
		// 当前时间
	    long now = System.currentTimeMillis();
	    // 复制key
	    Object[] keys = caches.keySet().toArray();

	    // Scanning stops at the first expired entry.
	    for (Object k : keys) {
	      String id = k.toString();
	      CacheBean cb = caches.get(id);
	      
	      // An entry may be removed between copying the keys and this lookup.
	      if(null==cb) {
	    	  continue;
	      }
	      
	      // 规范方法
	      if(cb.count<maxtimes) {
	    	  // With count 2 and last use at time t, the entry expires at t plus 60 minutes; each
	    	  // further use both moves t forward and adds another 30 minutes.
	    	  long time = getTimeout(cb);
	          if(time<=now) {
	        	  return true;
	          }
	      }
	    }
	    return false;
	}
	
	/**
	 * 获取超时时间
	 * @param cb
	 * @return
	 */
	private long getTimeout(CacheBean cb) {
		// 默认超时时间*超时倍数+最后使用时间
		// 比如默认超时30分钟，现在已超时倍数是3，那么超时时间是1.5小时再加上最后访问时间
		return cb.lastTime + cb.count * timeout * 60 * 1000;
	}

	/**
	 * 缓存清理
	 * 
	 */
	private void run() {
		// The pre-check means sizes are measured and the result logged only when at least one
		// entry is due for eviction.
		if(!isNeedClear()) {
			return;
		}

		// 当前全部缓存大小
		long oldsize = getMemStatus(mapped);
		
	    // 当前时间
	    long now = System.currentTimeMillis();
	    // 复制key
	    Object[] keys = caches.keySet().toArray();

	    int delcount = 0;

	    // Keys are copied first, so entries can be removed during the loop while add() runs
	    // concurrently.
	    for (Object k : keys) {
	      String id = k.toString();
	      CacheBean cb = caches.get(id);
	      
	      // A key whose bean has vanished is dropped from tracking too.
	      if(null==cb) {
	    	  caches.remove(id);
	    	  continue;
	      }
	      
	      // 规范方法
	      if(cb.count<maxtimes) {
	    	  long time = getTimeout(cb);
	          if(time<=now) {
	        	  caches.remove(id);
	              // A later add() for an evicted id starts counting again at one.
	              mapped.remove(id);
	              delcount++;
	          }
	      }
	    }
    
		// 当前全部缓存大小
		long newsize = getMemStatus(mapped);
		// 释放缓存占用大小
		long freesize = oldsize - newsize;
		// 本地缓存大小
		long cachesize = getMemStatus(OsCache.getInstance().getMap());
		
		// Freed size is the statement map's estimated size before eviction minus after; the local
		// cache size is only reported.
		String msg0 = RamUsageEstimator.humanReadableUnits(freesize);
		String msg1 = RamUsageEstimator.humanReadableUnits(newsize);
		String msg2 = RamUsageEstimator.humanReadableUnits(cachesize);

	    log.info("清理缓存结果：清理[{}]条，释放[{}]，现存[{}]，本地缓存[{}]",delcount,msg0,msg1,msg2);
	}

	/**
	 * 添加缓存
	 * 
	 * @param id
	 */
	public void add(String id) {
		// compute runs atomically per key. A first use stores a bean with count 1 and the current
		// time. Each later use refreshes the time and increments the count, which keeps growing
		// past five.
		caches.compute(id, (k, b) -> {
			// 存在说明已加入过
			if(null!=b) {
				b.lastTime = System.currentTimeMillis();
				++b.count;
				return b;
			}
			
			return new CacheBean();
		});
	}

	/**
	 * 缓存信息类
	 *
	 */
	private class CacheBean {
		// 最新时间戳
		private long lastTime = System.currentTimeMillis();
		// 请求次数
		private long count = 1;
	}
}
