/*
 * Manages groups of deployed services per project environment, each group rooted in a master
 * (basic) system. Adding a service first runs checkClientIpAndPath for admin rights, server and
 * path. updateSysGroupInfo then finds or creates the group and its system entry, checking the
 * pack's Nacos, file-server, Redis and database settings against what is stored. Finally
 * initSystemInstall records an install for a server and port. A microservice pack needs its
 * master's group to exist first; removing a system needs its installs gone, and for a master the
 * other systems too. Writes require project admin rights, while loadGroups needs only project
 * access.
 */
package com.lorrilio.saas.servo.center.admin.guthon.groups.service.impl;

import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;
import com.lorrilio.framework.boot.utils.core.NumberTools;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.center.admin.guthon.evns.service.ProjectEnvService;
import com.lorrilio.saas.servo.center.admin.guthon.groups.dao.GuthonGroupDao;
import com.lorrilio.saas.servo.center.admin.guthon.groups.exception.CheckException;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.projects.dao.GuthonProjectDao;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuProjectEnv;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemGroupVo;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Persistence goes through BaseService save, update and delete, whose entity DAO is the group DAO;
 * the same calls store packs, installs and system entries.
 */
@Service("guthonGroupService")
public class GuthonGroupServiceImpl extends BaseService implements GuthonGroupService {

	@Autowired
	private GuthonGroupDao guthonGroupDao;
	/**
	 * Used only for permission counts here: plain project access and project admin rights.
	 */
	@Autowired
	private GuthonProjectDao guthonProjectDao;
	@Autowired
	private ProjectEnvService projectEnvService;
	@Autowired
	private UpgradePackFileService upgradePackFileService;
	@Autowired
	private ClientServoService clientServoService;
	@Autowired
	private BillNoComps billNoComps;

	@Override
	protected EntityDao getEntityDao() {
		return guthonGroupDao;
	}

	@Override
	public List<GuSystemGroup> loadGroups(String userId, String projectId, String envId) {
		// A count of zero means the user has no access to the project; the write methods below ask
		// for admin rights instead.
		int c = guthonProjectDao.isHaveProjectAuth(userId, projectId);
		if (c == 0) {
			BaseException.throwException("您没有权限访问当前项目");
		}
		return guthonGroupDao.loadProjectGroups(projectId, envId);
	}

	@Override
	public List<GuSystemList> getGroupSystems(List<String> groupIds) {
		return guthonGroupDao.getGroupSystems(groupIds);
	}

	@Override
	public GuSystemGroup getGroupInfo(String groupId) {
		return guthonGroupDao.getGroupInfo(groupId);
	}

	@Override
	public List<GuSystemGroup> getProjectGroups(String projectId) {
		return guthonGroupDao.getProjectGroups(projectId);
	}

	@Override
	public GuSystemInstall addServiceToGroup(String userId, String envId, String packId, String ip, String path) {
		// Installs a pack stored earlier, looked up by its numeric id, so Long.parseLong below
		// throws NumberFormatException for an id such as "abc".
		StringUtil.checkInput(packId, "请选择安装包");

		GuProjectEnv env = projectEnvService.getEnvInfo(envId);
		if (null == env) {
			BaseException.throwException("环境编码错误");
		}

		checkClientIpAndPath(userId, env.getProjectId(), ip, path);

		GuUpgradePackFile pack = upgradePackFileService.getPackFile(Long.parseLong(packId));

		if (null == pack) {
			BaseException.throwException("升级包文件不存在");
		}

		// A pack belongs to at most one environment: if it already has one it must equal envId,
		// otherwise this call claims it by storing envId and the env type on the pack.
		if (StringUtil.isNotNull(pack.getEnvId())) {
			if (StringUtil.equals(pack.getEnvId(), envId)) {
				// 是当前环境不用环境
			} else {
				// 已有环境说明升级包所在环境跟所选环境不一致不能操作
				GuProjectEnv e = projectEnvService.getEnvInfo(pack.getEnvId());
				BaseException.throwException("当前包是环境[{}]的安装包，不允许用在本环境中", e.getEnvName());
			}

		} else {
			// 确认没有的补上
			pack.setEnvId(envId);
			pack.setEnvType(env.getEnvType());
			super.update(pack);
		}

		String masterSystemId = pack.getMasterSystemId();

		GuSystemList sysinfo = updateSysGroupInfo(env, masterSystemId, pack);
		// With no ip, only the group and system records are written and the caller gets null
		// instead of an install.
		if (StringUtil.isNull(ip)) {
			return null;
		}

		String sysGroupId = sysinfo.getSysGroupId();

		return initSystemInstall(ip, path, sysGroupId, pack, 1);
	}

	@Override
	public GuSystemInstall addRemoteServiceToGroup(String userId, String envId, GuUpgradePackFile pack, String ip,
			String path) {

		// Same flow as addServiceToGroup for a pack object passed in by the caller; here ip and
		// path are mandatory, and the pack's environment is neither checked nor updated.
		StringUtil.checkInput(ip, "请选择安装服务器");
		StringUtil.checkInput(path, "请填写安装路径");

		GuProjectEnv env = projectEnvService.getEnvInfo(envId);
		if (null == env) {
			BaseException.throwException("环境编码错误");
		}

		checkClientIpAndPath(userId, env.getProjectId(), ip, path);

		String masterSystemId = pack.getMasterSystemId();
		GuSystemList sysinfo = updateSysGroupInfo(env, masterSystemId, pack);

		String sysGroupId = sysinfo.getSysGroupId();
		return initSystemInstall(ip, path, sysGroupId, pack, 2);
	}

	/**
	 * 新增待安装包信息
	 * 
	 * @param ip
	 * @param path
	 * @param sysGroupId
	 * @param pack
	 * @param status
	 * @return
	 */
	private GuSystemInstall initSystemInstall(String ip, String path, String sysGroupId, GuUpgradePackFile pack,
			int status) {
		// 待安装如果服务器有相同端口直接抛出
		int c = guthonGroupDao.getServerPortCount(ip, pack.getWebPort());
		// The port check is per server, not per path: any existing install on this ip with the
		// pack's web port blocks the new one.
		if (c > 0) {
			BaseException.throwException("服务器[{}]已有端口[{}]的服务", ip, pack.getWebPort());
		}

		// 2. 组装数据
		GuSystemInstall install = new GuSystemInstall();
		install.setSysGroupId(sysGroupId);
		install.setIp(ip);
		install.setInstallPath(path);
		install.setPort(pack.getWebPort());
		install.setMainVersion(pack.getMainVersion());
		install.setDateVersion(pack.getDateVersion());
		install.setMainRunJarPackFile(pack.getMainRunJarPackFile());
		// addServiceToGroup passes 1 and addRemoteServiceToGroup passes 2.
		install.setStatus(status);
		// Links the install back to the pack it was created from by the pack's pkid.
		install.setInitPackFileId(pack.getPkid());
		save(install);
		return install;
	}

	/**
	 * 更新系统和分组信息
	 * 
	 * @param env
	 * @param masterSystemId
	 * @param pack
	 * @return
	 */
	private GuSystemList updateSysGroupInfo(GuProjectEnv env, String masterSystemId, GuUpgradePackFile pack) {
		String projectId = env.getProjectId();
		String envId = env.getEnvId();
		
		// Groups are found by project, environment and master system id, so there is one group per
		// master system in each environment.
		GuSystemGroup group = guthonGroupDao.getGroupFromSystemId(projectId, envId, masterSystemId);
		if (null == group) {
			// Only a basic pack (non-zero isBasic) may start a new group; a microservice pack is
			// rejected until its master's group exists.
			if (NumberTools.isZero(pack.getIsBasic())) {
				BaseException.throwException("未找到主数据服务[{}]，请先添加主数据服务后再添加微服务", masterSystemId);
			}

			// copyProperties builds the group from the pack; the remark is then cleared and id,
			// name, project, time and environment are set explicitly.
			group = copyProperties(GuSystemGroup.class, pack);
			String groupId = billNoComps.getGroupId();
			group.setGroupId(groupId);
			group.setGroupName(pack.getSysLogoName());
			group.setProjectId(projectId);

			group.setRemark(null);
			group.setAddTime(getDate());
			group.setEnvId(envId);
			group.setEnvType(env.getEnvType());
			save(group);

		} else {

			boolean b = checkSystemAndGroupConfig(group, pack);

			if (!b) {
				// The exception carries the existing group so a caller can show the settings the
				// pack must match.
				throw new CheckException(group, "此微服务的相关参数和主数据参数不一致");
			}

			// The namespace is compared only after the shared configuration has matched.
			String gNameSpace = group.getNamespace();
			String pNameSpace = pack.getNamespace();
			if (!StringUtil.equals(gNameSpace, pNameSpace)) {
				String msg = "当前安装包的项目编码[{}]和其他系统的项目编码[{}]不一致，请确认您是否为同一个项目导出的安装包。";
				BaseException.throwException(msg, pNameSpace, gNameSpace);
			}

		}

		// Systems are keyed as groupId@systemId; for example, group G7 and system order give
		// G7@order, so a second pack of the same system reuses that entry.
		String sysGroupId = String.format("%s@%s", group.getGroupId(), pack.getSystemId());
		GuSystemList sysinfo = getGroupSystem(sysGroupId);
		// The first pack of a system creates its entry with database settings and versions; later
		// packs only have their database settings checked and do not change the stored versions.
		if (null == sysinfo) {
			sysinfo = new GuSystemList();
			sysinfo.setSysGroupId(sysGroupId);
			sysinfo.setGroupId(group.getGroupId());
			sysinfo.setSystemId(pack.getSystemId());
			sysinfo.setSystemName(pack.getSysDisName());
			sysinfo.setServletPath(pack.getServletPath());
			sysinfo.setMasterSystemId(masterSystemId);
			sysinfo.setNamespace(pack.getNamespace());
			sysinfo.setIsBasic(pack.getIsBasic());

			sysinfo.setDbUser(pack.getDbUser());
			sysinfo.setDbPass(pack.getDbPass());
			sysinfo.setDbUrl(pack.getDbUrl());
			sysinfo.setDbDriver(pack.getDbDriver());
			sysinfo.setMainVersion(pack.getMainVersion());
			sysinfo.setDateVersion(pack.getDateVersion());
			save(sysinfo);
		} else {
			boolean b = checkSystemDbConfig(sysinfo, pack);
			if (!b) {
				BaseException.throwException("当前系统与原有系统的数据库连接参数不一致");
			}
		}
		return sysinfo;
	}

	/**
	 * 设置确认客户端ip存在
	 * 
	 * @param userId
	 * @param projectId
	 * @param ip
	 * @param path
	 */
	private void checkClientIpAndPath(String userId, String projectId, String ip, String path) {

		// Admin rights are checked first, even when no ip is given.
		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
		if (c == 0) {
			BaseException.throwException("您没有权限创建当前项目的服务");
		}

		// A null ip skips every server and path check.
		if (StringUtil.isNull(ip)) {
			return;
		}
		StringUtil.checkInput(path, "请填写安装路径");

		SvClient client = clientServoService.getClient(ip);
		if (null == client) {
			BaseException.throwException("服务器[{}]不存在", ip);
		}

		if (SvClient.OS_TYPE.WIN == client.getOsType().intValue()) {
			// This strips only the local copy; callers still store the path as they passed it.
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.length() < 2) {
				BaseException.throwException("安装目录错误：window系统必须是完整路径，如： d:/apps/basic");
			}
			char pf = path.toLowerCase().charAt(0);
			char mh = path.charAt(1);
			// Requires a drive letter from c to z followed by a colon. For example, /d:/apps/basic
			// becomes d:/apps/basic and passes, while a:/x or apps/x fail.
			if (mh != ':' || pf < 'c' || pf > 'z') {
				BaseException.throwException("安装目录错误：window系统必须是完整路径，如： d:/apps/basic");
			}

		} else {
			// Non-Windows paths must start with a slash and contain no colon. For example,
			// /opt/app passes, while opt/app and /opt:app fail.
			if (!path.startsWith("/") || path.indexOf(":") > 0) {
				BaseException.throwException("安装目录错误：必须以根斜杠‘/’开头");
			}

		}

		// On Windows this duplicate check covers the path both without and with a leading slash.
		c = guthonGroupDao.getPathDirInstall(ip, path);
		if (c == 0 && SvClient.OS_TYPE.WIN == client.getOsType().intValue()) {
			c = guthonGroupDao.getPathDirInstall(ip, "/" + path);
		}
		if (c > 0) {
			BaseException.throwException("服务器[{}]目录[{}]已存在其他服务", ip, path);
		}
	}

	/**
	 * 确认数据库配置信息一致性
	 * 
	 * @param sysinfo
	 * @param pack
	 * @return
	 */
	private boolean checkSystemDbConfig(GuSystemList sysinfo, GuUpgradePackFile pack) {
		// Compares dbUser and then dbDriver by field name; the first mismatch returns false.
		if (!checkFieldStringValue(sysinfo, pack, "dbUser")) {
			return false;
		}
		if (!checkFieldStringValue(sysinfo, pack, "dbDriver")) {
			return false;
		}

		return true;
	}

	/**
	 * 校验消息分组和安装包是否一致
	 * 
	 * @param group
	 * @param pack
	 */
	private boolean checkSystemAndGroupConfig(GuSystemGroup group, GuUpgradePackFile pack) {

		// Stops at the first differing field. Master id, Nacos and file-server fields are always
		// compared; which Redis fields are compared depends on the mode.
		if (!checkFieldStringValue(group, pack, "masterSystemId")) {
			return false;
		}

		if (!checkFieldStringValue(group, pack, "nacosIps")) {
			return false;
		}

		if (!checkFieldStringValue(group, pack, "nacosNamespace")) {
			return false;
		}

		if (!checkFieldStringValue(group, pack, "fsUrl")) {
			return false;
		}

		if (!checkFieldStringValue(group, pack, "fsIp")) {
			return false;
		}

		// A null mode counts as "single", so null and "single" match. Matching modes still go on
		// to the Redis field comparison below.
		if (!checkFieldStringValue(group, pack, "redisMode")) {
			String g = (String) StringUtil.ifNull(group.getRedisMode(), "single");
			String p = (String) StringUtil.ifNull(pack.getRedisMode(), "single");
			if (!StringUtil.equals(g, p)) {
				return false;
			}

		}

		// The pack's mode, defaulting to single, picks the Redis fields to compare. Single checks
		// host, port and db; sentinel checks host, master and db; cluster checks all three host
		// and port pairs. Any other mode compares no Redis fields.
		String redisMode = (String) StringUtil.ifNull(pack.getRedisMode(), "single");

		if (redisMode.equals("single")) {
			if (!checkFieldStringValue(group, pack, "redisHost")) {
				return false;
			}

			if (!checkFieldIntValue(group, pack, "redisPort")) {
				return false;
			}

			if (!checkFieldIntValue(group, pack, "redisDb")) {
				return false;
			}
		}

		if (redisMode.equals("sentinel")) {

			if (!checkFieldStringValue(group, pack, "redisHost")) {
				return false;
			}

			if (!checkFieldStringValue(group, pack, "redisMaster")) {
				return false;
			}

			if (!checkFieldIntValue(group, pack, "redisDb")) {
				return false;
			}
		}

		if (redisMode.equals("cluster")) {

			if (!checkFieldStringValue(group, pack, "redisClusterHost1")) {
				return false;
			}
			if (!checkFieldStringValue(group, pack, "redisClusterHost2")) {
				return false;
			}
			if (!checkFieldStringValue(group, pack, "redisClusterHost3")) {
				return false;
			}

			if (!checkFieldIntValue(group, pack, "redisClusterPort1")) {
				return false;
			}

			if (!checkFieldIntValue(group, pack, "redisClusterPort2")) {
				return false;
			}

			if (!checkFieldIntValue(group, pack, "redisClusterPort3")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Reads the named field from both beans by reflection and compares them as strings; if the
	 * lookup throws or a value is not a String, the cast fails and the result is false.
	 */
	private boolean checkFieldStringValue(Object a, Object b, String column) {
		try {
			String v1 = (String) BeanUtil.getFieldValue(a, column);
			String v2 = (String) BeanUtil.getFieldValue(b, column);
			return StringUtil.equals(v1, v2);

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Two values that NumberTools.isZero both accepts count as equal, and a null against a
	 * non-null is a mismatch. Otherwise the int values are compared, so 6379 and 6379 match. Any
	 * exception, including a non-Integer field, gives false.
	 */
	private boolean checkFieldIntValue(Object a, Object b, String column) {
		try {
			Integer v1 = (Integer) BeanUtil.getFieldValue(a, column);
			Integer v2 = (Integer) BeanUtil.getFieldValue(b, column);
			if (NumberTools.isZero(v1) && NumberTools.isZero(v2)) {
				return true;
			} else if (null == v1 && null != v2) {
				return false;
			} else if (null == v2 && null != v1) {
				return false;
			}
			return v1.intValue() == v2.intValue();
		} catch (Exception e) {
			return false;
		}

	}

	@Override
	public GuSystemGroup updateGroupConfig(String userId, GuSystemGroupVo form) {

		// Unlike updateSysGroupInfo, this method does no consistency check against installed
		// packs.
		if (StringUtil.isNull(form.getNamespace())) {
			BaseException.throwException("项目编码缺失");
		}

		if (StringUtil.isNull(form.getGroupName())) {
			BaseException.throwException("分组名称缺失");
		}

		GuSystemGroup bean = getGroupInfo(form.getGroupId());
		if (null == bean) {
			BaseException.throwException("您要修改的分组信息不存在");
		}

		String projectId = bean.getProjectId();

		// Admin rights are needed here, as in updateGroupConfigField.
		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
		if (c == 0) {
			BaseException.throwException("您没有权限修改当前项目的数据");
		}

		StringUtil.checkInput(form.getGroupName(), "分组名称必须填写");

		// Every setting below is overwritten from the form, so a field left empty in the form
		// becomes empty on the group; masterSystemId is not copied and stays unchanged.
		bean.setGroupName(form.getGroupName());
		bean.setRemark(form.getRemark());

		bean.setNacosIps(form.getNacosIps());
		bean.setNamespace(form.getNamespace());
		bean.setNacosNamespace(form.getNacosNamespace());

		bean.setFsUrl(form.getFsUrl());
		bean.setFsIp(form.getFsIp());

		bean.setRedisMode(form.getRedisMode());
		bean.setRedisHost(form.getRedisHost());
		bean.setRedisPort(form.getRedisPort());
		bean.setRedisDb(form.getRedisDb());
		bean.setRedisMaster(form.getRedisMaster());

		bean.setRedisClusterHost1(form.getRedisClusterHost1());
		bean.setRedisClusterHost2(form.getRedisClusterHost2());
		bean.setRedisClusterHost3(form.getRedisClusterHost3());

		bean.setRedisClusterPort1(form.getRedisClusterPort1());
		bean.setRedisClusterPort2(form.getRedisClusterPort2());
		bean.setRedisClusterPort3(form.getRedisClusterPort3());

		save(bean);
		return bean;
	}

	@Override
	public void updateGroupConfigField(String userId, String groupId, String fieldId, String value) {
		GuSystemGroup bean = getGroupInfo(groupId);
		if (null == bean) {
			BaseException.throwException("您要修改的分组信息不存在");
		}

		String projectId = bean.getProjectId();

		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, projectId);
		if (c == 0) {
			BaseException.throwException("您没有权限修改当前项目的数据");
		}

		// Only these names are settable, and each is set by name on the group bean. String fields
		// take the value as given, integer fields parse it, and any other name is rejected.
		List<String> strfiels = Arrays.asList("masterSystemId", "nacosIps", "nacosNamespace", "fsUrl", "fsIp",
				"redisMode", "redisHost", "redisMaster", "redisClusterHost1", "redisClusterHost2", "redisClusterHost3");
		List<String> intfiels = Arrays.asList("redisPort", "redisDb", "redisClusterPort1", "redisClusterPort2",
				"redisClusterPort3");
		if (strfiels.contains(fieldId)) {
			try {
				BeanUtil.setFieldValue(bean, fieldId, value);
			} catch (Exception e) {
				BaseException.throwException("无效[{}]字段：{}", fieldId, e.getMessage());
			}
		} else if (intfiels.contains(fieldId)) {
			Integer iv = null;
			if (StringUtil.isNotNull(value)) {
				// An empty value is stored as null. Text such as 6379a makes parseInt throw
				// NumberFormatException here, outside the try below, so it does not get the
				// invalid-field message.
				iv = Integer.parseInt(value);
			}
			try {
				BeanUtil.setFieldValue(bean, fieldId, iv);
			} catch (Exception e) {
				BaseException.throwException("无效[{}]字段：{}", fieldId, e.getMessage());
			}
		} else {
			BaseException.throwException("非法[{}]字段", fieldId);
		}
		super.update(bean);

	}

	@Override
	public void removeSystemInfo(String userId, String sysGroupId) {

		// An unknown sysGroupId returns before any permission check.
		GuSystemList bean = guthonGroupDao.getSystemInfo(sysGroupId);
		if (null == bean) {
			return;
		}
		GuSystemGroup group = getGroupInfo(bean.getGroupId());
		if (null == group) {
			BaseException.throwException("分组信息不存在");
		}

		int c = guthonProjectDao.isHaveProjectAdminAuth(userId, group.getProjectId());
		if (c == 0) {
			BaseException.throwException("您没有权限修改当前项目的数据");
		}

		// A system can be deleted only when no installs remain under it.
		c = guthonGroupDao.getSystemInstallCount(sysGroupId);
		if (c > 0) {
			BaseException.throwException("当前系统下还有部署实例，请先删除部署实例");
		}

		if (NumberTools.isNotZero(bean.getIsBasic())) {
			c = guthonGroupDao.getIsHaveSystemList(bean.getGroupId());
			// The group's system count includes the master itself, so more than 1 means other
			// microservices still depend on it.
			if (c > 1) {
				BaseException.throwException("当前系统组下还存在其他微服务，不允许删除主数据");
			}
		}

		// The system row goes first, then clearPackEnvInfo runs for the group's environment and
		// this system id, and for a basic system the group is deleted last.
		super.delete(bean);
		guthonGroupDao.clearPackEnvInfo(group.getEnvId(), bean.getSystemId());
		// 如果是主系统,删除分组
		if (NumberTools.isNotZero(bean.getIsBasic())) {
			super.delete(group);
		}

	}

	@Override
	public GuSystemList getGroupSystem(String sysGroupId) {
		// The lookup uses the composite groupId@systemId key built in updateSysGroupInfo.
		return guthonGroupDao.getGroupSystem(sysGroupId);
	}

}
