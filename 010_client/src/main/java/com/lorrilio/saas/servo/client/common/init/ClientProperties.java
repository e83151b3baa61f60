/*
 * Copies Spring-injected settings into public static fields when the bean is built, so code
 * without injection, such as getCenterUrl, can read them. These fields stay unset until init runs.
 * init also reads the publish date from the /version resource and splits the center address into
 * host and port, which getCenterUrl turns into center endpoint URLs.
 */
package com.lorrilio.saas.servo.client.common.init;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.files.FileUtil;
import com.lorrilio.servo.core.base.BaseBusiness;

import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ClientProperties extends BaseBusiness {

    public static String version;
    public static String publishDate;
    public static int serverPort;
    public static String nginxConfPath;
    public static String centerAddress;
    public static String centerIp;
    public static String centerPort;
    public static Integer isDocker;

    @Value("${golden.build.version:}")
    private String versionProxy;
    @Value("${golden.saas.servo.client.is-docker:0}")
    private Integer isDockerProxy;
    @Value("${server.port:7081}")
    private String serverPortProxy;
    @Value("${golden.saas.servo.nginx.confPath:}")
    private String nginxConfPathProxy;
    @Value("${golden.saas.servo.center.address:}")
    private String centerAddressProxy;

    @PostConstruct
    public void init(){
        version = versionProxy;
        // The publish date stays null when readResourceFile returns null.
        byte[] buffer = FileUtil.readResourceFile("/version");
        if (null != buffer){
            publishDate = new String(buffer, StandardCharsets.UTF_8).trim();
        }

        // Throws NumberFormatException if server.port is not numeric, which fails bean creation.
        // The default is 7081.
        serverPort = Integer.valueOf(serverPortProxy);
        nginxConfPath = nginxConfPathProxy;
        // Guards against an explicitly empty property resolving to null, so isDocker is never
        // null.
        if (null == isDockerProxy) {
            isDockerProxy = 0;
        }
        isDocker = isDockerProxy;

        centerAddress = centerAddressProxy;
        // With no center address, centerIp and centerPort stay null, and String.format in
        // getCenterUrl renders them as the text null.
        if (StringUtil.isNotNull(centerAddressProxy)){
            //如果客户端配置中心伺服服务端ip，端口等信息
            if (centerAddressProxy.indexOf(":")>0){
                centerIp = StringUtil.substringBefore(centerAddress, ":");
                centerPort = StringUtil.substringAfter(centerAddress, ":");
            }else{
                centerIp = centerAddressProxy;
                centerPort = "8086";
            }
        }
        log.info("当前服务版本：{}-{}", version, publishDate);
    }

    /**
     * Each constant's name is used verbatim as the last path segment of a center URL, so renaming
     * a constant changes the endpoint called.
     */
    public enum CenterApi{
        register,
        netCheckFeedback,
        eventFeedback,
        receiveFile,
        appHttp,
        appJvm,
        netTest
    }

    public static String getCenterUrl(CenterApi api){
        String url = "http://%s:%s/servo/center/client/%s.htm";
        return String.format(url, centerIp, centerPort, api.toString());
    }

}
