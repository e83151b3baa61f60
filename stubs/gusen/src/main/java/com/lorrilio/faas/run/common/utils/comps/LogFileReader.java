// Stand-in for the gusen application's log reader (host class of 005_debug; see stubs.gusen.GusenMain):
// the last lines of its log, <install>/logs/<jar>.log, where service.sh writes it. Not gusen code.
package com.lorrilio.faas.run.common.utils.comps;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.boot.system.ApplicationHome;
import org.springframework.stereotype.Component;

@Component
public class LogFileReader {

	public List<String> readLogFile(int lines) {
		File jar = new ApplicationHome().getSource();
		File log = new File(System.getProperty("user.dir"), "logs/" + (null == jar ? "" : jar.getName()) + ".log");
		try {
			List<String> all = FileUtil.readLines(log, StandardCharsets.UTF_8);
			return all.subList(Math.max(0, all.size() - lines), all.size());
		} catch (IOException e) {
			BaseException.throwException("读取日志文件[{}]失败", log.getName());
			return null;
		}
	}
}
