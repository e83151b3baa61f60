/*
 * Hibernate DAO for the OpRunPackDetail table, whose composite id is pack type, main version and
 * date version. The service layer uses it to look up one row, list all rows newest first, and
 * delete one row by its full id.
 */
package com.lorrilio.saas.servo.center.apis.saas.runpack.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.saas.servo.center.domain.model.basesetup.OpRunPackDetail;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class RunPackAdminDao extends BaseHibernateDao {

	/**
	* 获取指定类型的安装包信息
	* @param packType
	* @param mainVersion
	* @param dateVersion
	* @return
	*/
	@SuppressWarnings("unchecked")
	public OpRunPackDetail getPackDetail(Integer packType, String mainVersion, long dateVersion) {
		// Placeholders are bound by position, so the argument array must follow the order
		// packType, dateVersion, version.
		String hql = "from OpRunPackDetail where id.packType=? and id.dateVersion=? and id.version=?";
		return (OpRunPackDetail) uniqueHQLResult(hql, new Object[] { packType, dateVersion, mainVersion});
	}

	/**
	 * 获取所有发布包
	 * @return
	 */
	public List<OpRunPackDetail> getAllPackDetails() {
		// Sorted newest date version first, then by version and pack type, all descending.
		String hql ="from OpRunPackDetail order by id.dateVersion desc, id.version desc, id.packType desc";
		return  list(hql, new Object[0]);
	}

	/**
	 * 删除指定的安装包
	 * @param packType
	 * @param mainVersion
	 * @param dateVersion
	 */
	public void removePackDetail(int packType, String mainVersion, long dateVersion) {
		String hql = "delete from OpRunPackDetail where id.packType=? and id.version=? and id.dateVersion=?";
		execHQLUpdate(hql, new Object[]{packType, mainVersion, dateVersion});
	}
}
