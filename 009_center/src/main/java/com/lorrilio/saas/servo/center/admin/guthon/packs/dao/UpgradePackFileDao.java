/*
 * Reads upload records for upgrade and deployment packs (GuUpgradePackFile) with HQL run through
 * the helpers inherited from BaseHibernateDao: list, uniqueHQLResult and getCountInteger. Most of
 * the queries skip rows whose isDelete is not 0 and filter by project. A packType of 1 divides the
 * two count methods: one counts only that type, the other counts everything else. findPage builds
 * its query step by step from a form and passes that form as the parameter source, while the other
 * methods bind positional parameters in order.
 */
package com.lorrilio.saas.servo.center.admin.guthon.packs.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuUpgradePackFileVo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 系统升级包上传记录表 Dao类
 */
@Repository
public class UpgradePackFileDao extends BaseHibernateDao {

	/**
	 * 获取项目下面的部署包信息
	 * 
	 * @param projectId
	 * @return
	 */
	public List<GuUpgradePackFile> getPackFiles(String projectId) {
		String hql = "from GuUpgradePackFile where isDelete=0 and projectId=? order by pkid desc";
		 return list(hql, new Object[] {projectId});
	}

	/**
	 * 获取任务下升级包的数量
	 * 
	 * @param projectId
	 * @param packId
	 * @return
	 */
	public int getPackCount(String projectId, String packId) {
		// Counts every non-deleted pack except packType 1, which is the type getInstallPackCount
		// counts; this method filters on packId, while that one filters on packTaskId.
		String hql = "select count(*) from GuUpgradePackFile where isDelete=0 and projectId=? and packId=? and packType<>1";
		return getCountInteger(uniqueHQLResult(hql, new Object[] {projectId,packId}));
	}

	/**
	 * 获取任务下启动包的数量
	 * 
	 * @param projectId
	 * @param packTaskId
	 * @return
	 */
	public int getInstallPackCount(String projectId, String packTaskId) {
		String hql = "select count(*) from GuUpgradePackFile where isDelete=0 and projectId=? and packTaskId=? and packType = 1";
		return getCountInteger(uniqueHQLResult(hql, new Object[] {projectId,packTaskId}));
	}

	/**
	 * 获取项目下面的部署包信息
	 * 
	 * @param form
	 * @return
	 */
	public List<GuUpgradePackFile> findPage(GuUpgradePackFileVo form) {
		String hql = "from GuUpgradePackFile where isDelete=0 and projectId=:projectId";
		if (null != form.getPackType()){
			// 9999 selects every type except 1, the same filter getPackCount uses; any other
			// non-null value is handed to HqlHelper.and for packType.
			if(9999 == form.getPackType()){
				hql = hql+" and packType<>1 ";
			}else{
				hql += HqlHelper.and(form, "packType");
			}
		}
		if (form.getUploadDate()!=null){
			// Inclusive upper bound: only packs uploaded on or before the form's uploadDate are
			// kept.
			hql+=" and uploadDate <= :uploadDate";
		}
		hql += HqlHelper.and(form, "systemId");
		hql += HqlHelper.and(form, "namespace");
		hql += HqlHelper.and(form, "mainVersion");
		hql += HqlHelper.and(form, "webPort");
		hql += HqlHelper.and(form, "buildType");
		hql+= HqlHelper.and(form, "isBasic");
		if(StringUtil.isNotNull(form.getEnvId())){
			// Rows with no envId are kept along with rows for the given envId; when the form has
			// no envId, environment is not filtered at all.
			hql+=" and (envId is null or envId=:envId) ";
		}
		hql += " order by pkid desc";
		// Here the whole form is the single parameter object, unlike the positional arrays
		// elsewhere, so each :name placeholder added above relies on that form.
		return list(hql, new Object[] { form });
	}

	/**
	 * 获取部署包信息
	 * 
	 * @param pkid
	 * @return
	 */
	public GuUpgradePackFile getPackFiles(long pkid) {
		// Has no isDelete filter, so a deleted record is still found by its pkid.
		String hql = "from GuUpgradePackFile where pkid=?";
		return (GuUpgradePackFile) uniqueHQLResult(hql, new Object[]{pkid});
	}
	
	/**
	 * 获取项目部署包信息
	 * 
	 * @param projectId
	 * @return
	 */
	public List<GuUpgradePackFile> getProjectPackFiles(String projectId) {
		// Unlike getPackFiles(String), this includes deleted records and has no ordering.
		String hql = "from GuUpgradePackFile where projectId=?";
		return list(hql, new Object[]{projectId});
	}

	/**
	 * 获取安装升级日志中使用该部署包的次数
	 * 
	 * @param pkid
	 * @return
	 */
	public int getPackUseCount(long pkid) {
		// Queries the upgrade log rather than the pack table; a non-zero count means the pack is
		// referenced by at least one log entry.
		String hql = "select count(*) from GuSystemUpgradeLog where packFileId=?";
		return getCountInteger(uniqueHQLResult(hql, new Object[]{pkid}));
	}
}
