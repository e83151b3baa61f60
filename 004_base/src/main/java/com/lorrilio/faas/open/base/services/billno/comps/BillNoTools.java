/*
 * Builds business identifiers such as developer user IDs, plugin order numbers, SaaS app IDs,
 * system IDs and development group IDs. Counter-based IDs take their number from BaseValueService,
 * each under its own counter key, then add a letter prefix and, for order numbers and app IDs, the
 * current date. System IDs come from a random GUID instead of a counter.
 */
package com.lorrilio.faas.open.base.services.billno.comps;

import com.lorrilio.faas.open.base.services.values.service.BaseValueService;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.tools.Format;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单号生成工具类
 */
@Component
public class BillNoTools
{
    @Autowired
    private BaseValueService baseValueService;

    /**
     * 创建开发者用户ID
     * 
     * @return
     */
    public String createDevelopUserId()
    {
        // createMaxSeqCode never restarts, so this number keeps growing across days before it is
        // formatted with a nine-zero pattern.
        long seq = baseValueService.createMaxSeqCode("BASIC_DEVELOPER");
        return "U" + Format.format("000000000", seq);
    }

    /**
     * 创建插件订单号
     * 
     * @return
     */
    public String createPluginOrderNo()
    {
        // Uses the default yyMMdd reset pattern, so the counter restarts at 1 each day, in step
        // with the daily datePart placed before it.
        int seq = baseValueService.createMaxCode("MK_PLUGIN_ORDERS");
        String datePart = Format.datetime("yyyyMMdd");
        return "PG" + datePart + Format.format("000000", seq);
    }

    /**
     * 创建SaaS客户APPID
     * 
     * @return
     */
    public String createSaasDevAppId(String unitCode)
    {
        // The counter key does not include unitCode, so different units created on the same day
        // get different sequence numbers.
        int seq = baseValueService.createMaxCode("SA_DEV_SYSTEM", "yyyyMMdd");
        String datePart = Format.datetime("yyyyMMdd");
        return "K" + unitCode + datePart + Format.format("000000", seq);
    }

    /**
     * 创建SaaS运营使用的APPID
     * 
     * @return
     */
    public String createSaasRunAppId(String unitCode)
    {
        int seq = baseValueService.createMaxCode("SA_RUN_SYSTEM", "yyyyMMdd");
        String datePart = Format.datetime("yyyyMMdd");
        return "S" + unitCode + datePart + Format.format("000000", seq);
    }

    /**
     * 创建应用系统ID
     * 
     * @return
     */
    public String createSystemId()
    {
        // Only the first 16 characters of the uppercased GUID are used, cut 4, 4 and 8, so
        // StringUtil.GUID must return at least 16 characters or substring throws.
        String systemId = StringUtil.GUID().toUpperCase();
        String str1 = systemId.substring(0, 4);
        String str2 = systemId.substring(4, 8);
        String str3= systemId.substring(8, 16);
        systemId = String.format("SYS-%s-%s-%s", str1, str2, str3);
    	return systemId;
    }

    public String createFutureSystemId()
    {
        String systemId = StringUtil.GUID().toUpperCase();
        String str1 = systemId.substring(0, 4);
        String str2 = systemId.substring(4, 8);
        String str3= systemId.substring(8, 16);
        systemId = String.format("FUTURE-%s-%s-%s", str1, str2, str3);
        return systemId;
    }

    /**
     * 创建SaaS开发组ID
     * 
     * @return
     */
    public String createSaasDevGroupId()
    {
        long seq = baseValueService.createMaxSeqCode("SA_DEV_GROUP");
        return "G" + Format.format("000000000", seq);
    }
}
