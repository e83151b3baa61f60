/*
 * Exposes admin endpoints that install, upgrade, start, stop, uninstall, refresh and remove a
 * system deployment identified by group id, host ip and port. Each handler reads request
 * parameters, rejects blank ones, parses numbers, hands the work to one injected component and
 * writes the outcome into the ajax response. A BaseException becomes an error result with its
 * message and no log entry, while any other exception is logged before its message is returned.
 * Operations that return a task id hand it back under "taskId". The refresh handler also works out
 * whether a newer install pack is available.
 */
package com.lorrilio.saas.servo.center.admin.guthon.system.action;

import com.lorrilio.faas.open.base.common.action.BaseOpenAction;
import com.lorrilio.faas.open.base.common.auth.RequestAuth;
import com.lorrilio.faas.open.base.common.auth.bean.Auth;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.center.admin.guthon.groups.service.GuthonGroupService;
import com.lorrilio.saas.servo.center.admin.guthon.packs.service.UpgradePackFileService;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemAdminComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemFullUpgradeComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemInstallComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemPartUpgradeComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemStartComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemStopComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemUnInstallComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.comps.GuthonSystemUpgradeComps;
import com.lorrilio.saas.servo.center.admin.guthon.system.service.GuthonSystemLogService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.common.user.User;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemGroup;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemInstall;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemList;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuSystemUpgradeLog;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuUpgradePackFileVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Every handler below inherits this path prefix and the USER10 auth requirement; the class keeps
 * no request state of its own, only injected collaborators.
 */
@Controller
@RequestMapping("/servo/admin/guthon/project/system/install/*")
@RequestAuth(Auth.USER10)
public class GuthonSystemInstallAction extends BaseOpenAction {

	/**
	 * Each component field below serves exactly one endpoint, apart from the admin component,
	 * which serves the list, refresh and remove endpoints.
	 */
	@Autowired
	private GuthonSystemInstallComps guthonSystemInstallComps;

	@Autowired
	private GuthonSystemAdminComps guthonSystemAdminComps;

	@Autowired
	private GuthonSystemStartComps guthonSystemStartComps;

	@Autowired
	private GuthonSystemStopComps guthonSystemStopComps;

	@Autowired
	private GuthonSystemUnInstallComps guthonSystemUnInstallComps;

	@Autowired
	private GuthonSystemUpgradeComps guthonSystemUpgradeComps;

	@Autowired
	private GuthonSystemPartUpgradeComps guthonSystemPartUpgradeComps;

	@Autowired
	private GuthonSystemFullUpgradeComps guthonSystemFullUpgradeComps;

	@Autowired
	private UpgradePackFileService upgradePackFileService;

	@Autowired
	private GuthonGroupService guthonGroupService;

	@Autowired
	private GuthonSystemLogService guthonSystemLogService;

	@RequestMapping("getInstance.htm")
	public String getInstance() {

		// No blank check here, so a missing sysGroupId is passed through to getGroupInstalls as
		// is.
		String sysGroupId = getParameter("sysGroupId");
		try {
			List<GuSystemInstall> list = guthonSystemAdminComps.getGroupInstalls(sysGroupId);
			setBean("list", list);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}
	}

	@RequestMapping("install.htm")
	public String install() {

		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String packId = getParameter("packId");
		String strport = getParameter("port");
		try {
			// Runs inside the try, so anything it throws ends up as an error result through the
			// catch blocks below rather than escaping the handler.
			RegistUtil.checkNormal();
			// Checked before parsing, so parseLong and parseInt never see null. A non-numeric port
			// or packId still throws NumberFormatException, which the generic catch logs and
			// returns.
			if (StringUtil.isBlankOne(ip, sysGroupId, packId, strport)) {
				return errAjaxResult("请选择需要操作的服务");
			}

			long pkid = Long.parseLong(packId);
			int port = Integer.parseInt(strport);

			User user = (User) this.getUser();
			String taskId = guthonSystemInstallComps.install(user, sysGroupId, ip, port, pkid);
			this.setBean("taskId", taskId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("upgrade.htm")
	public String upgrade() {

		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String strport = getParameter("port");
		String packId = getParameter("packId");

		try {
			RegistUtil.checkNormal();
			// Same validation and parsing order as install; only the delegate differs.
			if (StringUtil.isBlankOne(sysGroupId, ip, strport, packId)) {
				return errAjaxResult("请选择需要操作的服务");
			}

			long pkid = Long.parseLong(packId);
			int port = Integer.parseInt(strport);

			User user = (User) this.getUser();
			String taskId = guthonSystemUpgradeComps.upgrade(user, sysGroupId, ip, port, pkid);
			this.setBean("taskId", taskId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("packUpgrade.htm")
	public String packUpgrade() {

		// Takes no ip or port, because the part and full upgrade components receive only the group
		// id and the loaded pack.
		String sysGroupId = getParameter("sysGroupId");
		String packId = getParameter("packId");

		try {
			RegistUtil.checkNormal();
			if (StringUtil.isBlankOne(sysGroupId, packId)) {
				return errAjaxResult("请选择需要操作的服务");
			}
			User user = (User) this.getUser();
			long pkid = Long.parseLong(packId);
			GuUpgradePackFile pack = upgradePackFileService.getPackFile(pkid);
			// A deleted or unknown pack id is reported with the id filled into the message instead
			// of going on to read its type.
			if (null == pack) {
				BaseException.throwException("升级包[{}]文件不存在，请核实是否已删除", packId);
			}
			String taskId = null;

			// Pack type selects the strategy: 2 goes to part upgrade, 3 to full upgrade, and any
			// other type is rejected. Type 1 packs, which the refresh check looks up, are not
			// accepted here.
			if (pack.getPackType() == 2) {
				// 部分升级
				taskId = guthonSystemPartUpgradeComps.partUpgrade(user, sysGroupId, pack);

			} else if (pack.getPackType() == 3) {
				// 完整升级
				taskId = guthonSystemFullUpgradeComps.fullUpgrade(user, sysGroupId, pack);

			} else {
				BaseException.throwException("不支持当前升级包的升级");
			}

			this.setBean("taskId", taskId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("reflush.htm")
	public String reflush() {

		// Unlike install and start, this handler does not call RegistUtil.checkNormal.
		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String strport = getParameter("port");
		try {
			if (StringUtil.isBlankOne(ip, sysGroupId, strport)) {
				return errAjaxResult("请选择需要操作的服务");
			}
			int port = Integer.parseInt(strport);

			GuSystemInstall bean = guthonSystemAdminComps.reflush(ip, sysGroupId, port);

			// Must run after reflush, because it sets a flag on the bean that is then returned to
			// the client.
			this.reflushInstallPacks(bean, sysGroupId);

			this.setBean("bean", bean);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * Sets haveUpgradePack to 1 when type 1 packs exist for this system, project and web port and
	 * the first one returned has no install log for this ip and port. Returns without changing the
	 * flag when install, the group system or the pack list is missing or empty.
	 */
	private void reflushInstallPacks(GuSystemInstall install, String sgid) {
		if (null == install) {
			return;
		}

		GuSystemList sysinfo = guthonGroupService.getGroupSystem(sgid);
		if (null == sysinfo) {
			return;
		}

		int port = install.getPort();

		GuUpgradePackFileVo packform = new GuUpgradePackFileVo();
		packform.setPackType(1);
		packform.setSystemId(sysinfo.getSystemId());

		// The project id comes from the group record, which is found through the group system's
		// group id and not directly from sgid.
		GuSystemGroup group = guthonGroupService.getGroupInfo(sysinfo.getGroupId());

		packform.setProjectId(group.getProjectId());
		// Packs are filtered by the install's port, so each port of the same host is checked on
		// its own.
		packform.setWebPort(port);

		List<GuUpgradePackFile> packs = upgradePackFileService.findPage(packform);
		if (StringUtil.isCollNull(packs)) {
			return;
		}

		String ip = install.getIp();
		// With the final argument null, all install logs for this group, ip and port are fetched;
		// none at all means the pack was never installed, so the flag is set.
		List<GuSystemUpgradeLog> logs = guthonSystemLogService.getInstallLogs(sgid, ip, port, null);
		if (StringUtil.isCollNull(logs)) {
			install.setHaveUpgradePack(1);
			return;
		}

		// Only the first pack in findPage's order is compared. For example, packs with pkids [7,
		// 5] and logs naming 5 and 3: pack 7 is not found, so the flag becomes 1. If a log names
		// 7, the flag is left unchanged.
		GuUpgradePackFile pack = packs.get(0);
		boolean isLastPackInstall = false;
		for (GuSystemUpgradeLog log : logs) {
			// compareTo compares the ids by value; the loop stops at the first match.
			if (log.getPackFileId().compareTo(pack.getPkid()) == 0) {
				isLastPackInstall = true;
				break;
			}
		}
		if (!isLastPackInstall) {
			install.setHaveUpgradePack(1);
		}
	}

	/**
	 * Returns no task id; success is signalled only by the plain ajax return. This handler also
	 * skips RegistUtil.checkNormal.
	 */
	@RequestMapping("remove.htm")
	public String remove() {

		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String strport = getParameter("port");
		try {
			if (StringUtil.isBlankOne(ip, sysGroupId, strport)) {
				return errAjaxResult("请选择需要操作的服务");
			}
			int port = Integer.parseInt(strport);

			User user = (User) this.getUser();
			guthonSystemAdminComps.removeInstallInfo(user, sysGroupId, ip, port);

			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * Start and stop share the install pattern but take no pack, returning the component's task
	 * id.
	 */
	@RequestMapping("start.htm")
	public String start() {

		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String strport = getParameter("port");
		try {
			RegistUtil.checkNormal();
			if (StringUtil.isBlankOne(ip, sysGroupId, strport)) {
				return errAjaxResult("请选择需要操作的服务");
			}
			int port = Integer.parseInt(strport);

			User user = (User) this.getUser();
			String taskId = guthonSystemStartComps.start(user, sysGroupId, ip, port);
			this.setBean("taskId", taskId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	@RequestMapping("stop.htm")
	public String stop() {

		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String strport = getParameter("port");
		try {
			RegistUtil.checkNormal();
			if (StringUtil.isBlankOne(ip, sysGroupId, strport)) {
				return errAjaxResult("请选择需要操作的服务");
			}
			int port = Integer.parseInt(strport);

			User user = (User) this.getUser();
			String taskId = guthonSystemStopComps.stop(user, sysGroupId, ip, port);
			this.setBean("taskId", taskId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

	/**
	 * Returns a task id like start, but does not call RegistUtil.checkNormal first.
	 */
	@RequestMapping("uninstall.htm")
	public String uninstall() {

		String sysGroupId = getParameter("sysGroupId");
		String ip = getParameter("ip");
		String strport = getParameter("port");
		try {
			if (StringUtil.isBlankOne(ip, sysGroupId, strport)) {
				return errAjaxResult("请选择需要操作的服务");
			}
			int port = Integer.parseInt(strport);

			User user = (User) this.getUser();
			String taskId = guthonSystemUnInstallComps.uninstall(user, sysGroupId, ip, port);
			this.setBean("taskId", taskId);
			return mobileAjaxReturn();
		} catch (BaseException e) {
			return errAjaxResult(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return errAjaxResult(e.getMessage());
		}

	}

}
