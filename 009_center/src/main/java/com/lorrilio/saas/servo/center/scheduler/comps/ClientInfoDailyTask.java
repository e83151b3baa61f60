/*
 * Once a day, rolls each client's SvClientInfoHistory samples for the previous day into one
 * SvClientInfoDaily row, then deletes history older than seven days. run gets the clients from
 * ClientServoService and calls saveDaily for each one with the same day value. Only after that
 * does it prune history, so the day being summarised is still present when it is read. saveDaily
 * averages rate and speed fields over the day's samples and takes totals and running counters from
 * the newest sample.
 */
package com.lorrilio.saas.servo.center.scheduler.comps;

import com.lorrilio.framework.boot.core.components.BaseBusiness;
import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.tools.Format;
import com.lorrilio.saas.servo.center.apis.client.service.ClientInfoService;
import com.lorrilio.saas.servo.center.apis.client.service.ClientServoService;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoDaily;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientInfoHistory;
import com.lorrilio.servo.base.comon.utils.ServoUtils;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ClientInfoDailyTask extends BaseBusiness {

    @Autowired
    private ClientInfoService clientInfoService;

    @Autowired
    private ClientServoService clientService;

    /**
     * 每天凌晨生成前一日的统计属性
     */
    @Scheduled(cron = "0 0 1 * * ?")
    private void run() {
        // Fired by the Spring cron expression above at 01:00:00 every day (seconds, minutes and
        // hours fields).
        List<SvClient> clients = clientService.getClients();

        // A null or empty client list returns here, which also skips the history cleanup further
        // down on that run.
        if (null == clients || clients.size() <= 0) {
            return;
        }

        log.info("客户端信息每日统计开始》》》》");

        // The day to summarise is now minus one day, passed through Format.trimTimeFromDate; every
        // client in one run gets this same value.
        Date yesterday = Format.trimTimeFromDate(Format.dateAdd(new Date(), -1));
        // 计算每个客户端的综合情况并保存
        for (SvClient c : clients) {
            try {
                // Each client is handled on its own, so a failure for one IP is logged with its
                // message and the loop goes on to the next client.
                saveDaily(c, yesterday);
            } catch (Exception e) {
                log.error("[{}]生成每日统计信息失败：{}", c.getIp(), e.getMessage());
            }
        }
        log.info("客户端信息每日统计结束《《《《");


        log.info("清理客户端历史数据开始》》》》");
        // 删除7天前的历史
        Date timePoint = Format.trimTimeFromDate(Format.dateAdd(new Date(), -7));
        // Runs after every client has been summarised; the cutoff is seven days back from a fresh
        // new Date(), trimmed the same way as the summary date.
        clientInfoService.delClientInfoHistory(timePoint);
        log.info("清理客户端历史数据结束《《《《");

    }

    /**
     * 保存客户端某天的统计，日统计是将历史数据按天平均或者相加生成的数据，经过可以方便服务端的详细数据的查询。
     * 历史数据将定期删除，只保留日统计数据
     */
    private void saveDaily(SvClient client, Date yesterday) {

        List<SvClientInfoHistory> list = clientInfoService.getClientInfoHistory(client.getIp(), yesterday);

        if (null == list || list.size() <= 0) {
            // A null or empty list ends in an exception either way, here or later when last or
            // list is dereferenced. run catches and logs it, so no daily row is saved for this
            // client.
            BaseException.throwException("未查询到此ip服务信息，服务昨天未运行？");
        }


        SvClientInfoHistory last = null;
        // 设置初始值
        SvClientInfoDaily daily = new SvClientInfoDaily();
        for (SvClientInfoHistory c : list) {
            if (last == null) {
                last = c;

                // The first sample seeds every field of daily through copyProperties, so the sums
                // below start from its values instead of zero and it is not added twice.
                copyProperties(daily, c);
                continue;
            }

            // Every later sample is added field by field; for example, cpuUsedRate samples of 10,
            // 20 and 30 build a sum of 60.
            daily.setCpuUsedRate(daily.getCpuUsedRate() + c.getCpuUsedRate());
            daily.setMemoryUsed(daily.getMemoryUsed() + c.getMemoryUsed());
            daily.setMemoryFree(daily.getMemoryFree() + c.getMemoryFree());
            daily.setMemoryUsedRate(daily.getMemoryUsedRate() + c.getMemoryUsedRate());

            daily.setDiskUsed(daily.getDiskUsed() + c.getDiskUsed());
            daily.setDiskFree(daily.getDiskFree() + c.getDiskFree());
            daily.setDiskUsedRate(daily.getDiskUsedRate() + c.getDiskUsedRate());
            daily.setDiskReadSpeed(daily.getDiskReadSpeed() + c.getDiskReadSpeed());
            daily.setDiskWriteSpeed(daily.getDiskWriteSpeed() + c.getDiskWriteSpeed());
            daily.setDiskIoReadSpeed(daily.getDiskIoReadSpeed() + c.getDiskIoReadSpeed());
            daily.setDiskIoWriteSpeed(daily.getDiskIoWriteSpeed() + c.getDiskIoWriteSpeed());

            daily.setNetUpSpeed(daily.getNetUpSpeed() + c.getNetUpSpeed());
            daily.setNetDownSpeed(daily.getNetDownSpeed() + c.getNetDownSpeed());

            daily.setProgressCount(daily.getProgressCount() + c.getProgressCount());
            daily.setTcpCount(daily.getTcpCount() + c.getTcpCount());

            // last ends as the sample with the greatest updateTime; the strict less-than keeps the
            // earlier one on a tie.
            if (last.getUpdateTime().getTime() < c.getUpdateTime().getTime()) {
                last = c;
            }
        }

        // size counts every sample including the seed, so the example sum of 60 over 3 samples
        // becomes an average of 20 below.
        int size = list.size();

        daily.setTime(yesterday);
        daily.setCreateTime(new Date());

        daily.setCpuUsedRate(daily.getCpuUsedRate() / size);
        // The percent text is formatted after the division, so it reflects the daily mean rather
        // than the sum.
        daily.setCpuUsedPercent(ServoUtils.percentFormat(daily.getCpuUsedRate()));

        daily.setMemoryUsed(daily.getMemoryUsed() / size);
        daily.setMemoryFree(daily.getMemoryFree() / size);
        daily.setMemoryTotal((last.getMemoryTotal()));
        daily.setMemoryUsedRate(daily.getMemoryUsedRate() / size);
        daily.setMemoryUsedPercent(ServoUtils.percentFormat(daily.getMemoryUsedRate()));


        daily.setDiskUsed(daily.getDiskUsed() / size);
        daily.setDiskFree(daily.getDiskFree() / size);
        daily.setDiskTotal(last.getDiskTotal());
        daily.setDiskUsedRate(daily.getDiskUsedRate() / size);
        daily.setDiskUsedPercent(ServoUtils.percentFormat(daily.getDiskUsedRate()));
        // Running counters such as diskRead, netUp and tcpFailCount come from the newest sample,
        // while their speed fields are averaged.
        daily.setDiskRead(last.getDiskRead());
        daily.setDiskWrite(last.getDiskWrite());
        daily.setDiskReadSpeed(daily.getDiskReadSpeed() / size);
        daily.setDiskWriteSpeed(daily.getDiskWriteSpeed() / size);
        daily.setDiskIoRead(last.getDiskIoRead());
        daily.setDiskIoWrite(last.getDiskIoWrite());
        daily.setDiskIoReadSpeed(daily.getDiskIoReadSpeed() / size);
        daily.setDiskIoWriteSpeed(daily.getDiskIoWriteSpeed() / size);

        daily.setNetUp(last.getNetUp());
        daily.setNetDown(last.getNetDown());
        daily.setNetUpSpeed(daily.getNetUpSpeed() / size);
        daily.setNetDownSpeed(daily.getNetDownSpeed() / size);

        daily.setProgressCount(daily.getProgressCount() / size);
        daily.setTcpCount(daily.getTcpCount() / size);
        daily.setTcpFailCount(last.getTcpFailCount());
        daily.setTcpResetCount(last.getTcpResetCount());


        clientService.saveEntity(daily);
    }

}
