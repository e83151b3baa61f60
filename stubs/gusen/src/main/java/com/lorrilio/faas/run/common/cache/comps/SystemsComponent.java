// Stand-in for the gusen application's system list (host class of 005_debug; see stubs.gusen.GusenMain):
// the systems this service runs. Not gusen code.
package com.lorrilio.faas.run.common.cache.comps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SystemsComponent {

	private static final Logger log = LoggerFactory.getLogger(SystemsComponent.class);

	private final List<String> systems = new CopyOnWriteArrayList<>();

	/** The service now runs systemId alone. */
	public void initSystemList(String systemId) {
		systems.clear();
		systems.add(systemId);
		log.info("systems {}", systems);
	}
}
