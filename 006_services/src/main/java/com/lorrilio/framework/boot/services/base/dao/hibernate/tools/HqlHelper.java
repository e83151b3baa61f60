package com.lorrilio.framework.boot.services.base.dao.hibernate.tools;

import com.lorrilio.framework.boot.forms.form.BaseForm;
import com.lorrilio.framework.boot.services.utils.hql.HqlUtil;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HqlHelper {
    protected static Logger log = LoggerFactory.getLogger(HqlHelper.class);

    /**
     * HQL的and colName
     * @param form 表单实体对象
     * @param colname 字段名
     * @return colname=:colname
     */
    public static String and(BaseForm form, String colname) {
        return and(form, colname, colname);
    }

    /**
     * HQL的and colName=:colname
     * @param form 表单实体对象
     * @param colname 字段名
     * @param dbname 数据库列名
     * @return colname=:colname
     */
    public static String and(BaseForm form, String colname, String dbname) {
        if (null == form || StringUtil.isNull(colname)) return "";
        Object value = BeanUtil.getFieldValueSafe(form, colname);
        if (StringUtil.isNull(value)) {
            return "";
        }
        // The column is dbname but the parameter is named colname, so callers must bind the value
        // under colname. An empty form value yields "" and the condition is dropped.
        return String.format(" and %s =:%s ", dbname, colname);
    }

    /**
     * HQL的and colName like "%"+:colname+"%" 如果字段值为null则返回''
     * @param form 表单实体对象
     * @param colname 字段名
     * @return colname like :colname
     */
    public static String like(BaseForm form, String colname) {
        return like(form, colname, colname);
    }

    /**
     * HQL的and colName like "%"+:colname+"%" 如果字段值为null则返回''
     * @param form 表单实体对象
     * @param colname 字段名
     * @param dbname 数据库列名
     * @return colname like :colname
     */
    public static String like(BaseForm form, String colname, String dbname) {
        if (null == form || StringUtil.isNull(colname)) return "";
        Object value = BeanUtil.getFieldValueSafe(form, colname);
        if (StringUtil.isNull(value)) {
            return "";
        }
        // SQLTools.concat is text inside the query string, not a Java call here.
        return " and " + dbname + " like SQLTools.concat('%',:" + colname + ",'%') ";
    }

    /**
     *  HQL日期等于
     * @param form 表单实体对象，对应的日期字段如果为null，则返回""或者字符串的长度为0
     * @param dbname 数据库列名
     * @param dateField 表单实体对象的日期字段
     * @return 日期等于查询的HQL语句
     */
    public static String date(BaseForm form, String dbname, String dateField) {
        if (null == form) return "";
        // The date field must be a String; any other field type throws ClassCastException.
        String value = (String) BeanUtil.getFieldValueSafe(form, dateField);
        if (StringUtil.isNull(value)) {
            return "";
        }
        //获取日期格式
        String fmt = getDateFormatChar(value);
        return String.format(" and %s = SQLTools.toDate(:%s,'%s')", dbname, dateField, fmt);
    }

    /**
     * HQL的开始日期到结束日期搜索语句
     * @param form 表单实体对象，对应的日期字段如果为null，则返回""或者字符串的长度为0
     * @param dbname 数据库日期列名
     * @param start 表单实体对象的日期字段
     * @param end 表单实体对象的日期字段
     * @return HQL语句
     */
    public static String date(BaseForm form, String dbname, String start, String end) {
        if (null == form) return "";

        String startDateValue = (String) BeanUtil.getFieldValueSafe(form, start);

        String endDateValue = (String) BeanUtil.getFieldValueSafe(form, end);

        if (StringUtil.isNull(startDateValue) && StringUtil.isNull(endDateValue)) {
            return "";
        }

        String sql = "";
        if (StringUtil.isNotNull(startDateValue)) {
            String fmt = getDateFormatChar(startDateValue);
            sql += String.format(" and %s >= SQLTools.toDate(:%s,'%s')", dbname, start, fmt);
        }
        if (StringUtil.isNotNull(endDateValue)) {
            String fmt = getDateFormatChar(endDateValue);
            // The end value gets ' 23:59:59' appended, so the format is widened to match. For
            // example, 'yyyy.MM.dd' becomes 'yyyy.MM.dd HH:mm:ss', and the whole end day is
            // included.
            fmt += " HH:mm:ss";
            sql += String.format(" and %s <= SQLTools.toDate(SQLTools.concat(:%s,' 23:59:59'),'%s')", dbname, end, fmt);
        }
        return sql;
    }


    /**
     * 创建 in HQL ，  如：( name in ('a') or name in ('b'))
     * @param values List<String>
     * @param colname 字段名
     * @return in HQL
     */
    public static String inHQL(List<String> values, String colname) {
        return inHQL(values, colname, false);
    }

    /**
     * 创建 in HQL ，  如：( name in ('a') or name in ('b'))
     * @param values List<String>
     * @param colname 字段名
     * @param isNum 是否数字
     * @return in HQL
     */
    public static String inHQL(List<String> values, String colname, boolean isNum) {
        // An empty input gives an always-false condition, so "in nothing" matches no rows.
        if (StringUtil.isNull(colname) || null == values || values.isEmpty()) return " 1 = 2 ";
        // Values are split into lists of at most 1000 and joined with or. For example, 2500 values
        // give in(1000) or in(1000) or in(500).
        StringBuffer sql = new StringBuffer(String.format(" ( %s in (", colname));
        int count = 0;
        int talCount = 0;
        for (String value : values) {
            addInHqlValue(value, sql, count, isNum);
            //每满1000个值，拼接新的 in 子句
            talCount++;
            // count is raised before the check, so the split happens right after the 1000th value
            // of each list.
            count++;
            count = parseInHqlOther(count, talCount, values.size(), colname, sql, false);
        }
        sql.append(")) ");
        return sql.toString();
    }

    /**
     * 创建 in HQL ，  如：( name in ('a') or name in ('b'))
     * @param values 值数组
     * @param colname 字段名
     * @return in HQL
     */
    public static String inHQL(String[] values, String colname) {
        return inHQL(values, colname, false);
    }

    /**
     * 创建 in HQL ，  如：( name in ('a') or name in ('b'))
     * @param values 值数组
     * @param colname 字段名
     * @param isNum 是否数字
     * @return in HQL
     */
    public static String inHQL(String[] values, String colname, boolean isNum) {
        if (StringUtil.isNull(colname) || null == values || values.length == 0) return " 1 = 2 ";
        StringBuffer sql = new StringBuffer(String.format(" ( %s in (", colname));
        int count = 0;
        int talCount = 0;
        for (String value : values) {
            addInHqlValue(value, sql, count, isNum);
            //每满1000个值，拼接新的 in 子句
            talCount++;
            count++;
            count = parseInHqlOther(count, talCount, values.length, colname, sql, false);
        }
        sql.append(")) ");
        return sql.toString();
    }

    /**
     * 创建 in HQL ，  如：( name in ('a') or name in ('b'))
     * @param values 值字符串，逗号分隔
     * @param colname 字段
     * @return in HQL
     */
    public static String inHQL(String values, String colname) {
        if (null == values) return " 1 = 2 ";
        // An empty string splits to one empty value and gives in (''), not the always-false
        // condition.
        return inHQL(values.split(","), colname);
    }

    /**
     * 创建 not in HQL ，  如：( name not in ('a') and name not in ('b'))
     * @param values 值字符串，逗号分隔
     * @param colname 字段
     * @return not in HQL
     */
    public static String notInHQL(String values, String colname) {
        // A null input gives an always-true condition, so "not in nothing" excludes no rows.
        if (null == values) return " 1 = 1 ";
        return notInHQL(values.split(","), colname);
    }

    /**
     * 创建 not in HQL ，  如：( name not in ('a') and name not in ('b'))
     * @param values 值数组
     * @param colname 字段名
     * @return not in HQL
     */
    public static String notInHQL(String[] values, String colname) {
        return notInHQL(values, colname, false);
    }

    /**
     * 创建 not in HQL ，  如：( name not in ('a') and name not in ('b'))
     * @param values 值数组
     * @param colname 字段名
     * @param isNum 是否数字
     * @return not in HQL
     */
    public static String notInHQL(String[] values, String colname, boolean isNum) {
        // Not-in lists are joined with and, so a value is excluded if it appears in any of the
        // lists.
        if (StringUtil.isNull(colname) || null == values || values.length == 0) return " 1 = 1 ";

        StringBuffer sql = new StringBuffer(String.format(" ( %s not in (", colname));
        int count = 0;
        int talCount = 0;
        for (String value : values) {
            addInHqlValue(value, sql, count, isNum);
            //每满1000个值，拼接新的 not in 子句
            count++;
            talCount++;
            count = parseInHqlOther(count, talCount, values.length, colname, sql, true);
        }
        sql.append(")) ");
        return sql.toString();
    }

    /**
     * 创建 not in HQL ，  如：( name not in ('a') and name not in ('b'))
     * @param values List<String>
     * @param colname 字段名
     * @return not in HQL
     */
    public static String notInHQL(List<String> values, String colname) {
        return notInHQL(values, colname, false);
    }

    /**
     * 创建 not in HQL ，  如：( name not in ('a') and name not in ('b'))
     * @param values List<String>
     * @param colname 字段名
     * @param isNum 是否数字
     * @return not in HQL
     */
    public static String notInHQL(List<String> values, String colname, boolean isNum) {
        if (StringUtil.isNull(colname) || null == values || values.isEmpty()) return " 1 = 1 ";
        StringBuffer sql = new StringBuffer(String.format(" ( %s not in (", colname));
        int count = 0;
        int talCount = 0;
        for (String value : values) {
            addInHqlValue(value, sql, count, isNum);
            //每满1000个值，拼接新的 not in 子句
            count++;
            talCount++;
            count = parseInHqlOther(count, talCount, values.size(), colname, sql, true);
        }
        sql.append(")) ");
        return sql.toString();
    }

    /**
     * 处理极端情况下，传入超过1000个参数，而需要进行循环补齐
     * @param count 当前子集循环的次数
     * @param talCount 当前循环的总数次数
     * @param allCount 当前循环的数据总量
     * @param colname 字段名
     * @param sql 构造的sql
     * @param isNotIn 是否 not in  语句
     * @return 更新后的子集循环次数
     */
    private static int parseInHqlOther(int count, int talCount, int allCount, String colname, StringBuffer sql, boolean isNotIn) {
        // The talCount < allCount check stops an empty trailing list. Exactly 1000 values produce
        // one list and no extra clause.
        if (count >= 1000 && talCount < allCount) {
            // count is reset so the first value of the new list gets no leading comma.
            count = 0;
            String fmt = isNotIn ? ") and %s not in (" : ") or %s in (";
            sql.append(String.format(fmt, colname));
        }
        return count;
    }

    /**
     * 对转义字符进行转义
     * @param value 字符
     * @return 转义后的字符
     */
    public static String convertSqlValue(String value) {
        if (null == value) {
            return value;
        }
        // Single quotes are doubled and backslashes are doubled. For example, a'b becomes a''b and
        // a\b becomes a\\b.
        value = value.replaceAll("'", "''");
        value = value.replaceAll("\\\\", "\\\\\\\\");
        return value;
    }

    /**
     * 添加 in HQL值
     *
     * @param value  值
     * @param sql    hql语句
     * @param count  当前子集已添加的个数
     * @param isNum  数字
     */
    private static void addInHqlValue(String value, StringBuffer sql, int count, boolean isNum) {
        // A null value stays null here and is written as the literal null.
        value = convertSqlValue(value);
        if (count > 0) sql.append(",");
        //当前值为null的情况下，sql语句插入null值
        if (null == value) {
            sql.append("null");
        } else if (isNum) sql.append(checkNumber(value));//数字直接插入value
        else sql.append("'").append(value).append("'");// 非null的非数字类型，插入单引号包裹value
    }

    /**
     * 校验数字值
     * @param value 值
     * @return 原值
     * @throws NumberFormatException 值不是数字
     */
    private static String checkNumber(String value) {
        // The parse only validates the value and throws NumberFormatException if it is not a
        // number. The untrimmed original is what gets inserted.
        new BigDecimal(value.trim());
        return value;
    }

    /**
     * 执行HQL格式化时间
     * @param date date
     * @return HQL格式化时间
     */
    public static String getDateFormatChar(String date) {
        if (StringUtil.isNull(date)) {
            // Callers only pass non-empty values, so null is not used in the generated HQL.
            return null;
        }
        // A separator counts only after the first character. Any other form, including no
        // separator, falls back to 'yyyy-MM-dd'.
        if (date.indexOf("-") > 0) {
            return "yyyy-MM-dd";
        } else if(date.indexOf(".") > 0) {
            return "yyyy.MM.dd";
        } else {
            return "yyyy-MM-dd";
        }
    }

    /**
     * 	获取排序hql
     * @param form 表单实体
     * @return 排序hql
     */
    public static String getOrderHql(BaseForm form) {
        return getOrderHql(form, "");
    }

    /**
     * 获取排序hql
     * @param form 表单实体
     * @param defaultOrder 默认排序
     * @return 排序hql
     */
    public static String getOrderHql(BaseForm form, String defaultOrder) {
        // 没有排序
        if (StringUtil.isNull(form.getOrderName())) {
            return defaultOrder;
        }
        String orderName = HqlUtil.processSQLInjection(form.getOrderName());
        try {
            // The order name must be a field declared on the form's class. Otherwise the default
            // order is used.
            Field f = BeanUtil.getDeclaredField(form.getClass(), form.getOrderName());
            if ( null == f ) {
                return defaultOrder;
            }
            // The query uses the name returned by processSQLInjection, while the field lookup
            // above uses the raw name.
            String hql = " order by " + orderName;
            if (StringUtil.isNotNull(form.getOrder()) ) {
                // Only asc or desc, ignoring case, is appended. Any other value leaves the
                // database's default direction.
                if (form.getOrder().equalsIgnoreCase("desc") || form.getOrder().equalsIgnoreCase("asc")) {
                    hql += " " + form.getOrder();
                }
            }
            return hql;
        } catch (NoSuchFieldException e) {}

        return defaultOrder;
    }
}
