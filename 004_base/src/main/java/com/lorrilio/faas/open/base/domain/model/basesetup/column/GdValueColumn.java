/*
 * Holds the upper-case column names of the gd_value record as static constants. Each constant is
 * named after the matching property in AbstractGdValue and BaseGdValueVo. Every column except PKID
 * also has an int length figure beside it.
 */
package com.lorrilio.faas.open.base.domain.model.basesetup.column;

/**
 * 参数标识：gd_value  常量对应类
 *
 */
public abstract class GdValueColumn {
    /**
     * PKID has no length constant, since its property is a Long.
     */
    public static final String pkid = "PKID";
    public static final String dataSourceId = "DATA_SOURCE_ID";
    public static final int dataSourceIdLength = 30;
    public static final String gid = "GID";
    public static final int gidLength = 30;
    public static final String vlKey = "VL_KEY";
    public static final int vlKeyLength = 32;
    public static final String remark = "REMARK";
    public static final int remarkLength = 250;
    public static final String defaultvalue = "DEFAULTVALUE";
    public static final int defaultvalueLength = 30;
    public static final String lastupt = "LASTUPT";
    public static final int lastuptLength = 30;
    public static final String value = "VALUE";
    /**
     * VALUE has the largest figure, 65535, far above the 30 to 250 given to the other columns.
     */
    public static final int valueLength = 65535;
}
