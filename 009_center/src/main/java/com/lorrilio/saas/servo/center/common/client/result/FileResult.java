/*
 * Reply body of a host file listing; files is read through getFiles and has no setter.
 */
package com.lorrilio.saas.servo.center.common.client.result;

import com.lorrilio.saas.servo.api.bean.server.FileBean;

import java.util.List;

public class FileResult {
	private List<FileBean> files;

	public List<FileBean> getFiles() {
		return files;
	}
}
