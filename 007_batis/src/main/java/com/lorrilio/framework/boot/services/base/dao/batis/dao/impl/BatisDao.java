package com.lorrilio.framework.boot.services.base.dao.batis.dao.impl;

import com.lorrilio.framework.boot.services.base.dao.batis.dao.BaseBatisDao;

import org.springframework.stereotype.Repository;

/**
 * MyBatis 的Dao实现，可用于辅助DAO<p>
 * 更多操作参考{@link BaseBatisDao}的方法说明
 *
 */
@Repository
public class BatisDao extends BaseBatisDao {
}
