/*
 * Asks one SvClient to install the file service. The constructor fixes the
 * /servo/client/fileservice/ prefix and a BaseResult<GusenResult> reply type, and install posts
 * the whole FileServiceBean through the inherited doPost and ignores the reply.
 */
package com.lorrilio.saas.servo.center.common.client.api;

import com.lorrilio.saas.servo.api.bean.fileservice.FileServiceBean;
import com.lorrilio.saas.servo.center.common.client.api.base.BaseApi;
import com.lorrilio.saas.servo.center.common.client.result.BaseResult;
import com.lorrilio.saas.servo.center.common.client.result.GusenResult;
import com.lorrilio.saas.servo.center.domain.model.domain.SvClient;
import com.google.gson.reflect.TypeToken;

public class FileServiceApi extends BaseApi {

    private FileServiceApi(SvClient client) {
        this.setBaseUrl("/servo/client/fileservice/");
        this.setClient(client);
        this.setTypeToken(new TypeToken<BaseResult<GusenResult>>() {
        });
    }

    public static FileServiceApi init(SvClient client) {
        return new FileServiceApi(client);
    }

    /**
     * 远程安装文件服务
     * @param installConf
     */
    public void install(FileServiceBean installConf) {
        this.doPost("install.htm", installConf );
    }
}
