/*
 * Holds one operation-log record and renders it as an INSERT statement. LoadUser fills the user
 * fields by reflection from any user object, probing getHydm, then getMbcode, and treating an
 * object with neither as a manager. getSql then builds the statement for the table named by
 * runType plus _log, escaping string values and adding the iparea column only when an area is set.
 * Getters replace null with defaults, which getSql relies on.
 */
package com.lorrilio.framework.boot.services.common.optlog;

import com.lorrilio.framework.boot.services.sql.SQLTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.framework.boot.utils.utils.tools.DateUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class LogInfo {
	/** 操作用户ID */
	private String userid;
	private String username;// 操作用户名称
	private Integer ptyp;// 用户类型
	private String logtitle;// 日志
	private String postdata;// 提交数据
	private String hydm;// 行业代码
	private Integer rztyp;// 认证类型
	private String userip;// 用户IP
	private String opmodule;// 操作类型
	private String opfphm;// 用户身份
	private Date rq;// 创建日期
	private String rqStr;// 创建日期
	private String runType;// 日志表名前缀
	private String curiparea;// IP所在区域
	
	/**
	 * Kept only so the one-argument getValue can call getters on it after LoadUser.
	 */
	private Object user;

	public void LoadUser( Object user ) {
		if( null == user ) {
			return;
		}
		boolean isManager = false;
		// Any failure other than a missing method, such as a non-String return, abandons the load
		// and leaves every field unchanged.
		try {
			this.hydm = getValue( user, "getHydm" );
		} catch ( NoSuchMethodException e ) {
			try {
				this.hydm = getValue( user, "getMbcode" );
			} catch ( NoSuchMethodException e1 ) {
				isManager = true;
			} catch ( Exception e2 ) {
				return;
			}
		} catch ( Exception e ) {
			return;
		}
		this.user = user;
		try {
			// Read through BeanUtil by property name; a failed lookup or a null value leaves an
			// empty string.
			this.userip = (String) BeanUtil.getValue( user, "currentip" );
			if( this.userip == null && this.userip == null ) {
				this.userip = "";
			}
		} catch ( Exception e ) {
			this.userip = "";
		}
		try {
		    this.curiparea = (String) BeanUtil.getValue(user, "curiparea");
            if (this.curiparea == null) {
                this.curiparea = "";
            }
        } catch (Exception e) {
        }

		// Any getter failure, missing or otherwise, yields null here, which the public getters
		// later turn into defaults.
		this.userid = getValue( "userid" );// 用户代码
		this.username = getValue( "username" );// 用户姓名
		if( isManager ) {
			// 管理员或超级用户
			this.setPtyp( 2 );
			// A user object with neither code getter is stored as type 2 with this code; otherwise
			// the type is 1.
			this.hydm = "000000";
		} else {
			this.setPtyp( 1 );
		}
	}

	private String getValue( String colName ) {
		// Builds the getter name by capitalizing the first letter, so userid becomes getUserid.
		String methodName = "get" + colName.substring( 0, 1 ).toUpperCase() + colName.substring( 1 );
		try {
			return getValue( user, methodName );
		} catch ( Exception e ) {
			return null;
		}
	}
	private String getValue( Object user, String methodName )
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = user.getClass().getMethod( methodName );
		if( null == method ) {
			return null;
		}
		Object ret = method.invoke( user );
		return (String) ret;
	}

	public LogInfo() {
	}

	public LogInfo( String userid, String username, Integer ptyp, String logtitle, String postdata, String hydm, Integer rztyp, String userip, String opmodule,
			String opfphm, Date rq ) {
		super();
		this.userid = userid;
		this.username = username;
		this.ptyp = ptyp;
		this.logtitle = logtitle;
		this.postdata = postdata;
		this.hydm = hydm;
		this.rztyp = rztyp;
		this.userip = userip;
		this.opmodule = opmodule;
		this.opfphm = opfphm;
		this.setRq( rq );
	}

	public String getUserid() {
		// Unlike the other getters, this one stores the empty string back into the field.
		if( null == userid ) {
			this.setUserid( "" );
		}
		return userid;
	}

	public void setUserid( String userid ) {
		this.userid = userid;
	}

	public String getUsername() {
		if( null == username ) {
			return "";
		}
		return username;
	}

	public void setUsername( String username ) {
		this.username = username;
	}

	public Integer getPtyp() {
		if( null == ptyp ) {
			return 0;
		}
		return ptyp;
	}

	public void setPtyp( Integer ptyp ) {
		this.ptyp = ptyp;
	}

	public String getLogtitle() {
		if( null == logtitle ) {
			return "";
		}
		return logtitle;
	}

	public void setLogtitle( String logtitle ) {
		this.logtitle = logtitle;
	}

	public String getPostdata() {
		if( null == postdata ) {
			return "";
		}
		return postdata;
	}

	public void setPostdata( String postdata ) {
		this.postdata = postdata;
	}

	public String getHydm() {
		if( null == hydm ) {
			return "";
		}
		return hydm;
	}

	public void setHydm( String hydm ) {
		this.hydm = hydm;
	}

	public Integer getRztyp() {
		if( null == rztyp ) {
			return 2;
		}
		return rztyp;
	}

	public void setRztyp( Integer rztyp ) {
		this.rztyp = rztyp;
	}

	public String getUserip() {
		if( null == userip ) {
			return "";
		}
		return userip;
	}

	public void setUserip( String userip ) {
		this.userip = userip;
	}

	public String getOpmodule() {
		if( null == opmodule ) {
			return "";
		}
		return opmodule;
	}

	public void setOpmodule( String opmodule ) {
		this.opmodule = opmodule;
	}

	public String getOpfphm() {
		if( null == opfphm ) {
			return "";
		}
		return opfphm;
	}

	public void setOpfphm( String opfphm ) {
		this.opfphm = opfphm;
	}

	public Date getRq() {
		return rq;
	}

	public void setRq( Date rq ) {
		// rqStr is refreshed only for a non-null date, so setting null keeps the previous text.
		if( null != rq ) {
			setRqStr( DateUtil.getDateString( rq, "yyyy-MM-dd HH:mm:ss" ) );
		}
		this.rq = rq;
	}

	public String getSql() {
		StringBuilder sql = new StringBuilder();
		String ipareaCol = ",iparea";
		// runType must be set before this call, since it is lower-cased to form the table name;
		// for example, SYS gives sys_log.
		sql.append( "insert into " ).append( getRunType().toLowerCase() );
		sql.append( "_log(" );
		sql.append( "rq,hydm, userid, username, ptyp, logtitle,opmodule,userip,opfphm" );
		if( StringUtil.isNull( curiparea )) {
		    ipareaCol = "";
		}
		sql.append(ipareaCol);
		sql.append( ") values (" );
		// The date goes in as rqStr wrapped in quotes and converted by SQLTools.toDate with the
		// same pattern setRq formats with.
		sql.append( SQLTools.toDate( "'" + getRqStr() + "'", "yyyy-MM-dd HH:mm:ss" ) ).append( "," );
		sql.append( "'" ).append( escape( getHydm() ) ).append( "'," );
		sql.append( "'" ).append( escape( getUserid() ) ).append( "'," );
		sql.append( "'" ).append( escape( getUsername() ) ).append( "'," );
		sql.append( "'" ).append( getPtyp() ).append( "'," );
		String title = getLogtitle();
		// Cuts the title to at most 300 bytes in the platform default charset without leaving a
		// lone high surrogate at the end. For example, 150 CJK characters in UTF-8 are 450 bytes;
		// the first cut keeps all 150, and the loop drops characters until 100 remain at 300
		// bytes.
		if( null != title && title.getBytes().length > 300 ) {
			title = title.substring( 0, Math.min( title.length(), 300 ) );
			while( title.getBytes().length > 300
					|| ( !title.isEmpty() && Character.isHighSurrogate( title.charAt( title.length() - 1 ) ) ) ) {
				title = title.substring( 0, title.length() - 1 );
			}
		}
		sql.append( "'" ).append( escape( title ) ).append( "'," );
		sql.append( "'" ).append( escape( getOpmodule() ) ).append( "'," );
		sql.append( "'" ).append( escape( getUserip() ) ).append( "'," );
		sql.append( "'" ).append( escape( getOpfphm() ) ).append( "'" );
		// Must match the column check above so the number of values equals the number of columns.
		if( !StringUtil.isNull( curiparea ) ) {
			sql.append( ",'" ).append( escape( curiparea ) ).append( "'" );
		}
		sql.append( ")" );
		return sql.toString();
	}

	/** 转义SQL字符串常量中的反斜杠、单引号及换行符，null 原样返回 */
	private static String escape( String value ) {
		if( null == value ) {
			return null;
		}
		// Backslashes are doubled first so the ones added for CR and LF are not doubled again; for
		// example, O'Brien becomes O''Brien.
		return value.replace( "\\", "\\\\" ).replace( "'", "''" ).replace( "\r", "\\r" ).replace( "\n", "\\n" );
	}
	
	public String getRqStr() {
		return rqStr;
	}
	
	public void setRqStr( String rqStr ) {
		this.rqStr = rqStr;
	}

	public String getRunType() {
		return runType;
	}

	public void setRunType(String runType) {
		this.runType = runType;
	}
	public String getCuriparea() {
	    return curiparea;
	}
	public void setCuriparea(String curiparea) {
	    this.curiparea = curiparea;
	}

}
