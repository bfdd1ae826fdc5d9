/*
 * Holds one proxy client configuration: local listen ports, remote endpoint and credentials, DNS
 * servers, routing bypass and block lists, request headers and host mappings. Lombok @Data
 * generates the accessors. The two hand-written setters replace the generated setGlobalProxy and
 * setForwardDns and also rewrite the bypass maps. The constructor reads AppConfig.instance, so
 * that must be available before any instance is built.
 */
package com.valrevio.cloudpn.bean;

import com.valrevio.cloudpn.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class V2Set {

    private String listenIp;
    private int socksPort;
    private int httpPort;
    private String remoteIp;
    private String remoteHost;
    private int remotePort;
    private String token;
    private String id;
    private String path;
    private boolean globalProxy;
    private Map<String, Boolean> domainByPass = new HashMap<>();
    private Map<String, Boolean> ipByPass = new HashMap<>();
    private List<String> domainBlock = new ArrayList<>();
    private List<String> ipBlock = new ArrayList<>();
    private String localDns;
    private int localDnsPort;
    private String remoteDns;
    private int remoteDnsPort;
    private boolean forwardDns;
    private int listenDnsPort = 10807;
    private List<String> headers = new ArrayList<>();
    private Map<String, String> hosts = new HashMap<>();

    public V2Set() {
        // The API host domain starts in the domain map with false; only the
        // global-without-forwarding branch below removes it.
        domainByPass.put(AppConfig.instance.getApi().getHostDomain(), false);
        ipByPass.put("geoip:private", true);

        localDns = "223.5.5.5";
        localDnsPort = 53;
        remoteDns = "8.8.8.8";
        remoteDnsPort = 53;

        String version = AppConfig.instance.getVersionName();

        // Each header embeds the app version name read once above.
        headers.add("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3314.0 VCloud/" + version + " Safari/537.36 SE 2.X MetaSr 1.0");
        headers.add("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.87 VCloud/" + version + " Safari/537.36 Edg/80.0.361.48");
        headers.add("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 VCloud/" + version + " Safari/537.36");
    }

    // Non-global mode routes Chinese traffic directly; global mode drops those bypass rules
    public void setGlobalProxy(boolean globalProxy) {
        this.globalProxy = globalProxy;
        if (!globalProxy) {
            ipByPass.put("geoip:cn", true);
            domainByPass.put("geosite:geolocation-cn", true);
            domainByPass.put("domain:baidu.com", true);
            domainByPass.put("geosite:google", false);
            hosts.put("domain:googleapis.cn", "googleapis.com");
        } else if (!forwardDns) {
            ipByPass.remove("geoip:cn");
            domainByPass.remove("geosite:google");
            domainByPass.remove("geosite:geolocation-cn");
            domainByPass.remove(AppConfig.instance.getApi().getHostDomain());
        } else {
            // Clears both maps, including the API host domain, then re-adds geoip:private as the
            // only remaining rule.
            domainByPass.clear();
            ipByPass.clear();
            ipByPass.put("geoip:private", true);
        }
    }

    public void setForwardDns(boolean forwardDns) {
        this.forwardDns = forwardDns;
        // Acts only when global mode is already on; calling setForwardDns(false) later does not
        // restore the cleared entries.
        if (forwardDns && globalProxy) {
            domainByPass.clear();
            ipByPass.clear();
            ipByPass.put("geoip:private", true);
        }
    }
}
