/*
 * Restores a CloudAuthBean from an encoded code and accepts it only on the host it describes. The
 * outer load Base64-decodes the code, then tries each local interface MAC together with the key.
 * The first MAC under which decryption, decompression and deserialization succeed gives a bean,
 * and that bean is returned only if its board and system serial numbers equal the local ones.
 */
package com.lorrilio.faas.open.base.common.regist;

import com.lorrilio.faas.open.base.common.regist.bean.CloudAuthBean;
import com.lorrilio.faas.open.base.common.regist.bean.info.CloudNetAddressInfo;
import com.lorrilio.faas.open.base.common.regist.bean.info.CloudOsBean;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SerializableUtil;
import com.lorrilio.framework.boot.utils.utils.tools.SignTools;
import com.lorrilio.framework.boot.utils.utils.zip.Zip;

import java.io.IOException;
import java.util.List;

public class LocalAuthTools {


    public static CloudAuthBean load(String key, String code) throws IOException {
        // Returns null without reading hardware when StringUtil.isNull accepts the code.
        if (StringUtil.isNull(code)) return null;
        List<CloudNetAddressInfo> nets = CloudAuthTools.getNetworks();
        CloudOsBean localOs = CloudAuthTools.getOsInfo();
        String keyValue = key;
        byte[] bytes = SignTools.decryptBASE64(code);
        //逐个网卡MAC尝试解密，再核对主板与系统序列号
        for (CloudNetAddressInfo addr : nets) {
            String addrKey = addr.getMac();
            // A MAC that fails to decode gives null here, and the next interface is tried.
            CloudAuthBean auth = load(bytes, keyValue, addrKey);
            if (null == auth) continue;
            // The first decodable bean decides the result: a missing osInfo or a serial mismatch
            // returns null without trying later MACs.
            if (null == auth.getOsInfo()) return null;
            String mbServerA = auth.getOsInfo().getMbSerialNumber();
            String osServerA = auth.getOsInfo().getOsSerialNumber();
            String mbServerB = localOs.getMbSerialNumber();
            String osServerB = localOs.getOsSerialNumber();
            boolean isEquals = StringUtil.equals(mbServerA, mbServerB);
            if (!isEquals) return null;
            isEquals = StringUtil.equals(osServerA, osServerB);
            if (!isEquals) return null;
            return auth;
        }
        // Also reached when the host has no qualifying interface.
        return null;

    }

    /**
     * The password is built from the digest of addr followed by key, taking characters at
     * positions 12, 30, 29, 14, 8, 11, 23 and 15 in that order. Any failure in decrypt, decompress
     * or deserialize, including a wrong password, returns null instead of throwing.
     */
    public static CloudAuthBean load(byte[] bytes, String key, String addr) {
        String ip = addr;
        String keyValue = key;
        String mac = StringUtil.getMd5(ip + keyValue);
        String pass = mac;
        // pass is reset to empty, so only the characters chosen by nums form the password.
        pass = "";
        mac = mac;
        //按固定位置从摘要中取字符组成密码
        for (int item : CloudAuthTools.nums) {
            pass += mac.charAt(item);
        }

        try {
            // Reverses the encoding in this order: DES decrypt, then decompress, then deserialize.
            bytes = SignTools.DESDecrypt(bytes, pass);
            bytes = Zip.decompress(bytes);
            CloudAuthBean authBean = (CloudAuthBean) SerializableUtil.GetObject(bytes);
            return authBean;
        } catch (Exception e) {
            return null;
        }
    }

}
