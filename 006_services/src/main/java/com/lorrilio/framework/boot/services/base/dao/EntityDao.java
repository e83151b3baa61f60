package com.lorrilio.framework.boot.services.base.dao;

import com.lorrilio.framework.boot.services.utils.datasource.DBDialect;

import java.util.Date;

/**
 * Every write method here takes exactly one entity object; passing a List breaks the contract
 * stated on each method.
 */
public interface EntityDao {

	/**
	 * 保存或更新一个实体, 传入参数为<br>
	 * <li>save or update(实体) - 实体不能是List
	 * @param entity 实体，不能是List
	 */
    void saveOrUpdate(Object entity);

	/**
	 * 保存一个实体或多个实体, 传入参数为<br>
	 * <li>save(实体) - 实体不能是List
	 * @param entity 实体，不能是List
	 */
    void save(Object entity);

	/**
	 * 删除一个实体或多个实体, 传入参数为<br>
	 * <li>delete(实体)            - 实体不能是List
	 * @param entity 实体，不能是List
	 */
    void delete(Object entity);

	/**
	 * 更新一个实体或多个实体, 传入参数为<br>
	 * <li>update(实体)            - 实体不能是List
	 * @param entity 实体，不能是List
	 */
    void update(Object entity);

	Date getDate();

	DBDialect getDbDialect();
}
