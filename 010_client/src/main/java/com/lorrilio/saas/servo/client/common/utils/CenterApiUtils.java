/*
 * Static HTTP calls from this client to the servo center. register posts the client's port,
 * version, memory size, base info and run directory, and keeps the returned data in tranMac.
 * netCheckFeedback, eventFeedback, netTest and sendAppInfo then send the header built by tokenHead
 * from tranMac, so register has to succeed before they can authenticate. eventFeedback runs on a
 * shared pool and returns at once. The other calls block the caller until the center answers.
 */
package com.lorrilio.saas.servo.client.common.utils;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.NetCheckBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.client.apps.server.info.ServerInfo;
import com.lorrilio.saas.servo.client.common.init.ClientProperties;
import com.lorrilio.saas.servo.common.FileUploadUtils;
import com.lorrilio.servo.base.comon.utils.GdFilePath;
import com.lorrilio.servo.core.common.beans.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for calls from this client to the servo center. tranMac is set by a successful
 * register; every call after register carries its lower-case md5 as the token-id header.
 */
public class CenterApiUtils {
    public static String tranMac = null;
    
    private static Logger log = LoggerFactory.getLogger(CenterApiUtils.class);
    /**
     * A fixed pool of five threads, so at most five feedback requests run at once and the rest
     * wait in its queue; it is created when the class loads and is never shut down here.
     */
    private static ExecutorService eventFeedbackTask = Executors.newFixedThreadPool(5);
    
    /**
     * Each bean is changed in place before the list is sent. A reachable target gets result 1 and
     * the elapsed milliseconds; any exception gives result 0 and the message cut to 200
     * characters. The whole list is posted even when every probe failed, and that post and its
     * parse sit outside any try, so their exceptions reach the caller.
     */
    public static void netCheckFeedback(List<NetCheckBean> list) {
        for(NetCheckBean check : list) {
            try {
                long stamp = System.currentTimeMillis();
                String ur = "http://%s:%s/servo/client/server/netTest.htm";
                HttpPost.doGet(String.format(ur, check.getTargetIp(), check.getTargetPort()));
                check.setResult(1);
                // Elapsed time in milliseconds, narrowed to int; for example stamp 1000 and a
                // current time of 1035 give 35.
                check.setUseTime((int) (System.currentTimeMillis() - stamp));
            } catch (Exception e) {
                check.setResult(0);
                check.setMessage(StringUtil.cut(e.getMessage(), 200));
            }
        }
        
        String url = ClientProperties.getCenterUrl(ClientProperties.CenterApi.netCheckFeedback);
        String json = StringUtil.toJson(list);
        json = new String(HttpPost.doPost(url, json.getBytes(StandardCharsets.UTF_8), null, null, tokenHead()), StandardCharsets.UTF_8);
        BaseResult result = StringUtil.fromJson(json, BaseResult.class);
        if (result.getCode() != 0) {
            log.error("网络测试上次伺服中心失败：{}", result.getMessage());
        }
    }
    
    
    /**
     * Returns without sending anything while centerAddress is blank; when centerPort is null the
     * port defaults to "8086".
     */
    public static void register() {
        if(StringUtil.isNull(ClientProperties.centerAddress)) {
            log.info("伺服中心地址未设置，开始等待伺服中心发起注册请求。");
            return;
        }
        String ip = ClientProperties.centerIp;
        String port = (String)StringUtil.ifNull(ClientProperties.centerPort, "8086");
        register(ip, port);
    }
    
    public static void register(String ip, String port) {
        String url = "http://%s:%s/servo/center/client/register.htm";
        url = String.format(url, ip, port);
        Map<String, String> param = new HashMap<>();
        param.put("port", String.valueOf(ClientProperties.serverPort));
        param.put("version", ClientProperties.version);
        param.put("isDocker", ClientProperties.isDocker.toString());
        param.put("publishDate", ClientProperties.publishDate);
        
        MemoryBean mem = ServerInfo.getMemoryInfo();
        
        // Integer division truncates to whole GiB and adding 1 rounds up, so a total of
        // 8,000,000,000 bytes gives 7 and then 8.
        Long memsize = mem.getTotal() / 1024L / 1024L / 1024L;
        memsize = memsize + 1;
        param.put("memsize", memsize.toString());
        
        ServerBean sb = ServerInfo.getBaseInfo();
        param.put("info", StringUtil.toJson(sb));
        
        String path = GdFilePath.getRunPath();
        // Java always supports UTF-8, so this catch does not fire and the encoded path is what
        // gets sent.
        try {
            path = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        param.put("clientDir", path);
        log.info("尝试连接到伺服中心[{}:{}]...", ip, port);
        byte[] buffer = HttpPost.doPost(url, param);
        String json = new String(buffer, StandardCharsets.UTF_8);
        BaseResult result = StringUtil.fromJson(json, BaseResult.class);
        // A nonzero code goes to BaseException.throwException with the center's message, before
        // tranMac is assigned.
        if (result.getCode() != 0) {
            BaseException.throwException("注册到伺服中心失败1：{}", result.getMessage());
        }
        log.info("注册伺服中心[{}:{}]成功！", ip, port);
        // The center's data, cast to String, becomes the value that tokenHead hashes for every
        // later call.
        tranMac = (String) result.getData();
    }
    
    /**
     * The arguments are captured by the task. Failures in building the URL, encoding the message,
     * sending or parsing are caught and logged inside the task, so they never reach the caller.
     */
    public static void eventFeedback(String eventId, int state, String message) {
        eventFeedbackTask.execute(() -> {
            try {
                String url = ClientProperties.getCenterUrl(ClientProperties.CenterApi.eventFeedback);
                Map<String, String> param = new HashMap<>();
                param.put("eventId", eventId);
                param.put("state", String.valueOf(state));            
                param.put("message", URLEncoder.encode(message, "UTF-8"));
                byte[] buffer = HttpPost.doGet(url, param, "UTF-8", null, tokenHead());
                String json = new String(buffer, StandardCharsets.UTF_8);
                BaseResult result = StringUtil.fromJson(json, BaseResult.class);
                if (result.getCode() != 0) {
                    log.error("事件反馈失败[{}]：{}", eventId, result.getMessage());
                }
            } catch (Exception e) {
                log.error("事件反馈异常[{}]：{}", eventId, e.getMessage());
            }
        });
    }
    
    /**
     * Returns false without any network call before a register has stored tranMac. Otherwise any
     * exception from the request, the parse or the code check ends as false.
     */
    public static boolean netTest() {
        if(StringUtil.isNull(tranMac)) {
            return false;
        }
        String url = ClientProperties.getCenterUrl(ClientProperties.CenterApi.netTest);
        try {
            byte[] buffer = HttpPost.doGet(url, null, null, null, tokenHead());
            String json = new String(buffer, StandardCharsets.UTF_8);
            BaseResult result = StringUtil.fromJson(json, BaseResult.class);
            if (result.getCode() != 0) {
                BaseException.throwException("注册到伺服中心失败2：{}", result.getMessage());
            }
            return true;
        }catch(Exception ex) {
            return false;
        }
    }

    /**
     * Builds a new single-entry map on each call, so later changes to tranMac show up in the next
     * request.
     */
    private static Map<String, String> tokenHead() {
        Map<String, String> head = new HashMap<>();
        head.put("token-id", StringUtil.getMd5(tranMac).toLowerCase());
        return head;
    }
    
    /**
     * Returns true whenever FileUploadUtils.sendFile returns normally; any exception it raises
     * propagates.
     */
    public static boolean sendFile(String localpath, String remotepath) {
        String url = ClientProperties.getCenterUrl(ClientProperties.CenterApi.receiveFile);
        FileUploadUtils.sendFile(url, localpath, remotepath);
        return true;
    }


    /**
     * The json parameter is reused to hold the center's reply; a nonzero code is only logged.
     */
    public static void sendAppInfo(ClientProperties.CenterApi api, String json) {
        String url = ClientProperties.getCenterUrl(api);
        json = new String(HttpPost.doPost(url, json.getBytes(StandardCharsets.UTF_8), null, null, tokenHead()), StandardCharsets.UTF_8);
        BaseResult result = StringUtil.fromJson(json, BaseResult.class);
        if (result.getCode() != 0) {
            log.error("发送app信息到伺服中心失败：{}", result.getMessage());
        }
    }
}
