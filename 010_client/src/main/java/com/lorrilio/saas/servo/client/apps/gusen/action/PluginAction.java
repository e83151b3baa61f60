/*
 * Receives HTTP and JVM reports posted as raw request bodies and forwards each one to the center
 * API through CenterApiUtils.sendAppInfo on a shared pool of five threads. The caller gets its
 * reply at once, without waiting for the forward to finish. When Spring disposes of the bean,
 * destroy shuts the pool down.
 */
package com.lorrilio.saas.servo.client.apps.gusen.action;

import com.lorrilio.saas.servo.client.common.init.ClientProperties;
import com.lorrilio.saas.servo.client.common.utils.CenterApiUtils;
import com.lorrilio.servo.core.common.action.BaseServoAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ResponseBody
@RequestMapping("/servo/client/plugin/*")
public class PluginAction extends BaseServoAction implements DisposableBean {

    /**
     * When all five threads are busy, further submissions wait in the pool's queue.
     */
    private ExecutorService task = Executors.newFixedThreadPool(5);

    @RequestMapping("http.htm")
    public String http(@RequestBody String http){
        // A failure inside the task is never reported to this request's caller, because the reply
        // has already been returned.
        task.execute(() -> CenterApiUtils.sendAppInfo(ClientProperties.CenterApi.appHttp,http));
        return mobileAjaxReturn();
    }

    @RequestMapping("jvm.htm")
    public String jvm(@RequestBody String jvm){
        task.execute(() -> CenterApiUtils.sendAppInfo(ClientProperties.CenterApi.appJvm,jvm));
        return mobileAjaxReturn();
    }

    @Override
    public void destroy() {
        // shutdown stops the pool from accepting new tasks but lets tasks already queued run to
        // completion.
        task.shutdown();
    }
}
