package com.lorrilio.framework.boot.services.utils.hql;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import java.math.BigDecimal;
import java.util.Date;

public class HqlUtil {
	/**
	 * SQL注入过滤
	 * @param text 需检查字符串
	 * @return 返回过滤后字符串
	 */
	public static String processSQLInjection(String text) {
		if ((text == null) || ("".equals(text)))
			return text;  
		text = text.trim();
		text = text.replaceAll(";", "");
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("'", "");
		text = text.replaceAll("--", "");
		text = text.replaceAll("%", "");
		return text;
	}

	/**
	 * SQL注入过滤
	 * @param text 需检查字符串
	 * @return 返回过滤后字符串
	 */
	public static String processSQLInjectionAll(String text) {
		text = processSQLInjection(text);
		if ((text == null) || ("".equals(text)))
			return text;
		text = text.replaceAll("=", "");
		text = text.replaceAll("\"", "");
		text = text.replaceAll("\\+", "");
		return text;
	}
	
	/**
	 * 根据参数，组装查询语句
	 * @param colname 查询字段名称
	 * @param value 用来比较的值(已经必须为字符型)
	 * @param operator 比较逻辑符号
	 * @param coltype 查询字段类型
	 * @return  返回生成的语句
	 */
	public static String getQueryString(String colname, String value, String operator, String coltype){
		return getQueryString(colname, value, operator, coltype, 0);
	}
	
	/**
	 * 根据参数，组装查询语句
	 * @param colname 查询字段名称
	 * @param value 用来比较的日期
	 * @param operator 比较逻辑符号
	 * @param coltype 查询字段类型
	 * @return  返回生成的语句
	 */
	public static String getQueryString(String colname, Date value, String operator, String coltype){
		return getQueryString(colname, Format.format("yyyy-MM-dd HH:mm:ss",value), operator, coltype,0);
	}

	/**
	 * 根据参数，组装查询语句
	 * @param colname 查询字段名称
	 * @param value 用来比较的值(已经必须为字符型)
	 * @param operator 比较逻辑符号
	 * @param coltype 查询字段类型
	 * @param whereorand 查询时是否需要加" where "  还是加" and "  0:加" and " 1:加" where "
	 * @return  返回生成的语句
	 */
	public static String getQueryString(String colname, String value, String operator, String coltype, int whereorand) {
		StringBuffer content = new StringBuffer("");
		if (StringUtil.isNotNull(value)) {
			value = HqlUtil.processSQLInjection(value);
			if (1 ==whereorand){
				content.append(" where ");  
			}else {
				content.append(" and ");
			}
			if ("d".equals(coltype)) { 
				if (("<=".equals(operator) || "<".equals(operator)) && (value.indexOf(":") < 5)){
					value += " 23:59:59";
				}
				if ((">=".equals(operator) || ">".equals(operator)) && (value.indexOf(":") < 5)){
					value += " 00:00:00";
				}
				content.append(queryDateString(colname,operator,value));
			}else if ("like".equals(operator)) {
				content.append("upper("+colname+")");
			}else {
				content.append(colname);
			}
			if ("like".equals(operator)){
				content.append(" like '%").append(value.toUpperCase()).append("%' escape '\\' ");
			}else if ("s".equals(coltype)){
				content.append(" ").append(operator).append(" '").append(value.replace("\\", "")).append("'");
			}else if ("n".equals(coltype)){
				content.append(" ").append(operator).append(" ").append(numericLiteral(value));
			}
		}
		return content.toString();
	}

	/**
	 * 将数值型参数转换为数字字面量，非数字时抛出NumberFormatException
	 */
	private static String numericLiteral(String value) {
		return new BigDecimal(value).toPlainString();
	}
	
	/**
	 * 获取日期相应的查询语句
	 * **/
	public static String queryDateString(String column,String expression,String date){
		String hql = "";
		if(!StringUtil.isNull(column)&&!StringUtil.isNull(expression)&&
				!StringUtil.isNull(date)){
			hql = " " + column + " " + expression + " SQLTools.toDate('" + date + "','yyyy-MM-dd HH:mm:ss')";
		}
		return hql;
	} 
	
	
}
