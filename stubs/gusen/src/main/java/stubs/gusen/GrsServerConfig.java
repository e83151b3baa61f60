// Stand-in for the gusen application (see GusenMain): its server settings and what the center sends it
// through the client: route configs (routeconfig/systemId + files) are imported and upgrade files are run,
// both by moving them under <install>/data/, and part upgrade packs are applied over the install
// directory. Not gusen code.
package stubs.gusen;

import com.lorrilio.framework.boot.core.runtime.RunTime;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class GrsServerConfig {

	private static final Logger log = LoggerFactory.getLogger(GrsServerConfig.class);

	/** The install directory: service.sh starts the jar there. */
	final File root = new File(System.getProperty("user.dir"));
	/** Admin users by userId, the page time per system set by basic refreshCache, the systems in the registry. */
	final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
	final Map<String, String> pageTimes = new ConcurrentHashMap<>();
	public final Set<String> registered = ConcurrentHashMap.newKeySet();

	public GrsServerConfig(Environment env) {
		log.info("server port [{}], servlet path [{}], namespace [{}], install [{}]", env.getProperty("server.port"),
				env.getProperty("server.servlet.context-path", "/"), env.getProperty("golden.websocket.service.namespace"), root);
	}

	/** routeconfig/ and upgrade/ left by an install or upgrade: this system's routes (its system id) and upgrade files. */
	void runPendingFiles() {
		File routes = new File(root, "routeconfig");
		if (new File(routes, "systemId").isFile()) {
			String systemId = importRoutes(routes);
			if (StringUtil.isNull(RunTime.getSystemId())) {
				RunTime.setSystemId(systemId);
				registered.add(systemId);
			}
		}
		runUpgradeFiles(new File(root, "upgrade"));
	}

	/** Imports a route config folder (systemId + route files) into data/routeconfig/<systemId>; answers the system id. */
	String importRoutes(File dir) {
		File sid = new File(dir, "systemId");
		if (!sid.isFile()) {
			BaseException.throwException("路由目录[{}]中没有systemId文件", dir.getName());
		}
		String systemId = read(sid).trim();
		moveAll(dir, new File(root, "data/routeconfig/" + systemId));
		log.info("imported route config of system [{}]", systemId);
		return systemId;
	}

	/** Runs the upgrade files of a folder: moves them to data/upgrade; answers how many there were. */
	int runUpgradeFiles(File dir) {
		int n = moveAll(dir, new File(root, "data/upgrade"));
		if (n > 0) {
			log.info("ran [{}] upgrade files from [{}]", n, dir.getName());
		}
		return n;
	}

	/**
	 * Applies partupgrade.<dir>/upgrade.zip: its info.json must name systemId (this system when null); the
	 * folder part/ of the pack goes over the install directory, part/upgrade is run; the folder is removed.
	 */
	void applyPartPack(String dir, String part, String systemId) {
		File pdir = checkDir("partupgrade." + dir);
		try {
			File src = new File(pdir, "source");
			if (!Zip.unzip(new File(pdir, "upgrade.zip").getPath(), src.getPath())) {
				BaseException.throwException("升级包[{}]解压失败", dir);
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> info = StringUtil.fromJson(read(new File(src, "info.json")), Map.class);
			String expected = null == systemId ? RunTime.getSystemId() : systemId;
			if (null == info || !StringUtil.equals(expected, (String) info.get("systemId"))) {
				BaseException.throwException("升级包的系统[{}]不是[{}]", null == info ? null : info.get("systemId"), expected);
			}
			File files = new File(src, part);
			runUpgradeFiles(new File(files, "upgrade"));
			if (files.isDirectory()) {
				FileUtil.copyDirectory(files, root);
			}
			log.info("applied part pack [{}] of system [{}]", info.get("partId"), expected);
		} catch (IOException e) {
			BaseException.throwException("升级失败：{}", e.getMessage());
		} finally {
			FileUtil.deleteDir(pdir);
		}
	}

	/** A folder <name> of the install directory the center put there; missing is an error. */
	File checkDir(String name) {
		File f = new File(root, name);
		if (name.contains("/") || name.contains("\\") || !f.isDirectory()) {
			BaseException.throwException("目录[{}]不存在", name);
		}
		return f;
	}

	private static int moveAll(File dir, File target) {
		File[] files = dir.listFiles();
		if (null == files) {
			return 0;
		}
		target.mkdirs();
		try {
			for (File f : files) {
				File t = new File(target, f.getName());
				FileUtil.deleteDir(t);
				Files.move(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			BaseException.throwException("移动文件失败：{}", e.getMessage());
		}
		return files.length;
	}

	private static String read(File f) {
		try {
			return FileUtil.readFileToString(f, StandardCharsets.UTF_8);
		} catch (IOException e) {
			BaseException.throwException("读取文件[{}]失败", f.getName());
			return null;
		}
	}
}
