/*
 * Static helpers that drive a Nacos server over its HTTP open API: each method builds a base URL
 * with getPrefixUrl, fills an insertion-ordered LinkedHashMap with parameters, and hands it to the
 * matching HttpUtil verb. Read calls parse the body into NamespaceList, ServiceList or
 * InstanceList with StringUtil.fromJson, while write calls pass it to isSuccess. Nothing is kept
 * between calls, so every call carries serverAddr and port itself. Any failure is reported through
 * BaseException.throwException with a Chinese prefix plus the caught exception's message.
 */
package com.lorrilio.tools.nacos;

import com.lorrilio.framework.boot.utils.exception.BaseException;
import com.lorrilio.framework.boot.utils.utils.StringUtil;
import com.lorrilio.tools.nacos.bean.InstanceList;
import com.lorrilio.tools.nacos.bean.NamespaceList;
import com.lorrilio.tools.nacos.bean.ServiceList;
import com.lorrilio.tools.nacos.http.HttpUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class NacosTools {

    /**
     * 查询命名空间列表
     */
    public static NamespaceList getNamespaceList(String serverAddr, Integer port) {
        // Passing null params makes HttpUtil.get request this URL with no query string.
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/console/namespaces";
        try {
            String json = HttpUtil.get(url, null);
            return StringUtil.fromJson(json, NamespaceList.class);
        } catch (Exception e) {
            // The null returned below is reached only if throwException returns instead of
            // throwing.
            BaseException.throwException("获取命名空间列表失败：{}", e.getMessage());
            return null;
        }
    }

    /**
     * 新增命名空间
     */
    public static void addNamespace(String serverAddr, Integer port, String customNamespaceId,
                                    String namespaceName, String namespaceDesc) {
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/console/namespaces";
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            // A null customNamespaceId stays in the map, but getRequestParams skips null values,
            // so it is left out of the body; a blank but non-null description is dropped here
            // instead.
            data.put("customNamespaceId", customNamespaceId);
            data.put("namespaceName", namespaceName);
            if (StringUtil.isNotBlank(namespaceDesc)) {
                data.put("namespaceDesc", namespaceDesc);
            }
            // isSuccess accepts only a reply that trims to exactly "true" or "ok"; anything it
            // raises is caught below and reported again with this method's prefix.
            isSuccess(HttpUtil.post(url, data));
        } catch (Exception e) {
            BaseException.throwException("新增命名空间失败：{}", e.getMessage());
        }
    }

    /**
     * 查询命名空间下的服务
     */
    public static ServiceList getServiceList(String serverAddr, Integer port, String namespaceId) {
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/ns/service/list";
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            // Only page 1 with pageSize 1000 is requested and no later page is fetched, so a
            // namespace holding more services than one page returns only that first page.
            data.put("pageNo", 1);
            data.put("pageSize", 1000);
            // A blank namespaceId is omitted, leaving the namespace choice to the server.
            if (StringUtil.isNotBlank(namespaceId)) {
                data.put("namespaceId", namespaceId);
            }
            String json = HttpUtil.get(url, data);
            return StringUtil.fromJson(json, ServiceList.class);
        } catch (Exception e) {
            BaseException.throwException("获取命名空间下的服务列表失败：{}", e.getMessage());
            return null;
        }
    }

    /**
     * 获取实例列表
     */
    public static InstanceList getInstanceList(String serverAddr, Integer port, String namespaceId, String serviceName) {
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/ns/instance/list";
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            // Both values are put even when null; getRequestParams skips null entries, so a null
            // namespaceId is simply absent from the query string.
            data.put("namespaceId", namespaceId);
            data.put("serviceName", serviceName);
            String json = HttpUtil.get(url, data);
            return StringUtil.fromJson(json, InstanceList.class);
        } catch (Exception e) {
            BaseException.throwException("获取实例列表失败：{}", e.getMessage());
            return null;
        }
    }

    /**
     * 注册实例
     */
    public static void registInstance(String serverAddr, Integer port, String serviceName, String ip,
                                      int instancePort, Boolean enabled) {
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/ns/instance";
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            // No namespaceId is sent, so the instance goes to the server's default namespace. A
            // null enabled is dropped from the request. Persistent (ephemeral=false), as edit and
            // delete address it, so it needs no heartbeat.
            data.put("serviceName", serviceName);
            data.put("ip", ip);
            data.put("port", instancePort);
            data.put("enabled", enabled);
            data.put("ephemeral", false);
            String json = HttpUtil.post(url, data);
            isSuccess(json);
        } catch (Exception e) {
            BaseException.throwException("注册实例失败：{}", e.getMessage());
        }
    }

    /**
     * 删除实例
     */
    public static void deleteInstance(String serverAddr, Integer port, String serviceName, String ip, int instancePort) {
        // Same URL as registInstance, sent as DELETE with the parameters written as a form body
        // rather than a query string; like registInstance it sends no namespaceId.
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/ns/instance";
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("serviceName", serviceName);
            data.put("ip", ip);
            data.put("port", instancePort);
            data.put("ephemeral", false);
            String json = HttpUtil.delete(url, data);
            isSuccess(json);
        } catch (Exception e) {
            BaseException.throwException("删除实例失败：{}", e.getMessage());
        }
    }

    /**
     * 修改实例
     */
    public static void editInstance(String serverAddr, Integer port, String serviceName, String ip,
                                    int instancePort, double weight) {
        String url = getPrefixUrl(serverAddr, port) + "/nacos/v1/ns/instance";
        try {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("serviceName", serviceName);
            data.put("ip", ip);
            data.put("port", instancePort);
            // The weight goes out through Double.toString, so 2 becomes "2.0" in the form body.
            data.put("weight", weight);
            // Sent as false, as in registInstance and deleteInstance: the instances are persistent.
            data.put("ephemeral", false);
            String json = HttpUtil.put(url, data);
            isSuccess(json);
        } catch (Exception e) {
            BaseException.throwException("修改实例失败：{}", e.getMessage());
        }
    }

    /**
     * 是否成功
     */
    public static void isSuccess(String json) {
        // Trimming lets replies with surrounding whitespace or a trailing newline pass, e.g. "
        // ok\n" becomes "ok"; the comparison is case-sensitive, so "OK" or "false" is reported as
        // a failure.
        json = json.trim();
        if (!"true".equals(json) && !"ok".equals(json)) {
            BaseException.throwException("操作失败！");
        }
    }

    /**
     * 获取前缀
     */
    public static String getPrefixUrl(String serverAddr, Integer port) {
        if (null == port) {
            port = 8848;
        }
        return "http://" + serverAddr + ":" + port;
    }
}
