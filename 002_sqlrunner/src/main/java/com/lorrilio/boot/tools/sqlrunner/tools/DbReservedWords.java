/*
 * Loads a reserved-word list from a classpath CSV once, when the class initializes, and hands out
 * that single shared list.
 */
package com.lorrilio.boot.tools.sqlrunner.tools;

import com.lorrilio.framework.boot.utils.utils.files.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DbReservedWords
{
	private static List<String> lists = new ArrayList<String>();
	static
	{
		byte[] buffer = FileUtil.readResourceFile("/db-reserved-words.csv");
		String str = new String(buffer);
		String[] arrs = str.split("\n");
		for (String item : arrs)
		{
			// Trimming also removes a trailing carriage return left on CRLF lines.
			lists.add(item.toUpperCase().trim());
		}
	}

	public static List<String> getWords()
	{
		return lists;
	}
}
