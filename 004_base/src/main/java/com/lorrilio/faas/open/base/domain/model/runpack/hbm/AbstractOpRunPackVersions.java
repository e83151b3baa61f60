/*
 * Models one version entry of a run pack, identified by a composite key of pack type and version,
 * plus name, path, date version, sizes before and after encryption, last-operation time and a
 * status. The key object and the plain packType and version fields are kept in step from both
 * sides. setId copies the key's parts into the fields, and setVersion or setPackType write through
 * into the key, creating an empty one first when none is set. The other String setters trim their
 * input and keep null.
 */
package com.lorrilio.faas.open.base.domain.model.runpack.hbm;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersionsId;
import com.lorrilio.framework.boot.services.base.dao.batis.model.BaseModel;

/**
 * RUN_PACK_的Model
 */
public abstract class AbstractOpRunPackVersions extends BaseModel
{

    private OpRunPackVersionsId id;
    
	public OpRunPackVersionsId getId()
    {
    	return id;
    }

    public void setId(OpRunPackVersionsId id)
    {
    	// Passing null also clears both fields, so getPackType and getVersion never report values
    	// from a key that was removed.
    	this.id = id;
    	if(null != id){
            this.packType = id.getPackType();
            this.version = id.getVersion();
    	}
    	else {
            this.packType = null;
            this.version = null;
    	}
    }

	/**
     * 版本号
     */
    private String version;

    /**
     * 对象类型
     */
    private Integer packType;
    
    
    
    /**
     * 最后操作日期时间
     */
    private java.util.Date lastDate;

    /**
     * 包名称
     */
    private String packName;

    /**
     * 文件物理路径
     */
    private String filePath;

    /**
     * 打包时的日期版本
     */
    private String dateVersion;

    /**
     * 未加密前文件大小
     */
    private String fileLength;

    /**
     * 加密后文件大小
     */
    private String fileDisLength;

    /**
     * 状态
     */
    private Integer status;

    
    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        // Stores the version as given, without trimming, and writes it into the key object held in
        // id; if that object came from setId, the caller's instance is changed too.
        this.version = version;
        if(null == this.id){
            this.id = new OpRunPackVersionsId();
        }
        this.id.setVersion(version);
    }

    public Integer getPackType()
    {
        return packType;
    }

    public void setPackType(Integer packType)
    {
        this.packType = packType;
        // A key created here has only the part just set; the other part stays as a new
        // OpRunPackVersionsId leaves it until its own setter runs.
        if(null == this.id){
            this.id = new OpRunPackVersionsId();
        }
        this.id.setPackType(packType);
    }

    public java.util.Date getLastDate()
    {
        return lastDate;
    }

    public void setLastDate(java.util.Date lastDate)
    {
        this.lastDate = lastDate;
    }

    public String getPackName()
    {
        return packName;
    }

    public void setPackName(String packName)
    {
        this.packName = packName == null ? null : packName.trim();
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath == null ? null : filePath.trim();
    }

    public String getDateVersion()
    {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion)
    {
        this.dateVersion = dateVersion == null ? null : dateVersion.trim();
    }

    public String getFileLength()
    {
        return fileLength;
    }

    public void setFileLength(String fileLength)
    {
        this.fileLength = fileLength == null ? null : fileLength.trim();
    }

    public String getFileDisLength()
    {
        return fileDisLength;
    }

    public void setFileDisLength(String fileDisLength)
    {
        this.fileDisLength = fileDisLength == null ? null : fileDisLength.trim();
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

}
