/*
 * Client for the attach endpoint under /servo/client/arthas/ on one SvClient. Callers get an
 * instance through init, because the constructor is private.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.saas.servo.api.bean.arthas.ArthasBean;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.ArthasResult;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ArthasApi extends BaseApi{

    private ArthasApi(SvClient client) {
        setBaseUrl("/servo/client/arthas/");
        setClient(client);
        // Has the base class read replies as a BaseResult wrapping ArthasResult, which is the type
        // doGet yields in attach.
        setTypeToken(new TypeToken<BaseResult<ArthasResult>>(){});
    }

    public static ArthasApi init(SvClient client) {
        return new ArthasApi(client);
    }

    //附加应用
    public ArthasBean attach(String ip, String path){
        Map<String, String> map = new HashMap<>();
        map.put("ip", ip);
        map.put("path", path);

        // Sends ip and path as parameters and returns only the ArthasBean inside the reply.
        ArthasResult result = doGet("attach.htm", map);
        return result.getArthas();
    }
}
