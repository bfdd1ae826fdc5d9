/*
 * Checks two line rules: which line Utils.canUseVIP picks for an account, and what the routing
 * JSON saved after setGlobalProxy holds in each mode. node builds a NodeBean that varies only in
 * name, service level, delay and address, with a fixed websocket port, id and path. The second
 * test changes the shared proxy of AppConfig.instance and reads its output back through
 * G.getLocalData, so each read must come after the setGlobalProxy call it checks.
 */
package com.valrevio.cloudpn.vpn;

import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.bean.ProxyBean;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.Utils;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LineRulesTest extends AppTest {
    static NodeBean node(String name, int serviceType, int delay, String ip) {
        NodeBean node = new NodeBean();
        node.setNodeName(name);
        node.setServiceType(serviceType);
        node.setDelay(delay);
        node.setNodeWsip(ip);
        node.setNodeWsPort(20001);
        node.setNodeWsid("b831381d-6324-4d53-ad4f-8cda48b30811");
        node.setNodeWspath("/ws");
        return node;
    }

    @Test
    public void autoLineIsTheFastestReachableLineOfTheAccountsLevel() {
        // With no user, free-fast (40) is expected over free-slow (90), while free-down (delay -1)
        // and no-address, though its delay of 1 is lowest, are passed over, the latter for its
        // empty address.
        List<NodeBean> nodes = List.of(node("free-slow", -1, 90, "127.0.0.1"), node("free-down", -1, -1, "127.0.0.1"),
                node("free-fast", -1, 40, "127.0.0.1"), node("base-fastest", 0, 5, "127.0.0.1"),
                node("pro", 1, 2, "127.0.0.1"), node("no-address", -1, 1, ""));
        assertEquals("free-fast", Utils.canUseVIP(null, nodes, false).getNodeName());
        UserBean base = new UserBean();
        base.setServiceType(0);
        // A level-0 account is expected to get base-fastest, while pro, at level 1 with delay 2,
        // stays out of reach.
        assertEquals("base-fastest", Utils.canUseVIP(base, nodes, false).getNodeName());
        // With no reachable line the result is expected to be null.
        assertNull(Utils.canUseVIP(null, List.of(node("free-down", -1, -1, "127.0.0.1")), false));
    }

    @Test
    public void bypassModeRoutesChinaDirectAndGlobalModeDoesNot() {
        ProxyBean proxy = AppConfig.instance.getProxy();
        proxy.setNode(node("Free Tokyo", -1, 10, "127.0.0.1"));
        proxy.setGlobalProxy(false, 60);
        String bypass = G.getLocalData(AppConfig.instance.getAppContext(), "V2RayJson");
        assertTrue(bypass.contains("geoip:cn"));
        assertTrue(bypass.contains("geosite:geolocation-cn"));

        proxy.setGlobalProxy(true, 120);
        String global = G.getLocalData(AppConfig.instance.getAppContext(), "V2RayJson");
        assertFalse(global.contains("geoip:cn"));
        assertTrue(global.contains("geoip:private"));
        assertEquals("120", G.getLocalData(AppConfig.instance.getAppContext(), "ProxyStayMinute"));
    }
}
