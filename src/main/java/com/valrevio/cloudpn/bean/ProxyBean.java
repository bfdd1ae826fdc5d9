/*
 * Builds a V2Ray config from the held node and saves it to local data, so node must be set before
 * setGlobalProxy runs. The method fills a V2Set with the listen address and ports from AppConfig,
 * then adds the node's remote address, port, host, path and id, and the user's token. It then
 * creates the config and writes five values through G.setLocalData: the config text, the node as
 * JSON, the proxied app list, the bypass value and the stay minutes. Last, it hands the config to
 * AppConfig.
 */
package com.valrevio.cloudpn.bean;

import com.alibaba.fastjson.JSON;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.V2RayConfig;

import lombok.Data;

@Data
public class ProxyBean {
    private static final String TAG = "ProxyBean";
    private NodeBean node;

    public void setGlobalProxy(boolean isGlobal, int proxyStayMinute) {
        V2Set set = new V2Set();
        set.setGlobalProxy(isGlobal);
        set.setListenIp(AppConfig.V2Ray_ListenIP);
        set.setHttpPort(AppConfig.V2Ray_HttpPort);
        set.setSocksPort(AppConfig.V2Ray_SocksPort);

        // Global mode turns off both node DNS and DNS forwarding, and non-global mode turns both
        // on. This changes the held node, so the node JSON saved below includes the change.
        node.setEnableDns(!isGlobal);
        set.setForwardDns(!isGlobal);  //全局解析

        set.setRemoteIp(node.getNodeWsip());        //Address
        set.setRemotePort(node.getNodeWsPort());    //Port

        set.setRemoteHost(node.getNodeWsDomain());  //Host
        set.setPath(node.getNodeWspath());          //Path

        set.setId(node.getNodeWsid());              //ID
        // The token is sent only when user data exists and serviceType is 0 or more; for example,
        // -1 gives an empty token.
        set.setToken(AppConfig.instance.getUserData() != null && node.getServiceType() > -1 ?
                AppConfig.instance.getUserData().getUserToken() : "");  //Token

        V2RayConfig config = null;
        AppConfig appConfig = AppConfig.instance;
        try {
            config = V2RayConfig.Create(set);
            G.setLocalData(appConfig.getAppContext(), AppConfig.PREF_CURR_CONFIG, config.ConfigToString());
            G.setLocalData(appConfig.getAppContext(), AppConfig.PREF_CURR_SOCKS, JSON.toJSONString(node));

            // These are the values saved when no user data exists: an empty JSON array and an
            // empty bypass string.
            String proxyApps = "[]";
            String proxyByPass = "";
            if (appConfig.getUserData() != null) {
                proxyApps = appConfig.getUserData().getUserSetup().getProxyApps().toJSONString();
                proxyByPass = "" + appConfig.getUserData().getUserSetup().getProxyByPass();
            }

            G.setLocalData(appConfig.getAppContext(), AppConfig.PREF_CURR_APPS, proxyApps);
            G.setLocalData(appConfig.getAppContext(), AppConfig.PREF_CURR_ByPass, proxyByPass);
            G.setLocalData(appConfig.getAppContext(), AppConfig.PREF_CURR_StayMinute, "" + proxyStayMinute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even after a caught exception, so AppConfig gets null if V2RayConfig.Create
        // failed.
        appConfig.setV2ray(config);
    }
}
