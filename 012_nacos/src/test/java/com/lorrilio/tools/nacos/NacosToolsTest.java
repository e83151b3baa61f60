/*
 * Runs NacosTools against a NacosStub on a local port, closed by try-with-resources, in one
 * sequence. It creates a namespace, registers two instances, lists services, edits one instance's
 * weight, reads it back and deletes it. Each step relies on the ones before it, so the calls must
 * stay in this order.
 */
package com.lorrilio.tools.nacos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrilio.tools.nacos.bean.Instance;
import com.lorrilio.tools.nacos.bean.Namespace;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import stubs.nacos.NacosStub;

/**
 * NacosTools against the Nacos stand-in (stubs/).
 */
class NacosToolsTest {

    private static final String HOST = "127.0.0.1";

    @Test
    void namespacesServicesAndInstances() throws Exception {
        try (NacosStub nacos = new NacosStub()) {
            Integer port = nacos.getPort();
            NacosTools.addNamespace(HOST, port, "dev", "开发环境", "desc");
            List<Namespace> spaces = NacosTools.getNamespaceList(HOST, port).getData();
            // The listing has public first and the added namespace after it, matched by show name.
            assertEquals(List.of("public", "开发环境"),
                    spaces.stream().map(Namespace::getNamespaceShowName).collect(Collectors.toList()));

            NacosTools.registInstance(HOST, port, "order-service", "10.0.0.5", 8081, true);
            NacosTools.registInstance(HOST, port, "user-service", "10.0.0.6", 8082, null);
            assertEquals(List.of("order-service", "user-service"), NacosTools.getServiceList(HOST, port, null).getDoms());
            // Both instances were registered with no namespace, so the dev namespace lists no
            // services.
            assertEquals(0, NacosTools.getServiceList(HOST, port, "dev").getCount());

            // edit and delete must reach the instance that register made
            NacosTools.editInstance(HOST, port, "order-service", "10.0.0.5", 8081, 2.5);
            // An empty namespace id here and null below both reach the namespace where
            // registration put the instance.
            List<Instance> hosts = NacosTools.getInstanceList(HOST, port, "", "order-service").getHosts();
            assertEquals(1, hosts.size());
            assertEquals("10.0.0.5", hosts.get(0).getIp());
            assertEquals(8081, hosts.get(0).getPort());
            assertEquals(2.5, hosts.get(0).getWeight());
            // The true passed when order-service was registered makes the instance read back as
            // not ephemeral.
            assertFalse(hosts.get(0).getEphemeral());

            NacosTools.deleteInstance(HOST, port, "order-service", "10.0.0.5", 8081);
            assertTrue(NacosTools.getInstanceList(HOST, port, null, "order-service").getHosts().isEmpty());
            // Deleting the only instance also drops order-service from the service list.
            assertEquals(List.of("user-service"), NacosTools.getServiceList(HOST, port, null).getDoms());
        }
    }
}
