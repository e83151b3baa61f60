// Stand-in for the gusen application, the host program the center installs on clients (not in this project):
// a runnable Spring Boot jar started by the client's service.sh in its install directory, with the jars of
// libs/ on its class path (PropertiesLauncher, loader.path=libs) and libs/application-*.properties as its
// settings. It hosts 005_debug and the 008 plugin. Not gusen code.
package stubs.gusen;

import com.lorrilio.framework.boot.webs.application.BaseWebApplication;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;

/** Scans com.lorrilio (BaseWebApplication) and this package; loads the spring files the client puts in libs/spring. */
@ComponentScan("stubs.gusen")
@ImportResource("file:libs/spring/*.xml")
public class GusenMain extends BaseWebApplication {

	public static void main(String[] args) {
		run(GusenMain.class, args);
	}
}
