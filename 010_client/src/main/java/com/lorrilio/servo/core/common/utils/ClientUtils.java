/*
 * Static helpers for a deep copy by a Java serialization round trip, for taking the first regex
 * match, and for escaping replaceAll replacement strings.
 */
package com.lorrilio.servo.core.common.utils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 客户端通用工具
 */
public class ClientUtils {

    /**
     * 深拷贝（Java 序列化）
     */
    public static <T extends Serializable> T deepCopy(T obj) {
        return SerializationUtils.clone(obj);
    }

    /**
     * 返回 text 中第一个匹配 regex 的串，无匹配返回 null
     */
    public static String matchStr(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // find looks for the first match anywhere in the text, so regex \d+ on "v2.10" returns
        // "2".
        return m.find() ? m.group() : null;
    }

    /**
     * 转义 replaceAll 替换串中的 $ 和 \
     */
    public static String regexEsc(String str) {
        return Matcher.quoteReplacement(str);
    }
}
