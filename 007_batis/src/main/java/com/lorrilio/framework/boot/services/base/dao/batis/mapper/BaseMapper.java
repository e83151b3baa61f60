package com.lorrilio.framework.boot.services.base.dao.batis.mapper;

import com.lorrilio.framework.boot.services.base.dao.batis.example.BaseExample;
import com.lorrilio.framework.boot.services.base.dao.batis.provider.CommonProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * 标准的 MyBatis 映射操作类，请参考标准的 MyBatis 实现设计
 *
 * @param 	<T>		实体 
 * @param	<PK>	Key
 */
public interface BaseMapper<T extends Serializable, PK extends Serializable> {

	long countByExample(@Param("example") BaseExample example);

    int deleteByExample(@Param("example") BaseExample example);

    int deleteByPrimaryKey(PK id);

    /**
     * Writes every column, including null fields, unlike insertSelective.
     */
    int insert(T record);

    /**
     * 精确插入，只插入非NULL值的字段
     * @param record
     * @return
     */
    int insertSelective(T record);

    /**
     * @param example
     * @param selectColumns 为select指定字段(过滤字段)
     * @return
     */
    List<T> selectByExample(@Param("example") BaseExample example, @Param("selectColumns") String... selectColumns);

    /**
     * 根据ID查询信息
     * @param id
     * @return
     */
    T selectByPrimaryKey(PK id);

    int updateByExampleSelective(@Param("record") T record, @Param("example") BaseExample example);

    /**
     * Writes every column of record, nulls included, to all rows matched by example.
     */
    int updateByExample(@Param("record") T record, @Param("example") BaseExample example);

    /**
     * 精确更新，只更新非NULL值的字段
     * @param record
     * @return
     */
    int updateByPrimaryKeySelective(T record);

    /**
     * Writes every column, nulls included, unlike updateByPrimaryKeySelective.
     */
    int updateByPrimaryKey(T record);
    
    /**
     * 获取数据库当前时间，SQL 由 {@link CommonProvider#getTimeSql()} 提供<p>
     * 
     * 注解样式写法示例：
     * <pre>
     * &#64;SelectProvider(type = CommonProvider.class, method = "getTimeSql")
     * public Date getDate();
     * </pre>
     * @return
     */
    @SelectProvider(type = CommonProvider.class, method = "getTimeSql")
    Date getDate();
    
    /**
     * 批量插入数据
     * @param records
     * @return
     */
    int insertBatch(@Param("list") List<T> records);
}
