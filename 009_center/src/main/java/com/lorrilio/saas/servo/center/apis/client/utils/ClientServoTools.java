/*
 * Converts what a client node reports into the center's domain records, and pushes upgrade
 * packages to a node. initClient builds a new SvClient at registration and fills OS fields from an
 * optional JSON ServerBean. getClientInfo and getClientJavaProc flatten one ServerResult snapshot
 * into one metrics row and one row per Java process, each stamped with the given ip and the
 * current time. sendPackToClient copies a stored package file to a random temp path on the client
 * through FileApi. All methods are static, share no state and need no particular call order.
 */
package com.lorrilio.saas.servo.center.apis.client.utils;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.NetBean;
import com.lorrilio.saas.servo.api.bean.server.ProcBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.api.bean.server.TcpBean;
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
	
	/**
	 * 初始化客户端节点数据
	 */
	public static SvClient initClient(String ip, int port, String version, String publishDate, 
			String clientDir, int isDocker, String info) {
	
		// Each call starts the client at state 1 and generates a new GUID for tranMac, so two
		// registrations of the same ip and port never share a tranMac.
		SvClient client = new SvClient();
		client.setIp(ip);
		client.setPort(port);
		client.setClientVersion(version);
		client.setClientPublishDate(publishDate);
		client.setClientDir(clientDir);
		client.setRegisterTime(new Date());
		client.setState(1);
		client.setIsDocker(isDocker);
		client.setTranMac(StringUtil.GUID());
		// The OS fields (arch, OS version and number, type, name) stay unset when info is null or
		// empty, or when it parses to null.
		if(StringUtil.isNotNull(info)) {
			ServerBean sb = StringUtil.fromJson(info, ServerBean.class);
			if(null != sb) {
				client.setArch(sb.getArch());
				client.setVersion(sb.getOsVersion());
				client.setVersionNum(sb.getOsVersionNum());
				client.setOsType(sb.getOsType());
				client.setOsName(sb.getOsName());
			}
		}
		return client;
	}
	
	public static SvClientInfo getClientInfo(String ip, ServerResult se) {
		
		// server, disk, cpu and memory are dereferenced below without null checks, so se must
		// carry all four; only net and tcp may be absent.
		ServerBean server = se.getServer();
		NetBean net = se.getNet();
		DiskBean disk = se.getDisk();
		CpuBean cpu = se.getCpu();
		MemoryBean memory = se.getMemory();
		
		SvClientInfo info = new SvClientInfo();
		info.setIp(ip);
		info.setUpdateTime(new Date());
		
		//CPU
		info.setCpuUsedRate(cpu.getUsedRate());
		// Each percent text is formatted from the raw rate just stored, so the rate and its
		// percent always describe the same value.
		info.setCpuUsedPercent(ServoUtils.percentFormat(info.getCpuUsedRate()));
		
		//内存
		info.setMemoryUsed(memory.getUsed());
		info.setMemoryFree(memory.getFree());
		info.setMemoryTotal(memory.getTotal());
		info.setMemoryUsedRate(memory.getUsedRate());
		info.setMemoryUsedPercent(ServoUtils.percentFormat(info.getMemoryUsedRate()));
		info.setSwapUsedRate(memory.getSwapUsedRate());
		info.setSwapUsedPercent(ServoUtils.percentFormat(info.getSwapUsedRate()));
		
		//磁盘
		info.setDiskUsed(disk.getUsed());
		info.setDiskFree(disk.getFree());
		info.setDiskTotal(disk.getTotal());
		info.setDiskUsedRate(disk.getUsedRate());
		info.setDiskUsedPercent(ServoUtils.percentFormat(info.getDiskUsedRate()));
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
		
		//CPU负载
		info.setSysLoadPercent1(ServoUtils.percentFormat(server.getSysLoadRate1()));
		info.setSysLoadPercent5(ServoUtils.percentFormat(server.getSysLoadRate5()));
		// Load figures are kept only as formatted percents; the combined resource percent set next
		// is the plain mean of the 1-minute load rate and the memory used rate, e.g. (0.4 + 0.8) /
		// 2.0 = 0.6 before formatting.
		info.setSysLoadPercent15(ServoUtils.percentFormat(server.getSysLoadRate15()));
		
		//资源负载
		info.setResourceUsedPercent(ServoUtils.percentFormat((server.getSysLoadRate1() + memory.getUsedRate())/ 2.0));

		//网络流量
		if(null != net) {
			info.setNetUp( net.getTxBytes());
			info.setNetDown(net.getRxBytes());
			// The per-second rates are cast to int, dropping any fraction, while the byte totals
			// above stay long.
			info.setNetUpSpeed((int)(net.getTxBytesSecond()));
			info.setNetDownSpeed((int)(net.getRxBytesSecond()));
		}else {
			// no network card carries the address the center sees (e.g. 127.0.0.1): no traffic measured
			info.setNetUp(0L);
			info.setNetDown(0L);
			info.setNetUpSpeed(0);
			info.setNetDownSpeed(0);
		}
		
		//进程数
		info.setProgressCount(se.getCurrProcs());

		//TCP连接数，失败和重置为累计值
		TcpBean tcp = se.getTcp();
		// When tcp is absent the three TCP counters are left unset, not zeroed as the network
		// fields are.
		if(null != tcp) {
			info.setTcpCount(tcp.getCurrEstab());
			info.setTcpFailCount(tcp.getAttemptFails());
			info.setTcpResetCount(tcp.getEstabResets());
		}
		
		return info;
	}


	/**
	 * 获取进程列表
	 */
	public static List<SvClientProcess> getClientJavaProc(String ip, ServerResult se) {
		
		List<SvClientProcess> list = new ArrayList<SvClientProcess>();
		
		// getJavaProcList must not be null; an empty list gives an empty result, and each row gets
		// its own new Date.
		for(ProcBean p : se.getJavaProcList()) {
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
			proc.setExeDir(StringUtil.cut(p.getExeDir(), 100));
			proc.setExePath(StringUtil.cut(p.getExeName(), 120));
			
			list.add(proc);
		}
		return list;
	}
	
	/**
	 * 升级包
	 */
	public static String sendPackToClient(SvClient client, OpRunPackVersions pack) {
		//发送升级包
		String root = System.getProperty("user.dir");
		// filePath is appended directly after files/upload with no separator, e.g. working dir
		// /opt/center and /a/b.zip give /opt/center/files/upload/a/b.zip.
		String localpath = String.format("%s/files/upload%s", root, pack.getFilePath());
		String tempFileName = pack.getPackName();
		// 放到随机临时目录下
		tempFileName = String.format("/temp/%s/%s", StringUtil.getRand(8), tempFileName);	
		// FileApi is bound to this client; the file lands under the random 8-character /temp
		// directory built above, and that client-side path is returned for the caller's next
		// steps.
		FileApi fileApi = FileApi.init(client);
		fileApi.sendFile(localpath, tempFileName);
		return tempFileName;
	}
}
