/*
 * Names the op_run_pack columns in upper case. Each constant is named after the matching
 * BaseOpRunPackVo property, and each string column has an int length figure after it.
 */
package com.lorrilio.faas.open.base.domain.model.runpack.column;

/**
 * 关联框架类包管理：op_run_pack  常量对应类
 *
 */
public abstract class OpRunPackColumn {
    /**
     * PACK_TYPE and LAST_DATE have no length constant; their properties are an Integer and a Date.
     */
    public static final String packType = "PACK_TYPE";
    public static final String version = "VERSION";
    public static final int versionLength = 200;
    public static final String lastDate = "LAST_DATE";
    public static final String packName = "PACK_NAME";
    public static final int packNameLength = 100;
    public static final String filePath = "FILE_PATH";
    public static final int filePathLength = 200;
    public static final String dateVersion = "DATE_VERSION";
    public static final int dateVersionLength = 20;
    /**
     * FILE_LENGTH is a column name, and fileLengthLength, 30, is that column's own length figure,
     * hence the doubled word.
     */
    public static final String fileLength = "FILE_LENGTH";
    public static final int fileLengthLength = 30;
    public static final String fileDisLength = "FILE_DIS_LENGTH";
    public static final int fileDisLengthLength = 30;
}
