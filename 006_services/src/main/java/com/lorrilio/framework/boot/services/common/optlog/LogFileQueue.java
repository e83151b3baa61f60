/*
 * Keeps SQL statements as lines in .sql files so they can be run later. write appends one
 * statement to a minute-stamped file under a chosen subdirectory of the log root. read replays
 * every line of the other files in a directory through CommonDao, then moves each processed file
 * into a backup directory. getInstance fixes the root first: the JBoss log directory property,
 * else JBOSS_HOME or the user home plus logs. The constructor then creates the business and logbak
 * folders.
 */
package com.lorrilio.framework.boot.services.common.optlog;

import com.lorrilio.framework.boot.services.common.dao.CommonDao;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFileQueue {
	
	protected Logger logger = LoggerFactory.getLogger( this.getClass() );

	/** 单例统一LogFileQueue对象 */
	private static LogFileQueue queue;
	
	public static String LOG_ROOT_PATH = "";

	public static String LOG_PATH = "business";

	public static String LOG_BACK_PATH = "logbak";

	/** 单实例 获取写Log的LogFileQueue对象 */
	public synchronized static final LogFileQueue getInstance() {
		if( queue == null ) {
			LOG_ROOT_PATH = System.getProperty( "jboss.server.log.dir" );
			if( StringUtil.isNull( LOG_ROOT_PATH ) ) {
				String path = System.getenv( "JBOSS_HOME" );
				path = StringUtil.isNull( path ) ? System.getProperty( "user.home" ):path;
				LOG_ROOT_PATH = path + File.separator + "logs";
			}
			queue = new LogFileQueue();
		}
		return queue;
	}

	public static Long tmpDate;

	/**
	 * 构造函数，进行初始化
	 */
	protected LogFileQueue() {
		// File names in write come from this one timestamp, taken when the instance is built, so
		// every write lands in the same yyyyMMddHHmm file.
		tmpDate = System.currentTimeMillis();
		// 设置日志类型等变量
		if( LOG_ROOT_PATH.endsWith( File.separator ) ) {
			LOG_ROOT_PATH = LOG_ROOT_PATH + File.separator;
		}
		makedir( getPath( LOG_ROOT_PATH, this.LOG_PATH ) );
		makedir( getPath( LOG_ROOT_PATH, this.LOG_BACK_PATH ) );
	}

	// 写队列信息，即写LOG
	public void write( String sql, String logPath ) {
		StringBuffer fileName = new StringBuffer( LOG_ROOT_PATH );
		fileName.append( File.separator ).append( logPath ).append( File.separator );
		// 创建必要的目录
		makedir( fileName.toString() );

		fileName.append( Format.format( "yyyyMMddHHmm", new Date( tmpDate ) ) ).append( ".sql" );

		OutputStreamWriter osw = null;
		try {
			File f = new File( fileName.toString() );
			if( !f.exists() ) {
				f.createNewFile();
			}
			// Opened in append mode with UTF-8, the charset read uses, so each call adds one line.
			osw = new OutputStreamWriter( new FileOutputStream( f, true ), "UTF-8" );
			osw.append( sql + System.getProperty( "line.separator" ) );
			osw.flush();
		} catch ( IOException e ) {
			logger.error( "写日志队列异常:", e );
		} finally {
			if( osw != null ) {
				try {
					osw.close();
				} catch ( IOException e ) {
					logger.error( "IO异常：", e );
				}
			}
		}
	}
	/**
	 * 读取日志队列，并插入数据库
	 * @param log_path
	 * @param log_back_path
	 * @param commonDao
	 */
	public void read( String log_path, String log_back_path, CommonDao commonDao ) {
		// 获取log_path的路径
		File filePath = new File( getPath( LOG_ROOT_PATH, log_path ) );
		if( !filePath.exists() || !filePath.isDirectory() ) {
			return;
		}
		File files[] = filePath.listFiles();
		// A file named for the current minute is skipped, and files whose read failed are also
		// left in place.
		String curfile = Format.format( "yyyyMMddHHmm", new Date() ) + ".sql";
		for( File file : files ) {
			if( file.isDirectory() ) {
				continue;
			}
			String name = file.getName();
			if( name.equals( curfile ) ) {
				continue;
			}
			List<String> sqlList = readLines( file );
			if( sqlList == null ) {
				continue;
			}

			if( sqlList.isEmpty() ) {
				// 将日志文件移动到 logbak 目录
				removeFile( file, log_back_path );
				continue;
			}
			for( String str : sqlList ) {
				// Each statement runs on its own: a failure is logged, the rest still run, and the
				// file is moved regardless.
				try {
					commonDao.exec( str );
				} catch ( Exception e ) {
					logger.error( "执行SQL异常：" + str, e );
				}
			}
			// 将日志文件移动到 logbak 目录
			removeFile( file, log_back_path );
		}
	}

	private List<String> readLines(File file) {
		try {
			return FileUtil.readLines( file, "utf-8" );
		} catch ( IOException ie ) {
			logger.error( "读取文件IO异常：", ie );
		}
		return null;
	}
	
	private boolean removeFile(File oldFile, String log_back_path) {
		String newpath = getPath( LOG_ROOT_PATH, log_back_path );
		// 创建必要的目录
		makedir( newpath );
		// newpath already ends in a separator; if the name is taken, the current millis are
		// appended, so x.sql becomes x.sql followed by a dot and the millis.
		File fnew = new File( newpath + oldFile.getName() );
		if( fnew.exists() ) {
			fnew = new File( newpath + oldFile.getName() + "." + System.currentTimeMillis() );
		}
		return oldFile.renameTo( fnew );
	}
	
	/**
	 * Joins the parts and adds a separator after each one that lacks it, so /logs and business
	 * give /logs/business/; a null part would throw.
	 */
	private String getPath( String... paths ) {
		StringBuilder builder = new StringBuilder();
		if( null == paths ) {
			return builder.toString();
		}
		for( String path : paths ) {
			builder.append( path );
			if( !path.endsWith( File.separator ) ) {
				builder.append( File.separator );
			}
		}
		return builder.toString();
	}
	private void makedir( String filePath ) {
		File path = new File( filePath );
		if( !path.exists() ) {
			path.mkdirs();
		}
	}
}
