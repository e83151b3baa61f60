/*
 * Serves server log lines to a debug client. The requested count is taken from the num parameter
 * and handed to LogFileReader. The resulting list is returned as an ajax result, and reader or
 * parse failures become error results carrying the exception message.
 */
package com.lorrilio.faas.run.debug.log.action;

import com.lorrilio.faas.core.common.action.BaseGdFaasAction;
import com.lorrilio.faas.run.common.utils.comps.LogFileReader;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/gusen/debug/log/*")
public class GusenRunDebugLoginAction extends BaseGdFaasAction {

    @Autowired
    private LogFileReader logFileReader;

    /**
     * Returns the requested number of server log lines, 500 by default.
     */
    @RequestMapping("getServerLog.htm")
    public String getServerLog() {
        String num = getParameter("num");
        // When num is absent, as judged by StringUtil.isNull, the count falls back to 500.
        if (StringUtil.isNull(num)) {
            num = "500";
        }

        try {
            // Parsing inside the try means a non-numeric value such as "abc" comes back as an
            // error result rather than an uncaught exception.
            int readLines = Integer.parseInt(num);
            List<String> lines = logFileReader.readLogFile(readLines);
            // The lines are placed under the key list for mobileAjaxReturn to send.
            setBean("list", lines);
            return mobileAjaxReturn();
        } catch (BaseException e) {
            return errAjaxResult(e.getMessage());
        } catch (NumberFormatException e) {
            return errAjaxResult(e.getMessage());
        }
    }

}
