/*
 * Groups systems in one project environment, with a client process started for the class. The HTTP
 * actions stop at the registration check, so a parsed install pack is added through the group
 * service, which creates a group holding one basic system. A second instance is made by unzipping
 * the stored pack, changing its port and adding it from that folder on the client. The folder is
 * read once through parseRemotePack.htm and once through the action's private parseInstallPath.
 * The test then checks both instance ports, the master-system rule for micro services, a group
 * config update, and that a system cannot be removed while it still has instances.
 */
package com.lorrilio.saas.servo.center.admin.guthon.groups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;
import com.lorrilio.saas.servo.center.ClientProcess;
import com.lorrilio.saas.servo.center.GusenPack;
import com.lorrilio.saas.servo.center.SystemsTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.groups.action.GuthonGroupAction;
import com.lorrilio.saas.servo.center.domain.model.guthon.GuUpgradePackFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class GuthonGroupActionTest extends SystemsTestBase {

	private static final String G = "/servo/admin/guthon/project/groups/", PROJECT = "P-G1G", SYS = "SYS-G1G";

	@Autowired
	private GuthonGroupAction action;

	private ClientProcess client;

	@BeforeAll
	void start() throws Exception {
		client = startClient();
	}

	@AfterAll
	void stop() throws Exception {
		client.close();
	}

	/** A group and its system from an install pack, a second instance from an install on the client. */
	@Test
	void groupsSystemsFromPackAndRemoteInstall() throws Exception {
		String envId = addProject(PROJECT);
		// An install pack for SYS with task id T1 and web port 18611.
		GuUpgradePackFile pack = parsePack(PROJECT, GusenPack.install(SYS, "T1", 18611, "202405011200"));
		String pkid = pack.getPkid().toString(), userId = admin().getUserId();

		assertEquals(NOT_REGISTERED, json(post(G + "addServiceToGroup.htm", "envId", envId, "packId", pkid, "ip", IP, "path", "/opt/g1/a"))
				.get("message"));
		// The install folder must start with '/'.
		assertEquals("安装目录错误：必须以根斜杠‘/’开头",
				assertThrows(BaseException.class, () -> groupService.addServiceToGroup(userId, envId, pkid, IP, "opt/g1")).getMessage());
		// The first add returns status 1. A second add of the same pack to the same server is
		// refused on port 18611, even with a different folder.
		assertEquals(1, groupService.addServiceToGroup(userId, envId, pkid, IP, "/opt/g1/a").getStatus());
		assertEquals("服务器[127.0.0.1]已有端口[18611]的服务",
				assertThrows(BaseException.class, () -> groupService.addServiceToGroup(userId, envId, pkid, IP, "/opt/g1/b")).getMessage());

		Map<?, ?> group = (Map<?, ?>) ((List<?>) dataOf(json(get(G + "loadProjectGroups.htm", "projectId", PROJECT, "envId", envId)))
				.get("list")).get(0);
		Map<?, ?> system = (Map<?, ?>) ((List<?>) group.get("systems")).get(0);
		// The group is named after the system id, and the system's name, namespace and isBasic
		// come from the pack's content.
		assertEquals(List.of(SYS, SYS, "System " + SYS, "ns-" + SYS, 1), List.of(group.get("groupName"), system.get("systemId"),
				system.get("systemName"), system.get("namespace"), ((Number) system.get("isBasic")).intValue()));
		String groupId = (String) group.get("groupId"), sysGroupId = (String) system.get("sysGroupId");

		// an install of the same system on port 18612, as unpacked on the client
		File dir = Files.createTempDirectory("g1-remote").toFile();
		// The stored pack sits under RUN_DIR/files plus its save path.
		Zip.unzip(new File(RUN_DIR, "files" + pack.getSavePath()).getPath(), dir.getPath());
		File conf = new File(dir, "libs/application-conf.properties");
		// Replacing 18611 with 18612 in application-conf.properties makes the unpacked copy a
		// second instance on a free port.
		Files.writeString(conf.toPath(), Files.readString(conf.toPath()).replace("18611", "18612"));
		Map<?, ?> parsed = (Map<?, ?>) dataOf(json(post(G + "parseRemotePack.htm", "ip", IP, "path", dir.getPath()))).get("bean");
		assertEquals(List.of(SYS, 18612, GusenPack.JAR, "202405011200", GusenPack.MAIN_VERSION, 1), List.of(parsed.get("systemId"),
				((Number) parsed.get("webPort")).intValue(), parsed.get("mainRunJarPackFile"), parsed.get("dateVersion"),
				parsed.get("mainVersion"), ((Number) parsed.get("isBasic")).intValue()));
		// The bean returned over HTTP carries no dbPass, while parseInstallPath below does return
		// it.
		assertNull(parsed.get("dbPass"));
		assertEquals(NOT_REGISTERED, json(post(G + "addRemoteServiceToGroup.htm", "envId", envId, "ip", IP, "path", dir.getPath(),
				"systemName", "Remote")).get("message"));
		GuUpgradePackFile remote = ReflectionTestUtils.invokeMethod(action, "parseInstallPath", IP, dir.getPath());
		assertEquals("secret", remote.getDbPass());
		// Adding into the existing system returns status 2, where the first add returned 1.
		assertEquals(2, groupService.addRemoteServiceToGroup(userId, envId, remote, IP, dir.getPath()).getStatus());
		FileUtil.deleteDir(dir);
		List<?> insts = (List<?>) dataOf(json(get("/servo/admin/guthon/project/system/install/getInstance.htm", "sysGroupId", sysGroupId)))
				.get("list");
		// Both instances are listed under the one sysGroupId.
		assertEquals(List.of(18611, 18612), insts.stream().map(i -> ((Number) ((Map<?, ?>) i).get("port")).intValue()).sorted()
				.collect(Collectors.toList()));

		// a micro service needs the group of its master system
		remote.setIsBasic(0);
		// isBasic=0 with a master id that has no group is refused before anything is added.
		remote.setMasterSystemId("SYS-NONE");
		assertEquals("未找到主数据服务[SYS-NONE]，请先添加主数据服务后再添加微服务",
				assertThrows(BaseException.class, () -> groupService.addRemoteServiceToGroup(userId, envId, remote, IP, "/opt/g1/c")).getMessage());

		// The redisPort field is written to the REDIS_PORT column of the group row.
		assertEquals(0, codeOf(json(post(G + "updateGroupConfigField.htm", "groupId", groupId, "fieldId", "redisPort", "value", "6380"))));
		assertEquals(6380, jdbc.queryForObject("select REDIS_PORT from GU_SYSTEM_GROUP where GROUP_ID=?", Integer.class, groupId));
		assertEquals("当前系统下还有部署实例，请先删除部署实例", json(post(G + "removeSystemInfo.htm", "sysGroupId", sysGroupId)).get("message"));
		// Instances are deleted with SQL, since removing the system is refused while they exist.
		jdbc.update("delete from GU_SYSTEM_INSTALL where SYS_GROUP_ID=?", sysGroupId);
		Map<String, Object> removed = json(post(G + "removeSystemInfo.htm", "sysGroupId", sysGroupId));
		assertEquals(0, codeOf(removed), removed.toString());
		// Removing the group's only system also removes the group row.
		assertEquals(0, jdbc.queryForObject("select count(*) from GU_SYSTEM_GROUP where GROUP_ID=?", Integer.class, groupId));
	}
}
