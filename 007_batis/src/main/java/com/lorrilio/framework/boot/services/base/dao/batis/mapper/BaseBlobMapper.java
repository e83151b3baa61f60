/*
 * Adds variants of the base mapper's operations that also cover large-object columns: update by
 * example, update by primary key, and select by example.
 */
package com.lorrilio.framework.boot.services.base.dao.batis.mapper;

import com.lorrilio.framework.boot.services.base.dao.batis.example.BaseExample;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 数据库中有大字段类型的映射类，在{@link BaseMapper}的基础上扩展
 *
 */
public interface BaseBlobMapper<T extends Serializable,PK extends Serializable> extends BaseMapper<T,PK> {
    int updateByExampleWithBLOBs(@Param("record") T record, @Param("example") BaseExample example);

    int updateByPrimaryKeyWithBLOBs(T record);

    /**
     * selectColumns filters the selected columns as in selectByExample; with no columns given it
     * arrives as an empty array.
     */
    List<T> selectByExampleWithBLOBs(@Param("example") BaseExample example, @Param("selectColumns") String... selectColumns);
}
