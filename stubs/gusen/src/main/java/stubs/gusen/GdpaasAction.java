// Stand-in for the gusen application (see GusenMain): the calls the center makes to it through the client's
// command/file/wget.htm (upgrade, routes, caches, offline, active threads) and gusen/createAdminUser.htm.
// Each answers the text "success" or the reason it failed. Not gusen code.
package stubs.gusen;

import com.lorrilio.framework.boot.core.runtime.RunTime;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.webs.utils.bean.BaseResult;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tomcat.util.threads.ThreadPoolExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GdpaasAction {

	private static final Logger log = LoggerFactory.getLogger(GdpaasAction.class);

	@Autowired
	private GrsServerConfig sys;
	@Autowired
	private ServletWebServerApplicationContext context;

	/** Reloads from the install directory: route and upgrade files left there are run. */
	@RequestMapping("/gdpaas/run/upgrade/refreshCache.htm")
	public String refreshCache() {
		return run(sys::runPendingFiles);
	}

	/** Takes the systems of this service out of the registry. */
	@RequestMapping("/gdpaas/run/upgrade/offline.htm")
	public String offline() {
		return run(() -> {
			log.info("offline: systems {} leave the registry", sys.registered);
			sys.registered.clear();
		});
	}

	/** Tomcat's worker threads busy now, this request included. */
	@RequestMapping("/gdpaas/run/upgrade/getActiveThreadCount.htm")
	public String getActiveThreadCount() {
		Object executor = ((TomcatWebServer) context.getWebServer()).getTomcat().getConnector().getProtocolHandler().getExecutor();
		return String.valueOf(executor instanceof ThreadPoolExecutor ? ((ThreadPoolExecutor) executor).getActiveCount() : 0);
	}

	@RequestMapping("/gdpaas/run/upgrade/parsePartUpgradeFile.htm")
	public String runPartUpgrade(@RequestParam String dir) {
		return run(() -> sys.applyPartPack(dir, "run", null));
	}

	/** full-upgrade.<dir>: the upgrade files of a full pack. */
	@RequestMapping("/gdpaas/run/upgrade/parseFullUpgradeFile.htm")
	public String runFullUpgrade(@RequestParam String dir) {
		return run(() -> sys.runUpgradeFiles(sys.checkDir("full-upgrade." + dir)));
	}

	/** routeconfig.<dir>: the route config of a system of the group. */
	@RequestMapping("/gdpaas/basic/upgrade/importRouteConfig.htm")
	public String importRouteConfig(@RequestParam String dir) {
		return run(() -> sys.importRoutes(sys.checkDir("routeconfig." + dir)));
	}

	/** The static files of systemId were updated at pageTime. */
	@RequestMapping("/gdpaas/basic/upgrade/refreshCache.htm")
	public String basicRefreshCache(@RequestParam String systemId, @RequestParam String pageTime) {
		return run(() -> sys.pageTimes.put(systemId, pageTime));
	}

	/** A part pack of this system, or of systemId of the group when given. */
	@RequestMapping("/gdpaas/basic/upgrade/parsePartUpgradeFile.htm")
	public String basicPartUpgrade(@RequestParam String dir, @RequestParam(required = false) String systemId) {
		return run(() -> sys.applyPartPack(dir, "basic", systemId));
	}

	/** full-upgrade.<dir>: routeconfig and upgrade of a full pack of this system. */
	@RequestMapping("/gdpaas/basic/upgrade/parseSelfFullUpgradeFile.htm")
	public String basicFullUpgrade(@RequestParam String dir) {
		return run(() -> {
			File d = sys.checkDir("full-upgrade." + dir);
			File routes = new File(d, "routeconfig");
			if (routes.isDirectory()) {
				sys.importRoutes(routes);
			}
			sys.runUpgradeFiles(new File(d, "upgrade"));
		});
	}

	/** An admin user of this system; answers {code, message, data: the user}. */
	@RequestMapping("/develop/saas/createAdminUser.htm")
	public String createAdminUser(String userId, String userName, String mobile, String systemId) {
		try {
			StringUtil.checkInput(userId, "请传值用户编码");
			if (!StringUtil.equals(systemId, RunTime.getSystemId())) {
				BaseException.throwException("系统[{}]不是当前系统[{}]", systemId, RunTime.getSystemId());
			}
			Map<String, String> user = new LinkedHashMap<>();
			user.put("userId", userId);
			user.put("userName", userName);
			user.put("mobile", mobile);
			if (null != sys.users.putIfAbsent(userId, user)) {
				BaseException.throwException("用户[{}]已存在", userId);
			}
			return StringUtil.toJson(new BaseResult<>(0, "success", user));
		} catch (BaseException e) {
			return StringUtil.toJson(new BaseResult<>(-1, e.getMessage(), null));
		}
	}

	private static String run(Runnable r) {
		try {
			r.run();
			return "success";
		} catch (BaseException e) {
			return e.getMessage();
		}
	}
}
