/*
 * Builds SQL text for one of five dialect families. A caller first sets the family with
 * initDbDialect, which stores it in the kind field read by every later method, and then asks for
 * fragments such as date parsing, formatting, arithmetic and differences. convert rewrites text
 * calls written as SQLTools.name(...) or DateDiff(...) inside a statement. It splits their
 * arguments at top-level commas, converts each argument and the rest of the statement recursively,
 * and leaves quoted text alone.
 */
package com.lorrilio.framework.boot.services.sql;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按数据库方言生成SQL片段，SQLTools的实现。
 * 日期格式参数用Java写法(yyyy-MM-dd HH:mm:ss)。SQLite的日期是文本'yyyy-MM-dd HH:mm:ss.SSS'（连接参数date_class=TEXT）。
 */
public class SQLToolsAdapter {

	/**
	 * The dialect families; several DBDialect values share one, as initDbDialect shows.
	 */
	private enum Kind { MYSQL, ORACLE, PG, MSSQL, SQLITE }

	// 文本调用 SQLTools.xxx( ，或 DateDiff( （HQL中按MySQL写法的日期相差天数）
	private static final Pattern CALL = Pattern.compile("SQLTools\\.(\\w+)\\s*\\(|(?<![\\w.])(?i:datediff)\\s*\\(");

	// SQLite日期文本格式
	private static final String SQLITE_TS = "'%Y-%m-%d %H:%M:%f'";

	/**
	 * The four arrays are parallel, and fmt replaces index i of JAVA_FMT with index i of the
	 * target, in this order. For example yyyy-MM-dd HH:mm:ss becomes %Y-%m-%d %H:%i:%s for MySQL
	 * and YYYY-MM-DD HH24:MI:SS for Oracle.
	 */
	private static final String[] JAVA_FMT = {"yyyy", "MM", "dd", "HH", "mm", "ss"};
	private static final String[] MYSQL_FMT = {"%Y", "%m", "%d", "%H", "%i", "%s"};
	private static final String[] ORACLE_FMT = {"YYYY", "MM", "DD", "HH24", "MI", "SS"};
	private static final String[] SQLITE_FMT = {"%Y", "%m", "%d", "%H", "%M", "%S"};

	/**
	 * Starts as MYSQL, so a caller that never calls initDbDialect gets MySQL syntax.
	 */
	private Kind kind = Kind.MYSQL;

	/**
	 * Any value not listed falls back to MySQL, and a null dialect makes the switch throw
	 * NullPointerException.
	 */
	public void initDbDialect(DBDialect dbDialect) {
		switch (dbDialect) {
			case ORACLE: case DM: case SHENTONG: kind = Kind.ORACLE; break;
			case POSTGRESQL: case GAUSS: kind = Kind.PG; break;
			case SQLSERVER: kind = Kind.MSSQL; break;
			case SQLITE: kind = Kind.SQLITE; break;
			default: kind = Kind.MYSQL;
		}
	}

	public String isNull(String column, String defValue) {
		// All five families accept coalesce, so there is no switch. Both arguments go in as given,
		// so a text default must arrive already quoted.
		return String.format("coalesce(%s,%s)", column, defValue);
	}

	/**
	 * With yyyy-MM-dd HH:mm:ss, Oracle gets to_date(col,'YYYY-MM-DD HH24:MI:SS') and MySQL gets
	 * str_to_date(col,'%Y-%m-%d %H:%i:%s'). PG reuses the Oracle tokens inside to_timestamp.
	 */
	public String toDate(String columnName, String dateFormat) {
		switch (kind) {
			case ORACLE: return String.format("to_date(%s,'%s')", columnName, fmt(dateFormat, ORACLE_FMT));
			case PG: return String.format("to_timestamp(%s,'%s')", columnName, fmt(dateFormat, ORACLE_FMT));
			// Style 120 reads yyyy-mm-dd hh:mi:ss, so dots are first turned into dashes. The
			// pattern argument is not used for this family or for SQLite, apart from SQLite's
			// separator check.
			case MSSQL: return String.format("convert(datetime,replace(%s,'.','-'),120)", columnName);
			// strftime只认yyyy-MM-dd[ HH:mm:ss]
			case SQLITE: return String.format("strftime(%s,%s)", SQLITE_TS,
					dateFormat.matches("yyyy[./].*") ? "replace(replace(" + columnName + ",'.','-'),'/','-')" : columnName);
			default: return String.format("str_to_date(%s,'%s')", columnName, fmt(dateFormat, MYSQL_FMT));
		}
	}

	/**
	 * Casts to the text type each family names: varchar, text or char. Oracle uses to_char
	 * instead.
	 */
	public String toChar(String columnName) {
		switch (kind) {
			case ORACLE: return String.format("to_char(%s)", columnName);
			case PG: case MSSQL: return String.format("cast(%s as varchar)", columnName);
			case SQLITE: return String.format("cast(%s as text)", columnName);
			default: return String.format("cast(%s as char)", columnName);
		}
	}

	/**
	 * SQL Server's format takes .NET patterns, whose tokens for these fields match Java's, so the
	 * pattern passes through unchanged.
	 */
	public String toChar(String columnName, String dateFormat) {
		switch (kind) {
			case ORACLE: case PG: return String.format("to_char(%s,'%s')", columnName, fmt(dateFormat, ORACLE_FMT));
			case MSSQL: return String.format("format(%s,'%s')", columnName, dateFormat);
			// The converted SQLite pattern is a String.format argument, not part of the template,
			// so its % signs reach the SQL untouched.
			case SQLITE: return String.format("strftime('%s',%s)", fmt(dateFormat, SQLITE_FMT), columnName);
			default: return String.format("date_format(%s,'%s')", columnName, fmt(dateFormat, MYSQL_FMT));
		}
	}

	/**
	 * SQLite returns local time as text in the same layout that toDate and the date arithmetic
	 * produce, so results from these methods share one form.
	 */
	public String getDate() {
		switch (kind) {
			case ORACLE: return "sysdate";
			case MSSQL: return "getdate()";
			case SQLITE: return "strftime(" + SQLITE_TS + ",'now','localtime')";
			default: return "now()";
		}
	}

	public String dateAdd(String column, String num) {
		return dateAdd(column, num, "day");
	}

	/**
	 * String.valueOf turns the Integer into text, so a null Integer puts the word null into the
	 * SQL.
	 */
	public String dateAdd(String column, Integer num) {
		return dateAdd(column, String.valueOf(num));
	}

	public String dateAddMonth(String column, String num) {
		return dateAdd(column, num, "month");
	}

	public String dateAddMonth(String column, Integer num) {
		return dateAddMonth(column, String.valueOf(num));
	}

	public String dateAddYear(String column, String num) {
		return dateAdd(column, num, "year");
	}

	public String dateAddYear(String column, Integer num) {
		return dateAddYear(column, String.valueOf(num));
	}

	/**
	 * Oracle, PG and SQLite wrap num in parentheses, so it may be an expression such as a column
	 * or -1. Worked example with dateAddMonth(d,"2"): Oracle gives add_months(d,(2)), PG
	 * (d+(2)*interval '1 month'), SQL Server dateadd(month,2,d), and MySQL date_add(d,interval 2
	 * month). For years Oracle multiplies the count by 12.
	 */
	private String dateAdd(String column, String num, String unit) {
		switch (kind) {
			case ORACLE:
				if ("day".equals(unit)) {
					return String.format("(%s+(%s))", column, num);
				}
				return String.format("add_months(%s,(%s)%s)", column, num, "year".equals(unit) ? "*12" : "");
			case PG: return String.format("(%s+(%s)*interval '1 %s')", column, num, unit);
			case MSSQL: return String.format("dateadd(%s,%s,%s)", unit, num, column);
			// SQLite takes the offset as a text modifier, so the number is joined with the unit
			// plus s, as in (2)||' months' giving 2 months.
			case SQLITE: return String.format("strftime(%s,%s,(%s)||' %ss')", SQLITE_TS, column, num, unit);
			default: return String.format("date_add(%s,interval %s %s)", column, num, unit);
		}
	}

	/**
	 * When StringUtil.isNull reports no group fields, the partition clause is left out. Otherwise
	 * ("a","b") gives row_number() over(partition by a order by b).
	 */
	public String rowNumber(String groupFields, String orderFields) {
		String partition = StringUtil.isNull(groupFields) ? "" : "partition by " + groupFields + " ";
		return String.format("row_number() over(%sorder by %s)", partition, orderFields);
	}

	/**
	 * date1减date2的天数
	 */
	public String dateIntervalDAY(String date1, String date2) {
		// Each form counts calendar days with the times ignored, so 10:00 one day minus 23:00 the
		// day before gives 1.
		switch (kind) {
			case ORACLE: return String.format("(trunc(%s)-trunc(%s))", date1, date2);
			case PG: return String.format("(cast(%s as date)-cast(%s as date))", date1, date2);
			// SQL Server's datediff takes the earlier date first, so the arguments are swapped
			// here; the month form below swaps them the same way.
			case MSSQL: return String.format("datediff(day,%s,%s)", date2, date1);
			case SQLITE: return String.format("cast(julianday(%s,'start of day')-julianday(%s,'start of day') as integer)", date1, date2);
			default: return String.format("datediff(%s,%s)", date1, date2);
		}
	}

	/**
	 * date1减date2相差的自然月数
	 */
	public String dateIntervalMONTH(String date1, String date2) {
		// Counts month boundaries rather than elapsed time, so the last day of one month minus the
		// first day of that month gives 0, and the first day of the next month gives 1. In the PG
		// and SQLite forms %1$s and %2$s reuse the arguments, so each date expression appears
		// twice.
		switch (kind) {
			case ORACLE: return String.format("months_between(trunc(%s,'MM'),trunc(%s,'MM'))", date1, date2);
			case PG: return String.format("((extract(year from %1$s)-extract(year from %2$s))*12+extract(month from %1$s)-extract(month from %2$s))", date1, date2);
			case MSSQL: return String.format("datediff(month,%s,%s)", date2, date1);
			case SQLITE: return String.format("((strftime('%%Y',%1$s)-strftime('%%Y',%2$s))*12+strftime('%%m',%1$s)-strftime('%%m',%2$s))", date1, date2);
			// period_diff works on YYYYMM values, so the % signs are doubled to survive
			// String.format.
			default: return String.format("period_diff(date_format(%s,'%%Y%%m'),date_format(%s,'%%Y%%m'))", date1, date2);
		}
	}

	/**
	 * 去掉时间部分
	 */
	public String trimTime(String date) {
		// Oracle, PG and SQLite keep a date-time value or text with the time zeroed, while SQL
		// Server and MySQL return a date type.
		switch (kind) {
			case ORACLE: return String.format("trunc(%s)", date);
			case PG: return String.format("date_trunc('day',%s)", date);
			case MSSQL: return String.format("cast(%s as date)", date);
			case SQLITE: return String.format("strftime(%s,%s,'start of day')", SQLITE_TS, date);
			default: return String.format("date(%s)", date);
		}
	}

	/**
	 * 把语句中的文本调用 SQLTools.concat(..)、SQLTools.toDate(x,'格式')、SQLTools.getDate() 及两个参数的
	 * DateDiff(d1,d2) 换成当前数据库的写法，引号内的文字不动
	 */
	public String convert(String sql) {
		// A null statement skips matching and comes back unchanged.
		Matcher m = null == sql ? null : CALL.matcher(sql);
		boolean found = null != m && m.find();
		// 引号内的文字不转换
		while (found && isQuoted(sql, m.start())) {
			// isQuoted counts the quotes before each match, so a call inside a string literal is
			// skipped and the search moves on to the next match.
			found = m.find();
		}
		if (!found) {
			return sql;
		}
		// i marks where the call text starts. It is used to keep the prefix and, for names with no
		// rewrite, to copy the call's head back.
		int i = m.start();
		// Group 1 holds the name after SQLTools.; when the DateDiff branch matched it is null, and
		// any letter case of datediff is given this one name.
		String name = null == m.group(1) ? "DateDiff" : m.group(1);
		List<String> args = new ArrayList<>();
		// Scanning starts just after the opening parenthesis. depth counts nested parentheses so
		// that commas and closing parentheses inside them are passed over.
		int depth = 0, start = m.end(), close = m.end();
		boolean quoted = false;
		// There is no end check, and the loop stops only at the matching closing parenthesis. A
		// call that is never closed runs off the end and charAt throws, so the statement must
		// close every call it opens.
		for (; ; close++) {
			char c = sql.charAt(close);
			// A quote toggles literal mode, and a doubled quote as in 'it''s' toggles twice, so
			// the text inside still counts as quoted.
			if (c == '\'') {
				quoted = !quoted;
			} else if (quoted) {
				continue;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && depth > 0) {
				depth--;
			} else if (c == ')') {
				break;
			} else if (c == ',' && depth == 0) {
				// Each top-level argument is converted before use, so nested calls such as
				// SQLTools.concat(SQLTools.getDate(),'x') are rewritten from the inside out.
				args.add(convert(sql.substring(start, close).trim()));
				start = close + 1;
			}
		}
		// The last argument is whatever follows the final comma. An empty one, as in getDate(),
		// adds nothing, so a call with no arguments gets an empty list.
		String last = sql.substring(start, close).trim();
		if (!last.isEmpty()) {
			args.add(convert(last));
		}
		String fn;
		if ("concat".equals(name)) {
			fn = concat(args);
		} else if ("toDate".equals(name)) {
			// toDate needs at least two arguments, and fewer make args.get throw. The quotes are
			// stripped from the pattern, so on MySQL SQLTools.toDate(x,'yyyy-MM-dd') becomes
			// str_to_date(x,'%Y-%m-%d').
			fn = toDate(args.get(0), args.get(1).replace("'", ""));
		} else if ("getDate".equals(name)) {
			fn = getDate();
		} else if ("DateDiff".equals(name) && args.size() == 2) {
			fn = dateIntervalDAY(args.get(0), args.get(1));
		} else {
			// A name with no rewrite keeps its own call text, but with the converted arguments
			// joined again by commas, so inner calls are still translated.
			fn = sql.substring(i, m.end()) + String.join(",", args) + ")";
		}
		// The text after the closing parenthesis is converted recursively, so each later call is
		// rewritten in turn. For example on Oracle, SELECT SQLTools.getDate() FROM t becomes
		// SELECT sysdate FROM t.
		return sql.substring(0, i) + fn + convert(sql.substring(close + 1));
	}

	/**
	 * An odd number of single quotes before end means the position lies inside a literal.
	 */
	private static boolean isQuoted(String sql, int end) {
		boolean quoted = false;
		for (int i = 0; i < end; i++) {
			if (sql.charAt(i) == '\'') {
				quoted = !quoted;
			}
		}
		return quoted;
	}

	/**
	 * Arguments a, b and c give concat(a,b,c) for MySQL, PG and SQL Server, and (a||b||c) for
	 * Oracle and SQLite. The parentheses keep the joined result as one operand.
	 */
	private String concat(List<String> args) {
		if (kind == Kind.MYSQL || kind == Kind.PG || kind == Kind.MSSQL) {
			return "concat(" + String.join(",", args) + ")";
		}
		return "(" + String.join("||", args) + ")";
	}

	/**
	 * Plain replacement, token by token in JAVA_FMT order. Any other text, such as separators or
	 * SSS, passes through unchanged.
	 */
	private String fmt(String javaFormat, String[] to) {
		String s = javaFormat;
		for (int i = 0; i < JAVA_FMT.length; i++) {
			s = s.replace(JAVA_FMT[i], to[i]);
		}
		return s;
	}
}
