/*
 * Maps data reported by a client machine into center-side entities and ships run packs to it.
 * initClient builds a new SvClient registration. getClientInfo flattens one ServerResult snapshot
 * into an SvClientInfo row of CPU, memory, swap, disk, IO, load and network figures.
 * getClientJavaProc turns the snapshot's Java process list into SvClientProcess rows, and both
 * kinds of row are stamped with the given ip and the current time. sendPackToClient copies a
 * pack's stored file to a random temp path on the client.
 */
package com.lorrilio.saas.servo.center.apis.client;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.NetBean;
import com.lorrilio.saas.servo.api.bean.server.ProcBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.center.common.client.api.FileApi;
import com.lorrilio.saas.servo.center.common.client.result.ServerResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfo;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientProcess;
import com.lorrilio.servo.base.comon.utils.ServoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClientServoTools {
	public static SvClient initClient(
			String ip, 
			int port, 
			String version, 
			String publishDate, 
			String clientDir,
			int isDocker,
			String info) {
		SvClient client = new SvClient();
		client.setIp(ip);
		client.setPort(port);
		client.setClientVersion(version);
		client.setClientPublishDate(publishDate);
		client.setClientDir(clientDir);
		client.setRegisterTime(new Date());
		// A new registration is always state 1 with a fresh GUID as tranMac, so registering the
		// same ip and port again yields a different tranMac.
		client.setState(1);
		client.setIsDocker(isDocker);
		client.setTranMac(StringUtil.GUID());
		// OS details are filled only when info passes isNotNull and parses to a ServerBean;
		// otherwise those fields stay unset.
		if (StringUtil.isNotNull(info)) {
			ServerBean sb = StringUtil.fromJson(info, ServerBean.class);
			if (null != sb) {
				client.setArch(sb.getArch());
				client.setVersion(sb.getOsVersion());
				client.setVersionNum(sb.getOsVersionNum());
				client.setOsType(sb.getOsType());
				client.setOsName(sb.getOsName());
			}
		}
		return client;
	}

	public static SvClientInfo getClientInfo(
			String ip,
			ServerResult se) {
		// server, cpu, memory and disk are dereferenced without checks, so the snapshot must carry
		// all four; only net is optional.
		ServerBean server = se.getServer();
		NetBean net = se.getNet();
		DiskBean disk = se.getDisk();
		CpuBean cpu = se.getCpu();
		MemoryBean memory = se.getMemory();
		
		SvClientInfo info = new SvClientInfo();
		info.setIp(ip);
		info.setUpdateTime(new Date());
		// CPU：
		info.setCpuUsedRate(cpu.getUsedRate());
		info.setCpuUsedPercent(ServoUtils.percentFormat(info.getCpuUsedRate()));
		
		// 物理内存：
		info.setMemoryUsed(memory.getUsed());
		info.setMemoryFree(memory.getFree());
		info.setMemoryTotal(memory.getTotal());
		info.setMemoryUsedRate(memory.getUsedRate());
		info.setMemoryUsedPercent(ServoUtils.percentFormat(info.getMemoryUsedRate()));
		
		// 虚拟内存：
		info.setSwapUsedRate(memory.getSwapUsedRate());
		info.setSwapUsedPercent(ServoUtils.percentFormat(info.getSwapUsedRate()));

		// 磁盘：
		info.setDiskUsed(disk.getUsed());
		info.setDiskFree(disk.getFree());
		info.setDiskTotal(disk.getTotal());
		info.setDiskUsedRate(disk.getUsedRate());
		info.setDiskUsedPercent(ServoUtils.percentFormat(info.getDiskUsedRate()));
				
		// IO：
		info.setDiskRead(disk.getReadBytes());
		info.setDiskWrite(disk.getWriteBytes());
		info.setDiskRead(disk.getReadBytes());
		info.setDiskWrite(disk.getWriteBytes());
		info.setDiskReadSpeed(disk.getReadBytesSpeed());
		info.setDiskWriteSpeed(disk.getWriteBytesSpeed());
		info.setDiskIoRead(disk.getReadTimes());
		info.setDiskIoWrite(disk.getWriteTimes());
		info.setDiskIoReadSpeed(disk.getReadTimesSpeed());
		info.setDiskIoWriteSpeed(disk.getWriteTimesSpeed());
		info.setSysLoadPercent1(ServoUtils.percentFormat(server.getSysLoadRate1()));
		info.setSysLoadPercent5(ServoUtils.percentFormat(server.getSysLoadRate5()));
		info.setSysLoadPercent15(ServoUtils.percentFormat(server.getSysLoadRate15()));
		// Overall resource use is the mean of the one-minute load rate and the memory used rate:
		// 0.4 and 0.8 give 0.6, which is then passed to percentFormat.
		info.setResourceUsedPercent(ServoUtils.percentFormat((server.getSysLoadRate1() + memory.getUsedRate())/2.0));
		// 网络：
		if (null != net) {
			info.setNetUp(net.getTxBytes());
			info.setNetDown(net.getRxBytes());
			info.setNetUpSpeed((int) net.getTxBytesSecond());
			info.setNetDownSpeed((int) net.getRxBytesSecond());
		}

		// 进程：
		info.setProgressCount(se.getCurrProcs());
		return info;
	}

	/**
	 * Yields one row per entry of getJavaProcList, which must not be null; an empty list gives an
	 * empty result.
	 */
	public static List<SvClientProcess> getClientJavaProc(String ip, ServerResult se) {
		List<SvClientProcess> list = new ArrayList<>();
		for (ProcBean p : se.getJavaProcList()) {
			SvClientProcess proc = new SvClientProcess();
			proc.setIp(ip);
			proc.setUpdateTime(new Date());
			proc.setName(p.getName());
			proc.setPid(p.getPid());
			proc.setPpid(p.getPpid());

			proc.setState(p.getState());
			proc.setThreads(p.getThreads());
			proc.setPriority(p.getPriority());
			proc.setStarttime(p.getStartTime());

			proc.setCpuUsed(p.getCpuUsedRate());
			proc.setCpuUsedPercent(ServoUtils.percentFormat(p.getCpuUsedRate()));
			proc.setMemoryUsed(p.getResidentMemory());

			proc.setFileOpen(p.getFileOpen());
			proc.setProcGroup(p.getGroup());
			proc.setProcUser(p.getUser());
			// The directory and executable name are cut by StringUtil.cut to 100 and 120.
			proc.setExeDir(StringUtil.cut(p.getExeDir(), 100));
			proc.setExePath(StringUtil.cut(p.getExeName(), 120));
			list.add(proc);
		}
		return list;
	}

	public static String sendPackToClient(SvClient client, OpRunPackVersions pack) {
		String root = System.getProperty("user.dir");
		// The local file sits under the working directory: with user.dir /opt/app and filePath
		// /p/a.zip, the path is /opt/app/files/upload/p/a.zip, so filePath needs its leading
		// slash.
		String localpath = String.format("%s/files/upload%s", root, pack.getFilePath());
		String tempFileName = pack.getPackName();
		// The remote name nests the pack name in a folder under /temp named by
		// StringUtil.getRand(8). This path is returned so the caller can locate the sent file on
		// the client.
		tempFileName = String.format("/temp/%s/%s", StringUtil.getRand(8), tempFileName);
		FileApi fileApi = FileApi.init(client);
		fileApi.sendFile(localpath, tempFileName);
		return tempFileName;
	}
}
