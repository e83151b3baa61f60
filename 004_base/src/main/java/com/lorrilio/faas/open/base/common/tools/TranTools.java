/*
 * Reversible string encryption whose key comes from a longer source string. desEnData DES-encrypts
 * the UTF-8 bytes, Base64-encodes them, then rewrites the padding and the + and / characters.
 * desDeData undoes those steps in reverse order. Both build their eight-character key through
 * getDesKEY, so a value only decodes with the same source string.
 */
package com.lorrilio.faas.open.base.common.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;

import java.io.UnsupportedEncodingException;

public class TranTools {
    /**
     * Positions read from the key source string; the largest is 30, so a source shorter than 31
     * characters makes getDesKEY fail with an index error.
     */
    private static final int[] macpos = { 18, 27, 16, 30, 24, 21, 19, 30 };

    public static String desEnData(String data, String key) {
        String desKey = getDesKEY(key);
        try {
            byte[] ebytes = SignTools.DESEncrypt(data.getBytes("utf-8"), desKey);
            String rc = SignTools.encryptBASE64(ebytes);
            //找出最后=号的个数
            int num = 0;
            int i = rc.length() - 1;
            for (; i >= 0; i--) {
                char c = rc.charAt(i);
                if (c != '=') {
                    break;
                }
                num++;
            }
            // Swaps the trailing '=' run for its count as one digit, for example "ab+/cd=="
            // becomes "ab+/cd2". Unpadded output gets "0". Base64 pads with at most two '=', so
            // one digit is enough.
            rc = rc.substring(0, i + 1) + num;
            rc = rc.replaceAll("\\+", "\\$");
            rc = rc.replaceAll("/", "@");
            return rc;
        } catch (UnsupportedEncodingException e) {
            // 不会发生
            return null;
        }
    }

    public static String desDeData(String data, String key) {
        String desKey = getDesKEY(key);
        // Maps $ and @ back to + and / before the last character is read as the padding count, for
        // example "ab$@cd2" becomes "ab+/cd" plus "==". Empty input fails on substring.
        data = data.replaceAll("\\$", "\\+");
        data = data.replaceAll("@", "/");
        String num = data.substring(data.length() - 1);
        if (!StringUtil.isNumber(num)) {
            BaseException.throwException("非法数据请求");
        }
        int inum = Integer.parseInt(num);
        data = data.substring(0, data.length() - 1);
        for (int i = 0; i < inum; i++) {
            data += "=";
        }
        byte[] deData = SignTools.decryptBASE64(data);
        deData = SignTools.DESDecrypt(deData, desKey);
        try {
            String rc = new String(deData, "utf-8");
            return rc;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static String getDesKEY(String source) {
        String result = "";
        char[] cs = source.toCharArray();

        for (int i = 0; i < macpos.length; i++) {
            result += cs[macpos[i]];
        }
        return result;
    }
}
