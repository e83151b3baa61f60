/*
 * Collects a hardware and OS fingerprint of the host into a CloudAuthBean and encodes it as a
 * string. getServerAuthInfo builds the bean through getAuthBean, which combines getOsInfo with the
 * interfaces from getNetworks and takes the first interface as the main IP and MAC. It can then
 * switch the main MAC to the interface with a given IP before it serializes, compresses and
 * Base64-encodes the bean. nums is the position table LocalAuthTools uses to derive a decryption
 * password. All members are static and keep no state between calls.
 */
package com.lorrilio.faas.open.base.common.regist;

import cn.hutool.core.net.NetUtil;

import com.lorrilio.faas.open.base.common.regist.bean.CloudAuthBean;
import com.lorrilio.faas.open.base.common.regist.bean.info.CloudNetAddressInfo;
import com.lorrilio.faas.open.base.common.regist.bean.info.CloudOsBean;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.os.HostInfo;
import com.lorrilio.framework.boot.utils.os.OsInfo;
import com.lorrilio.framework.boot.utils.os.OshiTools;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import oshi.hardware.ComputerSystem;
import oshi.software.os.OperatingSystem;

public class CloudAuthTools {

    /**
     * Character positions read from the StringUtil.getMd5 digest in LocalAuthTools.load, in this
     * order, giving an 8-character password; each value must be below the digest length or charAt
     * throws.
     */
    public static final int[] nums = new int[]{12, 30, 29, 14, 8, 11, 23, 15};

    /**
     * 描述：取得服务器授权信息;
     */
    public static String getServerAuthInfo() {
        // With a null ip, changeMainIP does nothing and the first interface stays the main one.
        return CloudAuthTools.getServerAuthInfo(null);
    }

    /**
     * 描述：取得服务器授权信息;
     */
    public static String getServerAuthInfo(String ip) {
        //取得基本授权信息
        CloudAuthBean authBean = CloudAuthTools.getAuthBean();
        // changeMainIP replaces only the MAC; the ip field keeps the first interface's address.
        CloudAuthTools.changeMainIP(authBean, ip);
        //序列化类
        try {
            // The steps run serialize, compress, then Base64, so a reader must undo them in
            // reverse order.
            byte[] bytes = SerializableUtil.GetSerializable(authBean);
            //加密順序
            //1:压缩
            bytes = Zip.compress(bytes);
            //2:BASE64
            String result = SignTools.encryptBASE64(bytes, false);

            return result;
        } catch (IOException e) {
            BaseException.throwException("序列化失败：{}", e.getMessage());
            // Reached only if throwException returns normally.
            return null;
        }
    }

    //修改主IP
    public static void changeMainIP(CloudAuthBean bean, String ip) {
        if (null == bean || StringUtil.isNull(ip)) return;
        List<CloudNetAddressInfo> nets = bean.getOsInfo().getNets();
        if (null == nets || nets.size() <= 1) return;
        CloudNetAddressInfo selected = null;
        for (CloudNetAddressInfo net : nets) {
            if (net.getIp().equals(ip)) {
                selected = net;
                break;
            }
        }
        if (null == selected) return;
        bean.getOsInfo().setMac(selected.getMac());
    }

    //region 辅助方法

    //取得基本授权信息
    public static CloudAuthBean getAuthBean() {
        CloudAuthBean authBean = new CloudAuthBean();
        //操作系统
        authBean.setOsInfo(CloudAuthTools.getOsInfo());
        authBean.getOsInfo().setNets(CloudAuthTools.getNetworks());

        //默认第一个IP
        List<CloudNetAddressInfo> nets = authBean.getOsInfo().getNets();
        // Refuses to build a bean when no interface passed the getNetworks filters, so nets.get(0)
        // below always has an element.
        if (nets.isEmpty()) BaseException.throwException("当前服务器没有有效网卡不允许授权");

        // The main interface is the first one in the order NetUtil enumerates them.
        CloudNetAddressInfo firstNet = nets.get(0);
        authBean.getOsInfo().setMac(firstNet.getMac());
        authBean.getOsInfo().setIp(firstNet.getIp());
        //当前日期
        authBean.setAuthDate(new Date());
        return authBean;
    }

    //取得操作系统
    public static CloudOsBean getOsInfo() {

        CloudOsBean osInfo = new CloudOsBean();
        // Board and system serial numbers come from OSHI through OshiTools; LocalAuthTools
        // compares exactly these two values against a decoded bean.
        ComputerSystem computerSystem = OshiTools.getHardware().getComputerSystem();
        OperatingSystem os = OshiTools.getOs();

        String mbSerialNumber = computerSystem.getBaseboard().getSerialNumber();
        String osSerialNumber = computerSystem.getSerialNumber();

        String osName = new OsInfo().getName();
        String osVendor = os.getManufacturer();
        String osBuildNumber = os.getVersionInfo().getBuildNumber();
        String osCodeName = os.getVersionInfo().getCodeName();
        String osVersion = os.getVersionInfo().getVersion();

        osInfo.setMbSerialNumber(mbSerialNumber);
        osInfo.setOsSerialNumber(osSerialNumber);

        osInfo.setOsName(osName);
        osInfo.setOsVendor(osVendor);
        osInfo.setOsBuildNumber(osBuildNumber);
        osInfo.setOsCodeName(osCodeName);
        osInfo.setOsVersion(osVersion);

        HostInfo hostInfo = new HostInfo();
        String hostName = hostInfo.getName();
        osInfo.setHostName(hostName);

        return osInfo;
    }

    //取得全部IP地址+MAC地址
    public static List<CloudNetAddressInfo> getNetworks() {
        // Adds one entry for each qualifying IPv4 address, so an interface with two IPv4 addresses
        // yields two entries with the same name and MAC.
        List<CloudNetAddressInfo> nets = new ArrayList<>();

        Collection<NetworkInterface> interfaces = NetUtil.getNetworkInterfaces();
        for (NetworkInterface networkInterface : interfaces) {
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            if (!addresses.hasMoreElements()) continue;
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (!(address instanceof Inet4Address)) continue;
                if (address.isLoopbackAddress()) continue;
                CloudNetAddressInfo netInfo = new CloudNetAddressInfo();
                netInfo.setName(networkInterface.getName());
                netInfo.setIp(address.getHostAddress());
                // The MAC is looked up from the address itself, before the IP filters below are
                // applied.
                String mac = NetUtil.getMacAddress(address);
                if (StringUtil.isNull(netInfo.getIp())) continue;
                if (netInfo.getIp().startsWith("127.")) continue;
                if (netInfo.getIp().equals("192.168.122.1")) continue;
                if (StringUtil.isNull(mac)) continue;
                // Uppercased so the MAC string is the same form that LocalAuthTools uses when
                // deriving its key.
                mac = mac.toUpperCase();
                netInfo.setMac(mac);
                nets.add(netInfo);
            }
        }
        return nets;
    }

    //endregion
}
