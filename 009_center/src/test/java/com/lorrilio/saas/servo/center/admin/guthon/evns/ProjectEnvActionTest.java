/*
 * Manages environments of one project through list.htm, move.htm and removeEnvInfo.htm.
 * saveEnvInfo.htm stops at the registration check, so environments are added and renamed through
 * ProjectEnvService instead. newEnv builds the same form, with a fresh id from BillNoComps. After
 * each move.htm call, the order shown by list.htm is checked: L swaps an environment with its left
 * neighbour and R with its right. Names are unique within a project on add and on rename, and an
 * environment that a system group still points to cannot be removed.
 */
package com.lorrilio.saas.servo.center.admin.guthon.evns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.evns.service.ProjectEnvService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectEnvVo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class ProjectEnvActionTest extends CenterTestBase {

	private static final String E = "/servo/admin/guthon/project/envs/";

	@Autowired
	private ProjectEnvService envService;
	@Autowired
	private BillNoComps billNoComps;
	@Autowired
	private JdbcTemplate jdbc;

	/** Adds an environment the way saveEnvInfo.htm does after RegistUtil.checkNormal(). */
	private String newEnv(String projectId, String name) {
		GuProjectEnvVo form = new GuProjectEnvVo();
		// isNew=1 makes the service add a row; the rename further down leaves it unset and changes
		// the existing row for that envId.
		form.setIsNew(1);
		form.setEnvId(billNoComps.getEvnId());
		form.setProjectId(projectId);
		form.setEnvName(name);
		return envService.saveEnvInfo("U0001", form).getEnvId();
	}

	private List<Object> names(String projectId) throws Exception {
		// Keeps the order of list.htm, so assertions on the returned names also test the display
		// order.
		List<?> list = (List<?>) dataOf(json(get(E + "list.htm", "projectId", projectId))).get("list");
		return list.stream().map(e -> ((java.util.Map<?, ?>) e).get("envName")).collect(Collectors.toList());
	}

	/** Add, rename, order, remove environments; saveEnvInfo.htm answers "not registered". */
	@Test
	void managesEnvironments() throws Exception {
		loginAdmin();
		assertEquals("当前系统还未注册（或者注册已过期）不可继续操作",
				json(post(E + "saveEnvInfo.htm", "projectId", "P-TEST", "envName", "dev")).get("message"));
		// The project row is inserted directly before any environment is added to it.
		jdbc.update("insert into GU_PROJECT(PROJECT_ID,PROJECT_NAME) values(?,?)", "P-TEST", "envs");
		String dev = newEnv("P-TEST", "dev");
		newEnv("P-TEST", "test");
		String prod = newEnv("P-TEST", "prod");
		// A second environment named dev in the same project is refused with the service's
		// message.
		assertEquals("当前项目下已经存在名为[dev]的环境", assertThrows(BaseException.class, () -> newEnv("P-TEST", "dev")).getMessage());
		assertEquals(List.of("dev", "test", "prod"), names("P-TEST"));

		// prod moves from third to second place; the next L moves it to the front.
		assertEquals(0, codeOf(json(post(E + "move.htm", "envId", prod, "type", "L"))));
		assertEquals(List.of("dev", "prod", "test"), names("P-TEST"));
		assertEquals(0, codeOf(json(post(E + "move.htm", "envId", prod, "type", "L"))));
		assertEquals(List.of("prod", "dev", "test"), names("P-TEST"));
		assertEquals(0, codeOf(json(post(E + "move.htm", "envId", dev, "type", "R"))));
		assertEquals(List.of("prod", "test", "dev"), names("P-TEST"));
		// A direction other than L or R is refused with a message.
		assertEquals("请传值移动方向", json(post(E + "move.htm", "envId", dev, "type", "X")).get("message"));

		GuProjectEnvVo form = new GuProjectEnvVo();
		form.setEnvId(dev);
		form.setProjectId("P-TEST");
		form.setEnvName("test");
		// Renaming dev to the existing name test is refused by the same uniqueness rule as adding.
		assertEquals("当前项目下已经存在名为[test]的环境", assertThrows(BaseException.class, () -> envService.saveEnvInfo("U0001", form)).getMessage());
		form.setEnvName("qa");
		envService.saveEnvInfo("U0001", form);

		// A group row pointing at prod blocks its removal until that row is deleted.
		jdbc.update("insert into GU_SYSTEM_GROUP(GROUP_ID,ENV_ID,PROJECT_ID) values(?,?,?)", "G-TEST-ENV", prod, "P-TEST");
		assertEquals("当前分组下还存在系统，请先删除系统", json(post(E + "removeEnvInfo.htm", "envId", prod)).get("message"));
		jdbc.update("delete from GU_SYSTEM_GROUP where GROUP_ID=?", "G-TEST-ENV");
		assertEquals(0, codeOf(json(post(E + "removeEnvInfo.htm", "envId", prod))));
		// dev was renamed to qa and prod is gone, so test and qa remain in that order.
		assertEquals(List.of("test", "qa"), names("P-TEST"));
	}
}
