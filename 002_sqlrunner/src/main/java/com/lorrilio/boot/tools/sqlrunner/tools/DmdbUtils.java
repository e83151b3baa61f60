/*
 * Offers a fixed column-keyword test and a splitter that cuts a column list at top-level commas.
 */
package com.lorrilio.boot.tools.sqlrunner.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DmdbUtils {
	  private static List<String> keys = Arrays.asList(new String[] {
	    "XML", "CONTEXT", "ADMIN", "ACTION", "ADD", "ADVANCED", "AUDIT", "BACKUP", "CACHE", 
	    "DOMAIN" });
	  
	  public static boolean isFieldKeyWord(String str)
	  {
	    if (null == str) {
	      return false;
	    }
	    // Null gives false, and the input is uppercased and trimmed first, so " xml " matches.
	    return keys.contains(str.toUpperCase().trim());
	  }

	  // Splits a column definition list at commas that are neither inside quotes nor inside parentheses
	  public static List<String> parseCreateFieldLine(String sql)
	  {
	    List<String> lines = new ArrayList<String>();
	    boolean isInStr = false;
	    int pos = 0;
	    int khcount = 0;
	    char[] chs = sql.toCharArray();
	    StringBuffer temp = new StringBuffer();
	    while (pos < chs.length) {
	      char ch = chs[(pos++)];
	      // A quote toggles string mode, but the quote character itself is still kept in the
	      // segment.
	      if (ch == '\''){
	    	  isInStr = !isInStr;
	      }
	      
	      if (isInStr) {
	        temp.append(ch);
	      }else
	      {
		        if (ch == '('){
		        	khcount++;
		        }
		        if (ch == ')'){
		        	khcount--;
		        }
		        // Only commas at parenthesis depth zero split, so "a NUMBER(10,2),b" gives "a
		        // NUMBER(10,2)" and "b", and that comma is dropped.
		        if ((khcount == 0) && (ch == ',')) {
		          lines.add(temp.toString());
		          temp = new StringBuffer();
		        }
		        else {
		          temp.append(ch);
		        }
		      }
		    }
	    // The last segment is always added, so empty input yields one empty string.
	    lines.add(temp.toString());
	    return lines;
	  }
}
