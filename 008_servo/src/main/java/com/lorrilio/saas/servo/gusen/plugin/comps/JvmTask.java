/*
 * Every 20 seconds, while Utils.isRun() allows, takes a snapshot of this JVM and passes it as a
 * JvmInfoBean to Utils.sendJvmInfo. The snapshot holds the working directory, the time, the heap
 * figures, the processor count and the Java home and version. Failures are logged and not
 * rethrown.
 */
package com.lorrilio.saas.servo.gusen.plugin.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.saas.servo.api.bean.gusen.plugin.JvmInfoBean;
import com.lorrilio.saas.servo.gusen.plugin.common.Utils;

import java.util.Date;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("com.lorrilio.saas.servo.gusen.plugin.comps.JvmTask")
public class JvmTask extends BaseBusiness {
	private static boolean isRun = false;
	@Scheduled(cron = "*/20 * * * * ?")
	private void run() {
		// The static flag skips a tick while an earlier push is still marked as running.
		if (!isRun && Utils.isRun()) {
			isRun = true;
			try {
				this.doTask();
			} catch (Exception e) {
				this.log.error("推送servo客户端jvm信息失败：" + e.getMessage(), e);
			}
			
			// The flag is cleared after the catch, so a failed push does not block later ticks.
			isRun = false;
		}
	}
	
	private void doTask() {
		JvmInfoBean jvm = new JvmInfoBean();
		// the app is its install directory: the center's appId is ip@path
		jvm.setPath(System.getProperty("user.dir"));
		jvm.setAppTime(new Date());
		jvm.setMemoryTotal(Runtime.getRuntime().totalMemory());
		jvm.setMemoryFree(Runtime.getRuntime().freeMemory());
		jvm.setProcessors(Runtime.getRuntime().availableProcessors());
		jvm.setJavaHome(System.getProperty("java.home"));
		jvm.setJavaVersion(System.getProperty("java.version"));
		
		Utils.sendJvmInfo(jvm);
	}
}
