/*
 * Calls a remote platform whose base URL comes from the Spring property golden.guthon.url, read
 * once and kept in a static field. getPackInfo and isCanAccessInternate both build on that URL.
 * generateAppId is a plain hash of "ip@path", the same input BillNoComps uses.
 */
package com.lorrilio.saas.servo.center.common;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.framework.boot.core.spring.BeanFactory;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.framework.boot.webs.utils.bean.BaseResult;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.core.env.Environment;

public class InstallAppUtils {
    
    
    /**
     * Filled on the first call to getGuthonDevUrl; later calls return it without reading the
     * environment again.
     */
    private static String guthonDevUrl = null;

    /**
     * 生成应用Id
     *
     * @param ip
     * @param path
     */
    public static String generateAppId(String ip, String path) {
        // 应用ID-MD5： IP地址 @ 应用路径
        return StringUtil.getMd5(String.format("%s@%s", ip, path));
    }
    
    public static String getGuthonDevUrl(){
        if(StringUtil.isNotNull(guthonDevUrl)){
            return guthonDevUrl;
        }
        
        Environment environment = BeanFactory.getBean(Environment.class);
        
        guthonDevUrl = environment.getProperty("golden.guthon.url", "https://dev.platform.example");
        
        return guthonDevUrl;
    }
    
    public static OpRunPack getPackInfo(String t){
        // 请求获取运行包信息 Url

        String url = getGuthonDevUrl();
        String suburl = "open/basesetup/runpack/getServerRunPackInfo.htm";
        
        // For base URL B and type 1 this gives
        // "B/open/basesetup/runpack/getServerRunPackInfo.htm?packType=1".
        url = String.format("%s/%s?packType=%s", url, suburl, t);
        
        try {
            byte[] buffer = HttpPost.doGet(url);
            
            if(null==buffer) return null;
            
            String json = new String(buffer, StandardCharsets.UTF_8);
            
            BaseResult br = StringUtil.fromJson(json, BaseResult.class);
            
            Map<String, Object> data = (Map<String, Object>) br.getData();
            
            // The "bean" entry arrives as a generic map, so it is serialised back to JSON and
            // parsed again to get a typed OpRunPack.
            json = StringUtil.toJson(data.get("bean"));
            
            OpRunPack pack = StringUtil.fromJson(json, OpRunPack.class);

            String fileurl = (String) data.get("fileUrl");
            
            // Turns the pack's relative file path into a full download URL by prefixing the
            // "fileUrl" value from the same reply.
            fileurl = fileurl + pack.getFilePath();
            
            pack.setFilePath(fileurl);
            
            return pack;
        } catch (Exception e) {
            // Any failure, including a missing data map or bean, is printed here and ends in the
            // null below.
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * 是否可以访问外网
     */
    public static boolean isCanAccessInternate(){
        String url = getGuthonDevUrl();
        url = String.format("%s/open/login/ask.htm", url);
        
        
        try {
            byte[] buffer = HttpPost.doGet(url);
            
            // Any non-null reply counts as reachable; its content is not checked.
            return null!=buffer;
        } catch (Exception e) {
        }
        
        return false;
    }
}
