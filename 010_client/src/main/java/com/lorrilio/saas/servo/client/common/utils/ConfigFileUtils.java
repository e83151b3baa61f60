/*
 * Parses and edits text configuration files that are read through ServerTools.readFile.
 * readConfigFile and getConfigFile pull one-line entries into insertion-ordered maps, using
 * "key=value" and "key value" forms. editConfigFile rewrites or appends "key=value" entries and
 * writes the file back. resolveConf parses brace-nested block text into nested maps, turning
 * repeated keys into lists, and can optionally keep commented-out entries.
 */
package com.lorrilio.saas.servo.client.common.utils;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.client.apps.server.tools.ServerTools;
import com.lorrilio.servo.core.common.utils.ClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigFileUtils {
    
    public static Map<String, String> readConfigFile(String path){
        Map<String, String> map = new LinkedHashMap<>();
        // Finds key=value entries with no '#' before them on their line. Only the first non-space
        // run after '=' is kept, so "a = b c" gives a→b. A key seen again later overwrites the
        // earlier value.
        String ex = "(?<=((\\n|^)\\s{0,100}[^#]{0,100}))[^ \\f\\n\\r\\t\\v#]+\\s*=[^\\S\\n]*\\S+";
        String config = ServerTools.readFile(path);
        Pattern p = Pattern.compile(ex);
        Matcher m = p.matcher(config);
        while(m.find()) {
            // The limit of 2 keeps further '=' in the value; the match "url=a=b" gives url→"a=b".
            String[] group = m.group().split("=", 2);
            map.put(group[0].trim(), group[1].trim());
        }
        return map;
    }
    
    public static Map<String, String> getConfigFile(String path){
        Map<String, String> map = new LinkedHashMap<>();
        // Matches a key followed by horizontal whitespace and the rest of the line. Lines whose
        // first non-space character is '#' are skipped, but a trailing comment stays in the value:
        // "listen 80;" gives listen→"80;".
        String ex = "(?<=((\\n|^)\\s{0,100}))[^ \\f\\n\\r\\t\\v#]+[^\\S\\n]+.*";
        String config = ServerTools.readFile(path);
        Pattern p = Pattern.compile(ex);
        Matcher m = p.matcher(config);
        while(m.find()) {
            // key and value are separated by the first whitespace character (space or tab)
            String[] group = m.group().split("\\s", 2);
            map.put(group[0].trim(), group[1].trim());
        }
        return map;
    }

    /**
     * A null or empty map returns before the file is read or written.
     */
    public static void editConfigFile(String path, Map<String, String> map){
        if(map == null || map.isEmpty()) {
            return;
        }
        String config = ServerTools.readFile(path);
        for(String key : map.keySet()) {
            String value = map.get(key);
            // The key is quoted, so regex characters in it match literally.
            String ex = "(?<=(\\n|^)\\s{0,100}(([^#]+\\s)|)\\s{0,100})"+Pattern.quote(key)+"\\s*=[^\\S\\n]*\\S*";
            // Counts the matches only until a second one is found. A key that appears more than
            // once in the file is then skipped and left untouched.
            Pattern p = Pattern.compile(ex);
            Matcher m = p.matcher(config);
            boolean isMatch = false;
            boolean isDuplicate = false;
            while(m.find()) {
                if(isMatch) {
                    isDuplicate = true; //配置文件中有重复的key
                    break;
                }
                isMatch = true;
            }
            if(isDuplicate) { //有重复的key的处理
                continue;
            }
            if(isMatch) { //匹配成功的处理
                // With a single match, a nonblank value replaces that entry with key=value,
                // escaped for use as a regex replacement. A blank value deletes the entry. A
                // missing key with a nonblank value is appended on a new line; with a blank value
                // nothing changes.
                if(StringUtil.isNotBlank(value)) {
                    config = config.replaceAll(ex, ClientUtils.regexEsc(key +"="+value));
                }else { //新的配置内容为空的处理 删除
                    config = config.replaceAll(ex, "");
                }
            }else {
                if(StringUtil.isNotBlank(value)) {
                    config = config + "\n" + key +"=" + value;
                }
            }
        }
        // The file is written once after all keys are processed, even when nothing changed.
        ServerTools.writeFile(path, config, false);
    }

    
    
    /**
     * <b>Function: </b> 注：默认注释中是被注掉的配置信息
     *
     * @param isResolveComment 是否解析注释
     */
    public static Map<String, Object> resolveConf(String conf, boolean isResolveComment) {
        // Returns null when a '}' comes before any '{', or when the braces do not balance. The
        // same applies to any nested block, whose map becomes null.
        String separator = "\\s";
        String partition = "\n";
        String openSign = "_openSign";
        String closeSign = "_closeSign";
        String comment = "_comment";

        if (isResolveComment) {
            // 被注释掉的{替换标志
            conf = conf.replaceAll("(?<=((\\n|^)\\s*#.*))\\{+|(?<=(#.{0,100}))\\{+", openSign);
            // 被注释掉的}替换标志
            conf = conf.replaceAll("(?<=((\\n|^)\\s*#.*))\\}+|(?<=(#.{0,100}))\\}+", closeSign);
        } else {
            // 删除注释
            conf = conf.replaceAll("((\\n|^)\\s*#.*)|(#.*)|((\\n|^)\\s*(?=\\n))", "");
        }
        Map<String, Object> map = new HashMap<>();

        // Scans the braces and cuts out each outermost block once its open and close counts are
        // equal.
        if (conf.contains("{")) {
            int open = 0;
            int close = 0;
            int openIndex = 0;

            Matcher m = Pattern.compile("(\\{|\\})").matcher(conf);
            ArrayList<String> strArr = new ArrayList<>();
            while (m.find()) {
                String findStr = m.group(); // 匹配到的数据
                if (findStr.equals("{")) {
                    if (open == 0) {
                        openIndex = m.start(); // 记录最外层开括号的位置
                    }
                    open++;
                } else {
                    if (open == 0) {
                        return null;
                    }
                    close++;
                }

                if (open == close) { // 开括号数和闭括号数相等即为一个最外层完整的信息，且上一个}之后到这次{之前的内容也一并带上
                    // Moves the block start back to just after the last newline or the last '}'
                    // before its '{', whichever is later. In "a 1;\nhttp {x 1;}" the '{' is at 10,
                    // the newline gives 5 and there is no '}', so the block is "http {x 1;}".
                    String be = conf.substring(0, openIndex);
                    int op1 = be.lastIndexOf(partition) + 1;
                    int op2 = be.lastIndexOf("}") + 1;
                    openIndex = (op1 > op2 ? op1 : op2);

                    String subStr = conf.substring(openIndex, m.end());
                    strArr.add(subStr);
                    openIndex = 0;
                    close = 0;
                    open = 0;
                }

            }

            if (open != close) { // 开闭括号不匹配
                return null;
            }

            for (String str : strArr) {
                // Removes the block text once from conf, so only flat lines remain for the line
                // loop below.
                conf = StringUtil.replaceOnce(conf, str, "");
                str = str.trim();

                // The key is the text before the first '{' and the body lies between the first '{'
                // and the last '}'. "http {x 1;}" gives key "http" and a body that parses to {x:
                // "1"}.
                String key = StringUtil.substringBefore(str, "{").trim();
                String value = StringUtil.substringBeforeLast(StringUtil.substringAfter(str, "{"), "}")
                                         .trim();
                Map<String, Object> inner = resolveConf(value, isResolveComment);

                // A second block with the same key turns the entry into a list [first, second];
                // later blocks are appended to it.
                if (map.containsKey(key)) {
                    Object obj = map.get(key);
                    if (obj instanceof List) {
                        ((List) obj).add(inner);
                        map.put(key, obj);
                    } else {
                        List<Object> arr = new ArrayList<>();
                        arr.add(obj);
                        arr.add(inner);
                        map.put(key, arr);
                    }
                } else {// 不存在key
                    map.put(key, inner);
                }
            }
        }

        // Collects every "#..." run, removes each one once from conf and strips the '#'. It then
        // restores the brace markers and parses the result under "_comment", so "# a 1;" yields
        // _comment→{a: "1"}.
        if (isResolveComment && conf.contains("#")) {
            String com = "";
            // 匹配注释行
            Matcher m = Pattern.compile("#.*").matcher(conf);
            while (m.find()) {
                String str = m.group(); // 匹配到的数据
                com += str + partition;
                // 去掉注释
                conf = StringUtil.replaceOnce(conf, str, "");
            }

            com = com.replace("#", "");
            com = com.replace(openSign, "{");
            com = com.replace(closeSign, "}");
            Map<String, Object> mm = resolveConf(com, isResolveComment);

            map.put(comment, mm);
        }

        // What remains after blocks and comments is parsed line by line as flat entries.
        String[] confArr = conf.split(partition);
        for (String str : confArr) {
            str = str.trim();
            if (StringUtil.isBlank(str))
                continue;

            // Splits at the first whitespace character. A line holding only a key stores null, and
            // one trailing ';' is dropped from the value.
            String[] strArr = str.split(separator, 2);
            String key = strArr[0].trim();
            String value = null;

            if (strArr.length == 2) {
                value = strArr[1].trim(); // 以第1个空白字符分割
                if (value.endsWith(";")) {// 删除;号
                    value = value.substring(0, value.length() - 1);
                }
            }

            // Repeated flat keys collect into a list in file order, so "x 1;\nx 2;" gives
            // x→["1","2"]. A flat key that matches a block key is merged with that block's entry
            // in the same way.
            if (map.containsKey(key)) {// 存在多个相同的key
                Object obj = map.get(key);
                if (obj instanceof ArrayList) {
                    ((ArrayList) obj).add(value);
                    map.put(key, obj);
                } else {
                    List<Object> arr = new ArrayList<>();
                    arr.add(obj);
                    arr.add(value);
                    map.put(key, arr);
                }
            } else {
                map.put(key, value);
            }
        }
        return map;

    }

}
