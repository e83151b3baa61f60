/*
 * Static facade over one SQLToolsAdapter: each method forwards its arguments unchanged and returns
 * the adapter's String result, so callers never hold an adapter themselves.
 */
package com.lorrilio.framework.boot.services.sql;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

/**
 * 	SQL工具类
 *
 */
public class  SQLTools {

	/**
	 * Created once at class initialisation and shared by every caller in the class loader, so
	 * whatever initDbDialect configures on it is seen by all later calls through this class.
	 */
	private static SQLToolsAdapter sqlTools = new SQLToolsAdapter();

	public static String isNull(String column, String defValue) {
		return sqlTools.isNull(column, defValue);
	}

	public static String toDate(String columnName, String dateFormat) {
		return sqlTools.toDate(columnName, dateFormat);
	}

	public static String toChar(String columnName) {
		return sqlTools.toChar(columnName);
	}

	public static String toChar(String columnName, String dateFormat) {
		return sqlTools.toChar(columnName, dateFormat);
	}

	public static String getDate() {
		return sqlTools.getDate();
	}

	public static String dateAdd(String column, String num) {
		return sqlTools.dateAdd(column, num);
	}

	/**
	 * The String and Integer overloads are chosen at compile time from the argument's static type;
	 * a bare null literal for num matches both and will not compile.
	 */
	public static String dateAdd(String column, Integer num) {
		return sqlTools.dateAdd(column, num);
	}

	public static String dateAddMonth(String column, String num) {
		return sqlTools.dateAddMonth(column, num);
	}

	public static String dateAddMonth(String column, Integer num) {
		return sqlTools.dateAddMonth(column, num);
	}

	public static String dateAddYear(String column, String num) {
		return sqlTools.dateAddYear(column, num);
	}

	public static String dateAddYear(String column, Integer num) {
		return sqlTools.dateAddYear(column, num);
	}

	public static String rowNumber(String groupFields, String orderFields) {
		return sqlTools.rowNumber(groupFields, orderFields);
	}

	public static String dateIntervalDAY(String date1, String date2) {
		return sqlTools.dateIntervalDAY(date1, date2);
	}

	public static String dateIntervalMONTH(String date1, String date2) {
		return sqlTools.dateIntervalMONTH(date1, date2);
	}

	public static String trimTime(String date) {
		return sqlTools.trimTime(date);
	}

	public static String convert(String sql) {
		return sqlTools.convert(sql);
	}

	public static void initDbDialect(DBDialect dbDialect){
		sqlTools.initDbDialect(dbDialect);
	}

}
