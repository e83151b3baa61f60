package com.lorrilio.framework.boot.services.base.dao.hibernate.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

/**
 * 有关HQL语句处理的工具类
 */
public class HqlParse {

    /**
     * 解析HQL占位符
     * @param hql hql语句
     * @return 解析后的hql语句
     */
    public static String parseHQL(String hql) {
        // Rewrites bare ? placeholders into numbered ones starting at 0. For example, "a=? and
        // b=?" becomes "a=?0 and b=?1".
        if (StringUtil.isNull(hql)) return hql;
        if (hql.indexOf("?") < 0) return hql;

        char[] chars = hql.toCharArray();
        StringBuffer sb = new StringBuffer();
        int count = 0;
        boolean isChar = false;
        boolean isNumHql = false;
        boolean isNotNumHql = false;

        char ch;
        for(int i = 0; i < chars.length; i++) {
            ch = chars[i];
            sb.append(ch);
            // A ? between single quotes is part of a string literal and is left as it is.
            if(ch == '\'') {
                isChar = !isChar;
            } else if(!isChar && ch == '?'){
                i++;
                // A ? as the last character still gets the next number.
                if (i == chars.length) {
                    sb.append(count);
                    count++;
                }else {
                    ch = chars[i];
                    // A ? already followed by a digit is kept as written. Mixing that style with
                    // bare ? in one statement throws.
                    if('0' <= ch && ch <= '9'){
                        if(isNotNumHql) {
                            BaseException.throwException("HQL语句占位符不能混用");
                        }
                        isNumHql = true;
                        sb.append(ch);
                    }else {
                        if(isNumHql) {
                            BaseException.throwException("HQL语句占位符不能混用");
                        }
                        isNotNumHql = true;
                        sb.append(count);  //转化为带序号的占位符
                        count++;
                        // The character after a bare ? is appended after its number, so no input
                        // character is lost.
                        sb.append(ch);
                    }
                }
            }
        }
        return sb.toString();
    }

}
