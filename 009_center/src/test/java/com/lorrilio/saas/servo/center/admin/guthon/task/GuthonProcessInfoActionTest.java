/*
 * Covers GuthonProcessInfo's in-memory task steps as getTask.htm reports them, and the two sweeps:
 * GuthonProcessInfo's private run method and PackManager.run. Expiry is forced by putting a date
 * of 0 into the private clears map through reflection. Pack deletion is driven by a map stored in
 * the session cache under PACK_DELS, which PackManager empties in place.
 */
package com.lorrilio.saas.servo.center.admin.guthon.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.saas.servo.center.CenterTestBase;
import com.lorrilio.saas.servo.center.admin.guthon.task.comps.GuthonProcessInfo;
import com.lorrilio.saas.servo.center.apis.saas.runpack.comps.PackManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class GuthonProcessInfoActionTest extends CenterTestBase {

	@Autowired
	private GuthonProcessInfo tasks;
	@Autowired
	private PackManager packManager;

	/** The steps of a task as the UI polls them. */
	@Test
	void pollsTaskProgress() throws Exception {
		loginAdmin();
		String taskId = tasks.createTask();
		// Each "{}" is filled with the next argument, giving "copy a.zip to /opt".
		tasks.putTask(taskId, "copy {} to {}", "a.zip", "/opt");
		tasks.putTask(taskId, "start");
		// errorTask marks the latest step: it gets status 0 and the error text, while the earlier
		// step has index 1 and status 2.
		tasks.errorTask(taskId, "no client");
		List<?> list = (List<?>) dataOf(json(get("/servo/admin/guthon/project/process/getTask.htm", "taskId", taskId))).get("list");
		Map<?, ?> first = (Map<?, ?>) list.get(0), last = (Map<?, ?>) list.get(1);
		assertEquals(List.of("copy a.zip to /opt", 1, 2), List.of(first.get("msg"), ((Number) first.get("index")).intValue(),
				((Number) first.get("status")).intValue()));
		assertEquals(List.of("start", 0, "no client"), List.of(last.get("msg"), ((Number) last.get("status")).intValue(), last.get("errMsg")));
		// An unknown task id gives an empty list rather than an error.
		assertEquals(List.of(), dataOf(json(get("/servo/admin/guthon/project/process/getTask.htm", "taskId", "none"))).get("list"));
	}

	/** The sweeps drop expired tasks and delete the queued pack files whose time has come. */
	@Test
	@SuppressWarnings("unchecked")
	void sweepsExpiredTasksAndPacks() throws Exception {
		String old = tasks.createTask(), kept = tasks.createTask();
		((Map<String, Date>) ReflectionTestUtils.getField(tasks, "clears")).put(old, new Date(0));
		ReflectionTestUtils.invokeMethod(tasks, "run");
		assertNull(tasks.getTasks(old));
		assertNotNull(tasks.getTasks(kept));

		File due = File.createTempFile("test-pack", ".jar", RUN_DIR), later = File.createTempFile("test-pack", ".jar", RUN_DIR);
		// A mutable map, because run removes due entries from this same map; 0 is due at once,
		// while Long.MAX_VALUE is never reached.
		Map<String, Long> dels = new HashMap<>(Map.of(due.getPath(), 0L, later.getPath(), Long.MAX_VALUE));
		sessionCacheTools.putLocal("PACK_DELS", dels, 0);
		packManager.run();
		assertFalse(due.exists());
		assertTrue(later.exists());
		assertEquals(Set.of(later.getPath()), dels.keySet());
	}
}
