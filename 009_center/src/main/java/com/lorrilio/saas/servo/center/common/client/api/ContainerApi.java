/*
 * Drives one container installed on a client server. start, stop and delete call the client's
 * container endpoints with paths built from the container record. log reads the tail of the
 * container's log file through FileCmdApi on the same client. Each instance is bound to one client
 * and one container at init.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.ContainerResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClientContainer;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerApi extends BaseApi{

    private SvClientContainer container;

    private ContainerApi(SvClient client, SvClientContainer container) {
        setBaseUrl("/servo/client/container/");
        setClient(client);
        setTypeToken(new TypeToken<BaseResult<ContainerResult>>(){});
        this.container = container;
    }

    public static ContainerApi init(SvClient client, SvClientContainer container) {
        return new ContainerApi(client, container);
    }

    //获取容器ID
    public String getContainerId(){
        return container.getContainerId();
    }

    //启动应用
    public void start() {
        Map<String, String> map = new HashMap<>();
        // The install path and script name are joined with no separator added, so installPath must
        // already end with one.
        map.put("startShellPath", container.getInstallPath() + container.getStartShell());

        doGet("start.htm", map);
    }

    //停止应用
    public void stop() {
        Map<String, String> map = new HashMap<>();
        map.put("stopShellPath", container.getInstallPath() + container.getShutdownShell());

        doGet("stop.htm", map);
    }

    //获取日志
    public String log(Integer lineNum){
        if(lineNum == null){
            // With no count given, the last 2000 lines are read.
            lineNum = 2000;
        }
        String logPath = container.getInstallPath() + container.getLogPath();
        FileCmdApi fileCmdApi = FileCmdApi.init(getClient());
        List<String> stringList = fileCmdApi.readFileEndLines(logPath, lineNum);
        return String.join("\n", stringList);
    }

    //删除应用
    public void delete() {
        try {
            // Errors from stop are swallowed so a container that is already stopped can still be
            // deleted; an error from delete.htm itself still propagates.
            stop();
        } catch (Exception e) {
        }

        Map<String, String> map = new HashMap<>();
        map.put("installPath", container.getInstallPath());

        doGet("delete.htm", map);
    }

    //删除服务后重新启动应用
    public void deleteService(String serviceInstallPath) {
        try {
            stop();
        } catch (Exception e) {
        }

        Map<String, String> map = new HashMap<>();
        // Deletes the given service path rather than the container's install path, then restarts
        // the container from its own start script; a failed restart is ignored.
        map.put("installPath", serviceInstallPath);

        doGet("delete.htm", map);
        try {
            start();
        } catch (Exception e) {
        }
    }
}
