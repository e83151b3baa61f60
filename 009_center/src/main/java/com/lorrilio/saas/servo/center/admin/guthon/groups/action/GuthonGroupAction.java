/*
 * Serves the group pages of a project environment as a Spring controller under
 * /servo/admin/guthon/project/groups/, restricted to Auth.USER10. Each endpoint reads request
 * parameters, calls GuthonGroupService and answers through mobileAjaxReturn, or through
 * errAjaxResult when a BaseException or other exception is caught. loadProjectGroups returns the
 * groups with their systems nested inside each group. addRemoteServiceToGroup and parseRemotePack
 * both use parseInstallPath, which turns the system info that UpgradePackFileComps reads from a
 * remote ip and path into a GuUpgradePackFile.
 */
package com.lorrilio.saas.servo.center.admin.guthon.groups.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.beans.BeanUtil;
import com.lorrilio.saas.servo.api.bean.pack.GusenDataBaseInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenFileServiceInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenNacosInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenRedisInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenServiceInfo;
import com.lorrilio.saas.servo.api.bean.pack.GusenSystemInfo;
import com.lorrilio.saas.servo.center.admin.guthon.groups.exception.CheckException;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.comps.UpgradePackFileComps;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuSystemGroupVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 *
 * Guthon组
 *
 */

@Controller
@RequestMapping("/servo/admin/guthon/project/groups/*")
@RequestAuth(Auth.USER10)
public class GuthonGroupAction extends BaseOpenAction
{
	@Autowired
	private GuthonGroupService guthonGroupService;
	@Autowired
	private UpgradePackFileComps upgradePackFileComps;


	/**
	 *
	 * 加载项目组及服务
	 *
	 * @return
	 */
	@RequestMapping(value = "loadProjectGroups.htm")
	public String loadProjectGroups()
	{
		// Both projectId and envId are required, and a missing one returns an error result before
		// any service call.
		String projectId = getParameter("projectId");
		if (StringUtil.isNull(projectId))
			return errAjaxResult("请先选择项目");
		String envId = getParameter("envId");
		if (StringUtil.isNull(envId))
			return errAjaxResult("请先选择项目");


		String userId = getUserId();
		// Groups are scoped by the current user as well as by project and environment.
		List<GuSystemGroup> groups = guthonGroupService.loadGroups(userId, projectId, envId);

		// 直接返回的组
		setBean("list", groups);
		// The list bean is set before this check, so an empty group list is still returned as a
		// normal result.
		if (groups.isEmpty())
			return mobileAjaxReturn();

		// 组 ID 集合
		List<String> groupIds = new ArrayList<>();
		// The group ids are gathered so that the systems of all groups are fetched with one query.
		groups.forEach(item -> {groupIds.add(item.getGroupId());});

		// 组中系统
		List<GuSystemList> systems = guthonGroupService.getGroupSystems(groupIds);

		// 组 映射
		Map<String, GuSystemGroup> groupmap = BeanUtil.list2map(groups, "groupId");

		// 系统ID 集合
		List<String> systemIds = new ArrayList<>();
		Map<String, GuSystemList> systemmap = new HashMap<>();
		for (GuSystemList item : systems) {
			systemIds.add(item.getSysGroupId());
			systemmap.put(item.getSysGroupId(), item);

			// A system whose groupId matches none of the loaded groups is skipped and does not
			// appear in the response.
			GuSystemGroup group = groupmap.get(item.getGroupId());
			if (null == group)
				continue;

			List<GuSystemList> ls = group.getSystems();
			// The systems list is created on first use. For example, with groups G1 and G2 and
			// systems S1(G1), S2(G1) and S3(G2), G1 gets [S1, S2] and G2 gets [S3]. A group with
			// no systems keeps a null list.
			if (null == ls) {
				ls = new ArrayList<>();
				group.setSystems(ls);
			}
			ls.add(item);
		}



		// The group objects already stored in the list bean were filled in place, so the response
		// carries the nested systems without another setBean call.
		return mobileAjaxReturn();
	}


	@RequestMapping(value = "addServiceToGroup.htm")
	public String addServiceToGroup()
	{
		String envId = getParameter("envId");
		String packId = getParameter("packId");
		String ip = getParameter("ip");
		String path = getParameter("path");

		try {
			// This check runs before the user lookup and the service call. An exception it throws
			// goes to the matching catch below.
			RegistUtil.checkNormal();

			String userId = getUserId();
			guthonGroupService.addServiceToGroup(userId, envId, packId, ip, path);

			return mobileAjaxReturn();
		} catch (CheckException e) {
			// A CheckException is answered as a normal result, not an error: isError=1 plus the
			// group data carried by the exception.
			setBean("isError", 1);
			setBean("group", e.getData());
			return mobileAjaxReturn();

		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			// Unexpected exceptions are logged with their stack trace, and only their message is
			// sent back.
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping(value = "addRemoteServiceToGroup.htm")
	public String addRemoteServiceToGroup()
	{
		String envId = getParameter("envId");
		String ip = getParameter("ip");
		String path = getParameter("path");
		String systemName = getParameter("systemName");


		try {
			RegistUtil.checkNormal();

			// The system name is checked first, so an empty name fails before the remote path is
			// parsed.
			StringUtil.checkInput(systemName, "请填写系统名称");
			String userId = getUserId();
			GuUpgradePackFile pack = parseInstallPath(ip, path);
			// A failed parse becomes a BaseException naming the ip and path, which the catch below
			// returns as the error message.
			if (null == pack)
				BaseException.throwException("解析[{}]安装服务[{}]失败", ip, path);

			// The entered name is used for both the display name and the logo name of the pack.
			pack.setSysDisName(systemName);
			pack.setSysLogoName(systemName);

			guthonGroupService.addRemoteServiceToGroup(userId, envId, pack, ip, path);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}


	@RequestMapping(value = "updateGroupConfig.htm")
	public String updateGroupConfig()
	{
		// The whole group form is bound from the request, and the saved group returned by the
		// service is sent back as bean.
		GuSystemGroupVo form = getForm(GuSystemGroupVo.class);

		try {
			String userId = getUserId();
			GuSystemGroup bean = guthonGroupService.updateGroupConfig(userId, form);
			setBean("bean", bean);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping(value = "updateGroupConfigField.htm")
	public String updateGroupConfigField()
	{
		String groupId = getParameter("groupId");
		String fieldId = getParameter("fieldId");
		String value = getParameter("value");

		try {
			// Any value that StringUtil.isNull treats as empty is passed on as null.
			if (StringUtil.isNull(value))
				value = null;

			String userId = getUserId();
			guthonGroupService.updateGroupConfigField(userId, groupId, fieldId, value);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}


	@RequestMapping(value = "removeSystemInfo.htm")
	public String removeSystemInfo()
	{
		String sysGroupId = getParameter("sysGroupId");

		try {
			// Fails with a message when no sysGroupId is given, before the user lookup.
			StringUtil.checkInput(sysGroupId, "请选择需要删除的系统");

			String userId = getUserId();
			guthonGroupService.removeSystemInfo(userId, sysGroupId);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}


	@RequestMapping(value = "parseRemotePack.htm")
	public String parseRemotePack()
	{
		String ip = getParameter("ip");
		String path = getParameter("path");

		try {
			GuUpgradePackFile pack = parseInstallPath(ip, path);

			// The four passwords parsed from the remote config are cleared so they are not sent to
			// the page. A failed parse is not an error here: bean is simply null.
			if (null != pack) {
				pack.setDbPass(null);
				pack.setNacosPass(null);
				pack.setFsPass(null);
				pack.setRedisPass(null);
			}

			setBean("bean", pack);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}


	/**
	 *
	 * 解析远程安装路径, 生成安装包信息
	 *
	 * @param ip
	 * @param path
	 * @return 安装包信息, null-解析失败
	 */
	private GuUpgradePackFile parseInstallPath(String ip, String path)
	{
		// A null result from the remote parse gives null. addRemoteServiceToGroup turns that into
		// an error, and parseRemotePack returns it as an empty bean.
		GusenSystemInfo info = upgradePackFileComps.parseRemotePack(ip, path);
		if (null == info)
			return null;

		GuUpgradePackFile pack = new GuUpgradePackFile();
		// Each config section is optional, and a missing section leaves that group of pack fields
		// unset.
		GusenDataBaseInfo db = info.getDatabase();
		if (null != db) {
			pack.setDbPass(db.getDbPass());
			pack.setDbUser(db.getDbUser());
			pack.setDbUrl(db.getDbUrl());
			pack.setDbDriver(db.getDbDriver());
		}

		// 包类型
		pack.setPackType(1);
		// Unlike the optional sections, the system id and namespace are always copied from the
		// top-level info.
		pack.setSystemId(info.getSystemId());
		pack.setNamespace(info.getNamespace());

		GusenServiceInfo serviceInfo = info.getServiceInfo();
		if (null != serviceInfo) {
			pack.setMainVersion(serviceInfo.getMainVersion());
			pack.setDateVersion(serviceInfo.getDateVersion());
			pack.setMainRunJarPackFile(serviceInfo.getMainRunJarPackFile());

			// Web 配置信息
			pack.setWebPort(serviceInfo.getPort());
			pack.setServletPath(serviceInfo.getServletPath());
		}

		// 运行配置信息
		pack.setProcName("--");
		pack.setConfName("--");

		// The Nacos settings, password included, are copied as parsed.
		GusenNacosInfo nacos = info.getNacos();
		if (null != nacos) {
			pack.setNacosIps(nacos.getNacosIps());
			pack.setNacosNamespace(nacos.getNacosNamespace());
			pack.setNacosUser(nacos.getNacosUser());
			pack.setNacosPass(nacos.getNacosPass());
		}

		GusenFileServiceInfo fileService = info.getFileService();
		if (null != fileService) {
			pack.setFsIp(fileService.getFsIp());
			pack.setFsUrl(fileService.getFsUrl());
			pack.setFsUser(fileService.getFsUser());
			pack.setFsPass(fileService.getFsPass());
		}

		// Both the cluster hosts and ports and the single-host and master settings are copied,
		// whatever the redis mode.
		GusenRedisInfo redis = info.getRedis();
		if (null != redis) {
			pack.setRedisClusterHost1(redis.getRedisClusterHost1());
			pack.setRedisClusterHost2(redis.getRedisClusterHost2());
			pack.setRedisClusterHost3(redis.getRedisClusterHost3());
			pack.setRedisClusterPort1(redis.getRedisClusterPort1());
			pack.setRedisClusterPort2(redis.getRedisClusterPort2());
			pack.setRedisClusterPort3(redis.getRedisClusterPort3());
			pack.setRedisDb(redis.getRedisDb());
			pack.setRedisHost(redis.getRedisHost());
			pack.setRedisMaster(redis.getRedisMaster());
			pack.setRedisMode(redis.getRedisMode());
			pack.setRedisPort(redis.getRedisPort());
			pack.setRedisPass(redis.getRedisPass());
		}

		// These two top-level values are copied whatever sections are present.
		pack.setIsBasic(info.getIsBasic());
		pack.setMasterSystemId(info.getMasterSystemId());


		return pack;
	}

}
