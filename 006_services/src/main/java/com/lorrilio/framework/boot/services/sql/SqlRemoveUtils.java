/*
 * Cuts HQL or SQL text down for building count statements. Each cut finds a keyword with a regex
 * and keeps only a match that isTopLevel places outside parentheses and single quotes, so keywords
 * inside subqueries and literals are passed over. find returns the first or last such match, and
 * every public method returns the text unchanged when there is none.
 */
package com.lorrilio.framework.boot.services.sql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生成统计语句用的HQL/SQL裁剪工具。关键字只在最外层（括号和引号之外）识别，子查询不受影响。
 */
public class SqlRemoveUtils {

	private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern GROUP_BY = Pattern.compile("\\bgroup\\s+by\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern DISTINCT = Pattern.compile("^\\s*select\\s+distinct\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern JOIN_FETCH = Pattern.compile("\\bjoin\\s+fetch\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * "join fetch" 改为 "join"，count(*) 语句不能带 fetch
	 */
	public static String removeFetchKeyword(String hql) {
		return JOIN_FETCH.matcher(hql).replaceAll("join");
	}

	/**
	 * 去掉第一个最外层 from 之前的 select 部分，返回 "from ..."
	 */
	public static String removeSelect(String hql) {
		// For "select a from A a where a.id in (select b.id from B b)" the inner from sits at
		// depth 1, so the result starts at the first from.
		int i = find(hql, FROM, false);
		return i < 0 ? hql : hql.substring(i);
	}

	/**
	 * 同 removeSelect，但从最后一个最外层 from 截取
	 */
	public static String removeSelectLastFrom(String hql) {
		int i = find(hql, FROM, true);
		return i < 0 ? hql : hql.substring(i);
	}

	/**
	 * 去掉最外层 order by 及其后内容
	 */
	public static String removeOrders(String hql) {
		int i = find(hql, ORDER_BY, true);
		return i < 0 ? hql : hql.substring(0, i);
	}

	/**
	 * 去掉最外层 group by（含 having），保留其后的 order by
	 */
	public static String removeGroupBy(String hql) {
		int i = find(hql, GROUP_BY, true);
		if (i < 0) {
			return hql;
		}
		int o = find(hql, ORDER_BY, true);
		// Only an order by after the group by is kept, so "from A group by x having count(*)>1
		// order by x" becomes "from A order by x".
		return hql.substring(0, i) + (o > i ? hql.substring(o) : "");
	}

	public static boolean hasDistinctOrGroupBy(String hql) {
		return DISTINCT.matcher(hql).find() || find(hql, GROUP_BY, false) >= 0;
	}

	/**
	 * 第一个（或最后一个）位于括号和引号之外的匹配位置，没有返回-1
	 */
	private static int find(String s, Pattern p, boolean last) {
		Matcher m = p.matcher(s);
		int found = -1;
		while (m.find()) {
			if (isTopLevel(s, m.start())) {
				if (!last) {
					return m.start();
				}
				found = m.start();
			}
		}
		return found;
	}

	/**
	 * Scans from the string start up to the given index, flipping quoted on each single quote and
	 * counting parentheses only outside quotes; a doubled quote flips twice and leaves the state
	 * as it was.
	 */
	private static boolean isTopLevel(String s, int end) {
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < end; i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			}
		}
		return depth == 0 && !quoted;
	}
}
