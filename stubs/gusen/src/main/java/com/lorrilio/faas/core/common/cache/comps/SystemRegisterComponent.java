// Stand-in for the gusen application's registry component (host class of 005_debug; see
// stubs.gusen.GusenMain): puts a system of this service into the registry the stand-in keeps. Not gusen code.
package com.lorrilio.faas.core.common.cache.comps;

import stubs.gusen.GrsServerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemRegisterComponent {

	private static final Logger log = LoggerFactory.getLogger(SystemRegisterComponent.class);

	@Autowired
	private GrsServerConfig config;

	public void register(String systemId) {
		config.registered.add(systemId);
		log.info("system [{}] registered", systemId);
	}
}
