/*
 * Runs HQL queries through BaseHibernateDao for system groups (GuSystemGroup), the systems inside
 * them (GuSystemList), their install records (GuSystemInstall) and pack files (GuUpgradePackFile).
 * Queries use positional parameters bound in the order of the question marks. Count and max
 * queries pass their single result through getCountInteger to return an int. Lookups by id cast
 * the single result of uniqueHQLResult to the entity type.
 */
package com.lorrilio.saas.servo.center.admin.guthon.groups.dao;

import com.lorrilio.framework.boot.services.base.dao.hibernate.dao.BaseHibernateDao;
import com.lorrilio.framework.boot.services.base.dao.hibernate.tools.HqlHelper;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class GuthonGroupDao extends BaseHibernateDao
{
	/**
	 *
	 * 获取项目某环境下的组
	 *
	 * @param projectId
	 * @param envId
	 * @return
	 */
	public List<GuSystemGroup> loadProjectGroups(String projectId, String envId)
	{
		// Returns only the groups of one environment of the project.
		String hql = "from GuSystemGroup where projectId=? and envId=?";

		return list(hql, projectId, envId);
	}




	/**
	 *
	 * 获取系统信息
	 *
	 * @param groupIds
	 * @return
	 */
	public List<GuSystemList> getGroupSystems(List<String> groupIds)
	{
		// A null or empty id list returns an empty list without querying, so no IN clause is built
		// from nothing.
		if (StringUtil.isCollNull(groupIds))
			return new ArrayList<>();

		String hql = "from GuSystemList where 1=1";
		// "where 1=1" lets the IN condition be appended with a plain " and ".
		hql += " and " + HqlHelper.inHQL(groupIds, "groupId");

		return list(hql);
	}


	public int getGroupNameCount(String projectId, String groupName)
	{
		// Counts groups with this name across every environment of the project, because envId is
		// not part of the filter.
		String hql = "select count(*) from GuSystemGroup where projectId=? and groupName=?";

		return getCountInteger(uniqueHQLResult(hql, projectId, groupName));
	}


	public GuSystemGroup getGroupInfo(String groupId)
	{
		String hql = "from GuSystemGroup where groupId=?";
		return (GuSystemGroup) uniqueHQLResult(hql, groupId);
	}


	/**
	 *
	 * 系统组是否包含服务
	 *
	 * @param groupId
	 * @return 0-不包含, >0- 包含
	 */
	public int getIsHaveSystemList(String groupId)
	{
		String hql = "select count(*) from GuSystemList where groupId = ?";
		// Any non-zero count means the group still holds systems.
		return getCountInteger(uniqueHQLResult(hql, groupId));
	}


	/**
	 *
	 * 获取项目最大的组顺序号
	 *
	 * @param projectId
	 * @return 最大顺序号
	 */
	public Integer getMaxGroupOrder(String projectId)
	{
		String hql = "select max(orderNo) from GuSystemGroup where projectId=?";
		Object v = uniqueHQLResult(hql, projectId);
		// The maximum goes through the same conversion as the counts, so a project without groups
		// gives whatever getCountInteger returns for a null maximum.
		return getCountInteger(v);
	}


	/**
	 *
	 * 获取项目所有的项目组
	 *
	 * @param projectId
	 * @return
	 */
	public List<GuSystemGroup> getProjectGroups(String projectId)
	{
		// Unlike loadProjectGroups, this covers every environment of the project.
		String hql = "from GuSystemGroup where projectId=?";

		return list(hql, projectId);
	}


	/**
	 *
	 * 获取服务器所在的组
	 *
	 * @param projectId
	 * @param envId
	 * @param masterSystemId
	 * @return
	 */
	public GuSystemGroup getGroupFromSystemId(String projectId, String envId, String masterSystemId)
	{
		String hql = "from GuSystemGroup where projectId=? and envId=? and masterSystemId=?";
		// A group is located by its master system within one project environment.
		return (GuSystemGroup) uniqueHQLResult(hql, projectId, envId, masterSystemId);
	}


	public GuSystemList getSystemInfo(String sysGroupId)
	{
		String hql = "from GuSystemList where sysGroupId=?";
		return (GuSystemList) uniqueHQLResult(hql, sysGroupId);
	}


	/**
	 *
	 * 获取安装的记录数
	 *
	 * @param sysGroupId
	 * @return
	 */
	public int getSystemInstallCount(String sysGroupId)
	{
		String hql = "select count(*) from GuSystemInstall where id.sysGroupId=?";
		// Install records carry sysGroupId inside their composite id, hence the id. path.
		return getCountInteger(uniqueHQLResult(hql, sysGroupId));
	}


	/**
	 *
	 * 解绑 安装包与环境的映射
	 *
	 * @param envId
	 * @param systemId
	 */
	public void clearPackEnvInfo(String envId, String systemId)
	{
		String hql = "update GuUpgradePackFile set envId=null,envType=0 where systemId=? and envId=?";
		// The arguments are bound as systemId then envId to match the order of the placeholders,
		// not the order of the method parameters. Every pack of the system in that environment has
		// its envId cleared and envType reset to 0.
		execHQLUpdate(hql, systemId, envId);
	}


	/**
	 *
	 * 获取某路径是否被安装
	 *
	 * @param ip
	 * @param path
	 * @return
	 */
	public int getPathDirInstall(String ip, String path)
	{
		String hql = "select count(*) from GuSystemInstall where id.ip=? and installPath = ?";
		// The ip is part of the install record's composite id, while the install path is a plain
		// field.
		return getCountInteger(uniqueHQLResult(hql, ip, path));
	}


	/**
	 *
	 * 获取系统组中的系统
	 *
	 * @param sysGroupId
	 * @return 系统, null-不存在
	 */
	public GuSystemList getGroupSystem(String sysGroupId)
	{
		String hql = "from GuSystemList where sysGroupId = ?";
		return (GuSystemList) uniqueHQLResult(hql, sysGroupId);
	}


	/**
	 *
	 * 判断服务器端口是否被占用
	 *
	 * @param ip
	 * @param webPort
	 * @return
	 */
	public int getServerPortCount(String ip, Integer webPort)
	{
		String hql = "select count(*) from GuSystemInstall where id.ip=? and id.port = ?";
		// The port counts as taken when any install record on the same ip has the same port in its
		// composite id.
		return getCountInteger(uniqueHQLResult(hql, ip, webPort));
	}
}
