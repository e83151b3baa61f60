/*
 * Exercises the project admin endpoints and GuthonProjectService: creating a project, changing its
 * group, adding and removing members, removal blocked by a runtime environment, and per-user
 * rights once RegistUtil's sysType is above 0. The HTTP saving calls answer with the
 * not-registered message, so projects and members are written through the service instead, via
 * newProject and saveProjectUsers. They are then read back over HTTP with listed and members. The
 * rights test changes the static sysType field by reflection and puts 0 back in a finally block,
 * so later tests still run with sysType 0.
 */
package com.lorrilio.saas.servo.center.admin.guthon.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.projects.service.GuthonProjectService;
import com.lorrilio.saas.servo.center.admin.index.regist.RegistUtil;
import com.lorrilio.saas.servo.center.admin.login.service.LoginService;
import com.lorrilio.saas.servo.center.apps.common.comps.BillNoComps;
import com.lorrilio.saas.servo.center.domain.model.guthon.form.GuProjectVo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

class GuthonProjectActionTest extends CenterTestBase {

	private static final String P = "/servo/admin/guthon/project/";
	/**
	 * Compared with the "message" field of responses from endpoints that refuse to save while the
	 * system is unregistered.
	 */
	static final String NOT_REGISTERED = "当前系统还未注册（或者注册已过期）不可继续操作";

	@Autowired
	private GuthonProjectService projectService;
	@Autowired
	private BillNoComps billNoComps;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private LoginService loginService;

	/** Creates a project the way saveProject.htm does after RegistUtil.checkNormal(). */
	static String newProject(GuthonProjectService service, BillNoComps billNo, String userId, String name) {
		// The id is taken from BillNoComps before saving and left on the form, so the caller gets
		// it back afterwards; the test expects it to be "P" followed by eight digits.
		GuProjectVo form = new GuProjectVo();
		form.setProjectId(billNo.getProjectId());
		form.setIsNew(1);
		form.setAddUserId(userId);
		form.setProjectName(name);
		// "g1" is the group that managesProjectsAndMembers reads back before it changes the group
		// to "g2".
		form.setGroupName("g1");
		service.saveProject(userId, form);
		return form.getProjectId();
	}

	private Map<?, ?> listed(String projectId) throws Exception {
		// Loads the whole project list and picks the entry by projectId; it returns null when the
		// project is absent, which the check after removal depends on.
		List<?> list = (List<?>) dataOf(json(get(P + "list.htm"))).get("list");
		return (Map<?, ?>) list.stream().filter(p -> projectId.equals(((Map<?, ?>) p).get("projectId"))).findFirst().orElse(null);
	}

	private List<Object> members(String projectId) throws Exception {
		List<?> list = (List<?>) dataOf(json(get(P + "getProjectUsers.htm", "projectId", projectId))).get("list");
		// Keeps the response order, because the assertions compare exact lists of user ids.
		return list.stream().map(u -> ((Map<?, ?>) u).get("userId")).collect(Collectors.toList());
	}

	/** Projects and members; the saving calls answer "not registered" and run from behind the check. */
	@Test
	void managesProjectsAndMembers() throws Exception {
		loginAdmin();
		// get() throws if no user has the ADMIN login id, so the test then fails here rather than
		// later.
		String adminId = loginService.getUsers().stream().filter(u -> ADMIN.equals(u.getLoginId())).findFirst().get().getUserId();
		assertEquals(NOT_REGISTERED, json(post(P + "saveProject.htm", "projectName", "X")).get("message"));
		assertEquals(NOT_REGISTERED, json(post(P + "saveProjectUsers.htm", "projectId", "DEFAULT", "userIds", adminId, "authType", "10")).get("message"));

		// Written through the service because saveProject.htm was just refused.
		String pid = newProject(projectService, billNoComps, adminId, "Test project");
		assertTrue(pid.matches("P\\d{8}"), pid);
		assertEquals("g1", listed(pid).get("groupName"));
		assertEquals(0, codeOf(json(post(P + "updateProjectGroup.htm", "projectId", pid, "groupName", "g2"))));
		assertEquals("g2", listed(pid).get("groupName"));

		String u1 = addUser("proj-m1", ADMIN_PASS, 10), u2 = addUser("proj-m2", ADMIN_PASS, 10);
		projectService.saveProjectUsers(adminId, pid, u1 + "," + u2, 10);
		// The creator is already a member, and the two users added later come first in reverse
		// order of addition: u2, u1, then adminId.
		assertEquals(List.of(u2, u1, adminId), members(pid));
		// A user removing himself one at a time is refused with a message.
		assertEquals("自己不能删除自己", json(post(P + "removeProjectUser.htm", "projectId", pid, "userId", adminId)).get("message"));
		assertEquals(0, codeOf(json(post(P + "removeProjectUser.htm", "projectId", pid, "userId", u1))));
		// The batch call succeeds even though it includes the caller's own id, and afterwards only
		// adminId is left, so the batch skips the caller.
		assertEquals(0, codeOf(json(post(P + "batchRemoveProjectUser.htm", "projectId", pid, "userIds", adminId + "," + u2))));
		assertEquals(List.of(adminId), members(pid));

		// A GU_PROJECT_ENV row is inserted directly to trip the removal guard, and deleted again
		// before the second try.
		jdbc.update("insert into GU_PROJECT_ENV(ENV_ID,ENV_NAME,PROJECT_ID) values(?,?,?)", "E-TEST", "dev", pid);
		assertEquals("当前项目下还有运行环境，不允许删除", json(post(P + "removeProject.htm", "projectId", pid)).get("message"));
		jdbc.update("delete from GU_PROJECT_ENV where ENV_ID=?", "E-TEST");
		assertEquals(0, codeOf(json(post(P + "removeProject.htm", "projectId", pid))));
		assertEquals(null, listed(pid));
		// Removing the project also clears its GU_PROJECT_AUTH rows.
		assertEquals(0, jdbc.queryForObject("select count(*) from GU_PROJECT_AUTH where PROJECT_ID=?", Integer.class, pid));
	}

	/** With a system type above 0 each user sees and manages only the projects granted to him. */
	@Test
	void projectRightsPerUserWhenSysTypeIsSet() throws Exception {
		loginAdmin();
		String owner = addUser("proj-own", ADMIN_PASS, 10), member = addUser("proj-mem", ADMIN_PASS, 10);
		String pid = newProject(projectService, billNoComps, owner, "Rights project");
		// Static field on RegistUtil; every path out of the try block resets it to 0.
		ReflectionTestUtils.setField(RegistUtil.class, "sysType", 1);
		try {
			// The owner grants the member authType 10; the member then fails to add a user with
			// type 30.
			projectService.saveProjectUsers(owner, pid, member, 10);
			assertEquals("您没有权限添加项目用户",
					assertThrows(BaseException.class, () -> projectService.saveProjectUsers(member, pid, owner, 30)).getMessage());
			// The member sees exactly the one project he was granted.
			assertEquals(List.of(pid), projectService.findPage(member).stream().map(p -> p.getProjectId()).collect(Collectors.toList()));
			// A user with no grants gets an empty page.
			assertTrue(projectService.findPage(addUser("proj-none", ADMIN_PASS, 10)).isEmpty());
		} finally {
			ReflectionTestUtils.setField(RegistUtil.class, "sysType", 0);
		}
	}
}
