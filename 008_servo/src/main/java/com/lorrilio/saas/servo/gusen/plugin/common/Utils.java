/*
 * Reports plugin data to a local client over HTTP, on the port given by "servo.client.port" in
 * user.dir/libs/servo.properties. The port is read once during class initialization; without it no
 * thread pool is created and isRun returns false. A failed post records errTime, which makes isRun
 * return false for ten minutes. HTTP info is posted on the pool, while JVM info is posted on the
 * caller's thread.
 */
package com.lorrilio.saas.servo.gusen.plugin.common;

import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.framework.boot.utils.utils.http.v3.HttpPost;
import com.lorrilio.saas.servo.api.bean.gusen.plugin.HttpInfoBean;
import com.lorrilio.saas.servo.api.bean.gusen.plugin.JvmInfoBean;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static Logger log = LoggerFactory.getLogger(Utils.class);
    private static Properties props = null;
    /**
     * Declaration order matters: props is set to null before this initializer loads the file, so a
     * props declared below this line would wipe out the loaded Properties.
     */
    private static String port = getPropertie("servo.client.port");
    private static Long errTime = null;
    private static ExecutorService task = null;

    static {
        if (null != port) {
            // sendHttpInfo submits to this pool, so it needs the port to be configured.
            task = Executors.newFixedThreadPool(5);
        }
    }

    public static boolean isRun() {
        if (null == port) return false;
        // A local copy keeps the null check and the arithmetic on one value while send may update
        // errTime. After a failure at time t, isRun is false until t + 600000 ms, and the first
        // call after that clears errTime.
        Long t = errTime;
        if (t == null) return true;
        // 发送失败后暂停10分钟
        if (System.currentTimeMillis() > t + 60 * 10 * 1000) {
            errTime = null;
            return true;
        }
        return false;
    }

    public static String getPropertie(String key) {
        String value = null;
        try {
            // If the file cannot be loaded, props stays null, so each later call retries, logs and
            // returns null.
            if (null == props) {
                String path = String.format("%s/libs/servo.properties", System.getProperty("user.dir"));
                try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
                    props = new Properties();
                    props.load(in);
                }
            }
            return props.getProperty(key);
        } catch (Exception e) {
            log.error("获取servo.properties配置[{}]失败！", key);
        }
        return value;
    }

    public static void sendHttpInfo(HttpInfoBean info) {
        task.execute(() -> {
            send("http.htm", info);
        });
    }

    
    public static void sendJvmInfo(JvmInfoBean jvm) {
        send("jvm.htm", jvm);
    }
    
    private static void send(String suffix, Object obj) {
        String url = String.format("http://127.0.0.1:%s/servo/client/plugin/%s", port,suffix);
        try {
            String json = StringUtil.toJson(obj);
            json = new String(HttpPost.doPost(url, json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // This timestamp starts the pause that isRun enforces.
            errTime = System.currentTimeMillis();
            log.error("发送servo客户端失败，{}", url);
        }
    }
}
