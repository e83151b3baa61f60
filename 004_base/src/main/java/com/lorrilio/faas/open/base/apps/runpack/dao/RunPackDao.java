/*
 * Runs HQL queries against the OpRunPack and OpRunPackVersions entities through the list,
 * uniqueHQLResult and execHQLUpdate helpers inherited from BaseHibernateDao, binding values to
 * positional ? parameters. Version records are addressed through a composite id of packType and
 * version. Every list query over versions sorts by id.version descending.
 */
package com.lorrilio.faas.open.base.apps.runpack.dao;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class RunPackDao extends BaseHibernateDao {

	public List<OpRunPack> getAllRunPack() {
		String hql = "from OpRunPack";
		return this.list(hql);
	}

	/**
	 * Looks up the single pack row for a type; the service treats a null result as no row for that
	 * type.
	 */
	public OpRunPack getRunPack(Integer packType) {
		String hql = "from OpRunPack where packType=?";
		return (OpRunPack) this.uniqueHQLResult(hql, new Object[] { packType });
	}

	public List<OpRunPackVersions> getPackVersions(Integer packType) {
		// The constant 1=1 gives a fixed where clause, so the filtered branch can simply append an
		// and condition.
		String hql = "from OpRunPackVersions where 1=1 ";
		// A null packType returns the versions of every pack type, all sorted newest first.
		if (null == packType) {
			hql += " order by id.version desc";
			return this.list(hql);
		} else {
			hql += " and id.packType = ? order by id.version desc";
			return this.list(hql, packType);
		}
	}

	public OpRunPackVersions getPackVersions(Integer packType, String version) {
		String hql = "from OpRunPackVersions where id.packType = ? and id.version = ?";
		return (OpRunPackVersions) this.uniqueHQLResult(hql, new Object[] { packType, version });
	}

	/**
	 * Runs an HQL bulk delete and does not return how many rows were removed.
	 */
	public void removeLocalPack(int packType, String version) {
		String hql = "delete from OpRunPackVersions where id.packType = ? and id.version = ?";
		this.execHQLUpdate(hql, new Object[] { packType, version });
	}

	public List<OpRunPackVersions> getRunPackVersions(String version) {
		String hql = "from OpRunPackVersions where id.version = ?";
		return this.list(hql, version);
	}

	public List<OpRunPackVersions> getAllPackVersionInfos() {
		String hql = "from OpRunPackVersions";
		return this.list(hql);
	}

}
