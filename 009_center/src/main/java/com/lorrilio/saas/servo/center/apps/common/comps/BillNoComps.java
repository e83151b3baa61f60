/*
 * Builds identifiers of two kinds. File-service and app IDs hash "ip@path" and split the hash into
 * three dash-joined groups behind an FS- or AP- prefix, so the same IP and path give the same ID.
 * The other IDs draw the next number of a named counter from SvConfigService and format it behind
 * a one-letter prefix, so each call uses up one number of that counter.
 */
package com.lorrilio.saas.servo.center.apps.common.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.center.apps.common.config.service.SvConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BillNoComps extends BaseBusiness {

    @Autowired
    private SvConfigService svConfigService;

    public String getFileServiceAppId(String ip, String path) {
        String appId = StringUtil.getMd5(String.format("%s@%s", ip, path));

        return String.format("FS-%s", billNo(appId));
    }

    /**
     * Takes characters 0–3, 4–7 and 8–15 and drops the rest, so appId needs at least 16
     * characters; an input starting "0123456789abcdef" gives "0123-4567-89abcdef".
     */
    private String billNo(String appId) {
        String s1 = appId.substring(0, 4);
        String s2 = appId.substring(4, 8);
        String s3 = appId.substring(8, 16);

        return String.format("%s-%s-%s", s1, s2, s3);
    }

    public static void main(String[] args) {
        // Created with new rather than by Spring, so svConfigService stays unset; the call below
        // uses only the hash path, which never reaches it.
        BillNoComps b = new BillNoComps();

        String s = b.getFileServiceAppId("192.168.10.1", "D:\\temp\\TxGameDownload");
        System.out.println(s);
    }

    public String getGuthonAppId(String ip, String path) {
        String appId = StringUtil.getMd5(String.format("%s@%s", ip, path));

        return String.format("AP-%s", billNo(appId));
    }

    /*****************
     * 业务单号
     *****************/

    public String getAdminUserId() {
        long max = svConfigService.createMaxSeqCode("SV_USERS");
        String no = Format.format("0000", max);
        return String.format("U%s", no);
    }

    public String getProjectId() {
        long max = svConfigService.createMaxSeqCode("GU_PROJECT");
        String no = Format.format("00000000", max);
        return String.format("P%s", no);
    }

    public String getGroupId() {
        long max = svConfigService.createMaxSeqCode("GU_SYSTEM_GROUP");
        String no = Format.format("00000000", max);
        return String.format("G%s", no);
    }

    public String getEvnId() {
        long max = svConfigService.createMaxSeqCode("GU_PROJECT_ENV");
        String no = Format.format("00000000", max);
        return String.format("E%s", no);
    }

    /**
     * Returns the raw counter value with no prefix or formatting.
     */
    public Long getPackFilePKID() {
        return svConfigService.createMaxSeqCode("GU_UPGRADE_PACK_FILE");
    }

    /**
     * 获取操作日志Id
     */
    public long getSystemOperateLogId() {
        return svConfigService.createMaxSeqCode("GU_SYSTEM_OPERATE_LOG");
    }

}
