/*
 * Column name strings for the install pack record; they repeat the pack run detail columns except
 * LAST_PACK_TIME and PACK_TIMES.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup.column;

/**
 * 安装包
 *
 */
public abstract class SvInstallPackColumn {

    //properties:
    /**
     * 安装包类型(AgentInstallFileType)
     */
    public final static String packType = "PACK_TYPE";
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
    public final static int fileLengthLength = 30;
    /**
     * 文件链接长度  共享使用
     */
    public final static String fileDisLength = "FILE_DIS_LENGTH";
    public final static int fileDisLengthLength = 30;
    /**
     * 版本号
     */
    public final static String version = "VERSION";
    /**
     * The lengths here differ from OpRunPackDetailColumn for the same names: 20 versus 40 for
     * VERSION, 30 versus 50 for both file length columns, and only this class gives DATE_VERSION a
     * length.
     */
    public final static int versionLength = 20;
    /**
     * 上传版本号(时间戳)
     */
    public final static String dateVersion = "DATE_VERSION";
    public final static int dateVersionLength = 20;
}
