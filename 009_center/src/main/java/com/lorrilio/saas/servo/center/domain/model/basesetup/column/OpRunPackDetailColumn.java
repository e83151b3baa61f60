/*
 * Holds the database column name strings for the pack run detail record, one for each field of
 * AbstractOpRunPackDetail. The class is abstract, so it cannot be instantiated and serves only as
 * a constant holder. Its key columns PACK_TYPE, DATE_VERSION and VERSION match the fields of
 * OpRunPackDetailId.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.column;

/**
 * 安装包运行明细
 *
 */
public abstract class OpRunPackDetailColumn {

    //properties:
    /**
     * 安装包类型(AgentInstallFileType)
     */
    public final static String packType = "PACK_TYPE";
    /**
     * 上传版本号(时间戳)
     */
    public final static String dateVersion = "DATE_VERSION";
    /**
     * 版本号
     */
    public final static String version = "VERSION";
    /**
     * Length constants accompany only the string columns; the date and numeric columns, such as
     * PACK_TYPE, LAST_DATE and PACK_TIMES, have none.
     */
    public final static int versionLength = 40;
    /**
     * 标记日期
     */
    public final static String lastDate = "LAST_DATE";
    /**
     * 包名
     */
    public final static String packName = "PACK_NAME";
    public final static int packNameLength = 100;
    /**
     * 存放地址
     */
    public final static String filePath = "FILE_PATH";
    public final static int filePathLength = 200;
    /**
     * 文件长度
     */
    public final static String fileLength = "FILE_LENGTH";
    public final static int fileLengthLength = 50;
    /**
     * 文件链接长度  共享使用
     */
    public final static String fileDisLength = "FILE_DIS_LENGTH";
    public final static int fileDisLengthLength = 50;
    /**
     * 最后一次运行安装包时间
     */
    public final static String lastPackTime = "LAST_PACK_TIME";
    /**
     * 安装包运行次数
     */
    public final static String packTimes = "PACK_TIMES";
}
