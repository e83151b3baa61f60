/*
 * Installs container packages and application packages onto a managed host. parseContainerConfig
 * reads the package's descriptor before installation. installContainer and installContainerService
 * then push the zip to the host and unzip it into the target directory, fix permissions and
 * ownership on Linux, and record status 9 on success or 1 with the error text on failure. Both
 * install methods catch every exception, so callers learn the outcome only through the stored
 * status.
 */
package com.lorrilio.saas.servo.center.admin.client.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.saas.servo.center.admin.client.beans.container.ContainerConfig;
import com.lorrilio.saas.servo.center.admin.guthon.system.GuthonInstallTools;
import com.lorrilio.saas.servo.center.apis.client.service.ClientContainerService;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.api.FileCmdApi;
import com.lorrilio.saas.servo.center.common.client.api.OsCmdApi;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientService;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 容器安装。容器包(zip)根目录下的 container.json 描述容器，键同 ContainerConfig，路径相对安装目录，如
 * {"containerName":"tomcat9","port":8080,"shutdownPort":8005,"version":"9.0","appBase":"webapps",
 * "startShell":"bin/startup.sh","shutdownShell":"bin/shutdown.sh","logPath":"logs/catalina.out"}
 */
@Component
public class ClientContainerComp extends BaseBusiness {

	private static final String CONFIG_FILE = "container.json";

	@Autowired
	private ClientContainerService containerService;

	/**
	 * A missing container.json and JSON that maps to null both end in the same exception, so a
	 * returned config is never null.
	 */
	public ContainerConfig parseContainerConfig(Integer containerType, String zipPath, SvClient client) {
		byte[] buffer = FileUtil.loadJarFileData(zipPath, CONFIG_FILE);
		// A null buffer short-circuits before decoding, so decoding runs only on bytes actually
		// found.
		ContainerConfig config = null == buffer ? null
				: StringUtil.fromJson(new String(buffer, StandardCharsets.UTF_8), ContainerConfig.class);
		if (null == config) {
			BaseException.throwException("容器包根目录下没有容器描述文件[{}]", CONFIG_FILE);
		}
		// containerType from the caller wins over any type written in the file.
		config.setType(containerType);
		return config;
	}

	/**
	 * 解压容器包到安装目录并赋脚本执行权；成功状态为9(已安装未运行)，失败保持1并记下错误
	 */
	public void installContainer(SvClient client, SvClientContainer container, String zipPath) {
		String path = container.getInstallPath();
		try {
			FileCmdApi api = FileCmdApi.init(client);
			// Directory setup runs before any bytes are sent, so a failure here leaves nothing
			// uploaded.
			GuthonInstallTools.initDirPath(api, client.getIp(), path);
			sendAndUnzip(client, api, zipPath, path);
			if (SvClient.OS_TYPE.LINUX == client.getOsType()) {
				// 与 ContainerApi 一致：安装目录直接拼接脚本路径
				for (String shell : new String[] { container.getStartShell(), container.getShutdownShell() }) {
					// The first script that cannot be made executable aborts the loop, and the
					// remaining script is not touched.
					if (!api.chmodRunAuth(path + shell)) {
						BaseException.throwException("设置脚本[{}]执行权限失败", path + shell);
					}
				}
				// Ownership changes only after both scripts are executable; any failure above
				// skips it and goes straight to the status 1 branch.
				OsCmdApi.init(client).chown(path);
			}
			containerService.updateContainerStatus(container.getContainerId(), 9, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// The exception message becomes the stored failure reason, and the exception is
			// swallowed so the caller carries on.
			containerService.updateContainerStatus(container.getContainerId(), 1, e.getMessage());
		}
	}

	/**
	 * 解压应用包到应用安装目录(容器的appBase)；成功状态为9，失败保持1并记下错误
	 */
	public void installContainerService(SvClient client, SvClientService service, String zipPath) {
		String path = service.getInstallPath();
		try {
			FileCmdApi api = FileCmdApi.init(client);
			// mkdir runs only when the directory is absent, and a failed mkdir aborts before the
			// upload.
			if (!api.isFileExists(path) && !api.mkdir(path)) {
				BaseException.throwException("创建目录[{}]失败", path);
			}
			sendAndUnzip(client, api, zipPath, path);
			if (SvClient.OS_TYPE.LINUX == client.getOsType()) {
				// Unlike installContainer, no scripts are made executable here; only ownership is
				// adjusted.
				OsCmdApi.init(client).chown(path);
			}
			containerService.updateServiceStatus(service.getServiceId(), 9, null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			containerService.updateServiceStatus(service.getServiceId(), 1, e.getMessage());
		}
	}

	private void sendAndUnzip(SvClient client, FileCmdApi api, String zipPath, String path) {
		// A fresh GUID name keeps concurrent uploads to the same host from overwriting each other
		// in the client's temporary directory.
		String name = StringUtil.GUID() + ".zip";
		FileApi.init(client).sendFile(zipPath, name);
		// sendFile 存入客户端临时目录，"@"+文件名 即指该目录下的文件
		try {
			if (!api.unzip("@" + name, path)) {
				BaseException.throwException("解压缩失败，请确认服务器[{}]磁盘是否已满", client.getIp());
			}
		} finally {
			// The uploaded zip is removed whether unzip succeeds, fails or throws. A failure
			// inside sendFile happens before the try, so no removal runs then.
			api.removeFile("@" + name);
		}
	}

}
