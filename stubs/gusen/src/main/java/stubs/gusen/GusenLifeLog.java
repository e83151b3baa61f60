// Stand-in for the gusen application (see GusenMain): the start and stop lines the center waits for in
// logs/<jar>.log (GuthonSystemStartComps). Not gusen code.
package stubs.gusen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

/** Registered in META-INF/spring.factories, so it also sees a start that fails before the context is up. */
public class GusenLifeLog implements ApplicationListener<ApplicationEvent> {

	private static final Logger log = LoggerFactory.getLogger(GusenLifeLog.class);

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ApplicationReadyEvent) {
			// route and upgrade files left by an install or upgrade are run at start
			((ApplicationReadyEvent) event).getApplicationContext().getBean(GrsServerConfig.class).runPendingFiles();
			log.info("GUSEN-STARTED");
		} else if (event instanceof ApplicationFailedEvent || event instanceof ContextClosedEvent) {
			log.info("GUSEN-STOP");
		}
	}
}
