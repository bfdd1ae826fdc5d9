/*
 * Builds a V2Ray client configuration as a tree of plain objects from a V2Set and renders it as
 * pretty-printed JSON with fastjson. Create fills one shared static V2RayConfig in a fixed order:
 * DNS servers, then socks and http inbounds plus an optional dokodemo-door DNS inbound, then
 * routing rules taken from the domain and IP bypass maps, then a vmess-over-WebSocket outbound
 * tagged proxy with freedom, blackhole and optional dns outbounds, and last policy and log
 * settings. Rules reach inbounds and outbounds only through tag strings, so proxy, direct, dns-in
 * and dns-out must match across those steps. ConfigToString serializes that same static object and
 * throws until Create has run once. The nested static classes mirror sections of the JSON and
 * provide the getters the serializer reads, plus value-based equals, hashCode and toString.
 */
package com.valrevio.cloudpn.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.valrevio.cloudpn.bean.V2Set;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Root of the configuration tree. fastjson writes one top-level key per getter, so the getter
 * names fix the JSON keys. The fields start with usable defaults (a log object, empty routing and
 * policy, zero-length inbound and outbound arrays), and Create replaces or fills them in.
 */
public class V2RayConfig {
    /**
     * Starts as a LogObject whose constructor already sets loglevel to warning; Create swaps in a
     * fresh LogObject with the same level on every call, so the default matters only for a config
     * that Create never touched.
     */
    private LogObject log = new LogObject();
    private ApiObject api;
    private DNS dns;
    /**
     * Holds no settings of its own and Create never replaces it. A plain Object's equals is
     * identity, so equals below treats two configs as equal on this field only when both hold the
     * very same object or both hold null.
     */
    private Object stats = new Object();
    /**
     * Starts non-null with an empty rule array, so getRouting does not return null before Create
     * runs; Create then replaces the whole object with a freshly built one.
     */
    private RoutingObject routing = new RoutingObject();
    /**
     * Created up front because Create reaches into it through getPolicy().getLevels() and
     * getPolicy().getSystem() with no null checks. Calling setPolicy(null), or setting a policy
     * whose levels map or system object is null, before Create makes Create throw
     * NullPointerException. Unlike routing and the arrays, Create keeps this object and adds to
     * it, so its contents carry over from one call to the next.
     */
    private PolicyObject policy = new PolicyObject();
    private ReverseObject reverse;
    /**
     * Zero-length arrays rather than null, so comparing, hashing or printing a config that Create
     * has not yet filled still sees real arrays; Create replaces both with arrays sized to what it
     * built.
     */
    private InboundObject[] inbounds = new InboundObject[0];
    private OutboundObject[] outbounds = new OutboundObject[0];
    /**
     * Create leaves this unset, so it stays null unless a caller sets it.
     */
    private V2RayConfig.TransportObject transport;
    /**
     * The single shared config that Create fills and ConfigToString reads. Create allocates it on
     * the first call only and rewrites it in place afterwards, so every call returns the same
     * object and any reference kept from an earlier call sees the newest settings. Nothing here
     * coordinates calls from several threads, so concurrent Create calls write into the same
     * object.
     */
    private static V2RayConfig instance;

    /**
     * Lets a subclass refuse equality. equals asks the other object whether it accepts this one,
     * so a subclass that narrows canEqual still keeps equals symmetric with this class.
     */
    protected boolean canEqual(Object other) {
        return other instanceof V2RayConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof V2RayConfig)) return false;
        V2RayConfig other = (V2RayConfig) o;
        // Checked on the other object rather than on this one. If o is a subclass whose canEqual
        // rejects V2RayConfig, the result is false here, just as it would be if the call ran the
        // other way round.
        if (!other.canEqual((Object) this)) return false;
        LogObject this$log = this.getLog();
        LogObject other$log = other.getLog();
        if (this$log == null ? other$log != null : !this$log.equals(other$log)) return false;
        ApiObject this$api = this.getApi();
        ApiObject other$api = other.getApi();
        if (this$api == null ? other$api != null : !this$api.equals(other$api)) return false;
        DNS this$dns = this.getDns();
        DNS other$dns = other.getDns();
        if (this$dns == null ? other$dns != null : !this$dns.equals(other$dns)) return false;
        Object this$stats = this.getStats();
        Object other$stats = other.getStats();
        // The stats comparison falls back to Object.equals for the default bare Object, which is
        // identity. Two separately constructed configs therefore differ here unless one stats
        // object was set on both.
        if (this$stats == null ? other$stats != null : !this$stats.equals(other$stats)) return false;
        RoutingObject this$routing = this.getRouting();
        RoutingObject other$routing = other.getRouting();
        if (this$routing == null ? other$routing != null : !this$routing.equals(other$routing)) return false;
        PolicyObject this$policy = this.getPolicy();
        PolicyObject other$policy = other.getPolicy();
        if (this$policy == null ? other$policy != null : !this$policy.equals(other$policy)) return false;
        ReverseObject this$reverse = this.getReverse();
        ReverseObject other$reverse = other.getReverse();
        if (this$reverse == null ? other$reverse != null : !this$reverse.equals(other$reverse)) return false;
        // Arrays.deepEquals treats two null arrays as equal, compares lengths, and then compares
        // each InboundObject with its equals. Two configs built from the same V2Set values match
        // here even though their arrays are distinct objects.
        if (!Arrays.deepEquals(this.getInbounds(), other.getInbounds())) return false;
        if (!Arrays.deepEquals(this.getOutbounds(), other.getOutbounds())) return false;
        V2RayConfig.TransportObject this$transport = this.getTransport();
        V2RayConfig.TransportObject other$transport = other.getTransport();
        if (this$transport == null ? other$transport != null : !this$transport.equals(other$transport)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        LogObject $log = this.getLog();
        result = result * PRIME + ($log == null ? 43 : $log.hashCode());
        ApiObject $api = this.getApi();
        result = result * PRIME + ($api == null ? 43 : $api.hashCode());
        DNS $dns = this.getDns();
        result = result * PRIME + ($dns == null ? 43 : $dns.hashCode());
        Object $stats = this.getStats();
        result = result * PRIME + ($stats == null ? 43 : $stats.hashCode());
        RoutingObject $routing = this.getRouting();
        result = result * PRIME + ($routing == null ? 43 : $routing.hashCode());
        PolicyObject $policy = this.getPolicy();
        result = result * PRIME + ($policy == null ? 43 : $policy.hashCode());
        ReverseObject $reverse = this.getReverse();
        result = result * PRIME + ($reverse == null ? 43 : $reverse.hashCode());
        // Arrays.deepHashCode hashes the arrays by content, which agrees with the deepEquals check
        // in equals; a null array contributes 0.
        result = result * PRIME + Arrays.deepHashCode(this.getInbounds());
        result = result * PRIME + Arrays.deepHashCode(this.getOutbounds());
        V2RayConfig.TransportObject $transport = this.getTransport();
        result = result * PRIME + ($transport == null ? 43 : $transport.hashCode());
        return result;
    }

    public void setApi(final ApiObject api) {
        this.api = api;
    }

    public void setDns(final DNS dns) {
        this.dns = dns;
    }

    /**
     * Stores the given array itself, not a copy. Later writes into that array show up in this
     * config and in its JSON output.
     */
    public void setInbounds(final InboundObject[] inbounds) {
        this.inbounds = inbounds;
    }

    public void setLog(final LogObject log) {
        this.log = log;
    }

    public void setOutbounds(final OutboundObject[] outbounds) {
        this.outbounds = outbounds;
    }

    public void setPolicy(final PolicyObject policy) {
        this.policy = policy;
    }

    public void setReverse(final ReverseObject reverse) {
        this.reverse = reverse;
    }

    public void setRouting(final RoutingObject routing) {
        this.routing = routing;
    }

    /**
     * Accepts any object; it is written under the stats key exactly as given, through getStats.
     */
    public void setStats(final Object stats) {
        this.stats = stats;
    }

    public void setTransport(final V2RayConfig.TransportObject transport) {
        this.transport = transport;
    }

    @Override
    public String toString() {
        // Arrays are printed with Arrays.deepToString so their elements appear instead of the
        // identity text a bare array prints; each nested object prints through its own toString.
        return "V2RayConfig(log=" + this.getLog() + ", api=" + this.getApi() + ", dns=" + this.getDns() + ", stats=" + this.getStats() + ", routing=" + this.getRouting() + ", policy=" + this.getPolicy() + ", reverse=" + this.getReverse() + ", inbounds=" + Arrays.deepToString(this.getInbounds()) + ", outbounds=" + Arrays.deepToString(this.getOutbounds()) + ", transport=" + this.getTransport() + ")";
    }

    /**
     * These getters are what fastjson reads when ConfigToString serializes the config. Each getter
     * name fixes a top-level JSON key, for example getLog gives log.
     */
    public LogObject getLog() {
        return log;
    }

    public ApiObject getApi() {
        return api;
    }

    public DNS getDns() {
        return dns;
    }

    public Object getStats() {
        return stats;
    }

    public RoutingObject getRouting() {
        return routing;
    }

    public PolicyObject getPolicy() {
        return policy;
    }

    public ReverseObject getReverse() {
        return reverse;
    }

    /**
     * Returns the live array held by this config, so writing into it changes the config directly.
     */
    public InboundObject[] getInbounds() {
        return inbounds;
    }

    public OutboundObject[] getOutbounds() {
        return outbounds;
    }

    /**
     * Returns the same nested type as the field. Create never sets it, so this returns null unless
     * setTransport was called.
     */
    public TransportObject getTransport() {
        return transport;
    }

    /**
     * Collects the keys of list whose Boolean value equals isProxy and returns them as an array,
     * or null when none match. With list {a=true, b=false}, isProxy true gives [a] and isProxy
     * false gives [b]. An empty map, or one with no matching values, gives null rather than a
     * zero-length array. Key order follows the map's own iteration order.
     */
    public static String[] getRules(Map<String, Boolean> list, boolean isProxy) {
        List<String> arr = new ArrayList<>();

        for (Map.Entry<String, Boolean> item : list.entrySet()) {
            // The Boolean value is unboxed for the == comparison, so a null value in the map
            // throws NullPointerException here.
            if (item.getValue() == isProxy) {
                arr.add(item.getKey());
            }
        }

        // Stays null when arr is empty, so callers must test for null, not for length zero.
        String[] result = null;
        if (arr.size() > 0) {
            result = new String[arr.size()];
            // toArray copies into an array sized exactly to arr, so it fills that array and no new
            // one is allocated.
            arr.toArray(result);
        }

        return result;
    }

    // 创建v2ray配置项
    public static V2RayConfig Create(V2Set v) {
        // Builds the whole configuration from v into the shared instance: DNS first, then
        // inbounds, routing, outbounds, policy and log. The instance is created on the first call
        // only. Later calls overwrite dns, inbounds, routing, outbounds and log, but they keep the
        // policy object. Create also writes the DNS addresses into the map returned by
        // v.getIpByPass(), so the caller's V2Set changes as a side effect, and a repeated call
        // with the same V2Set finds those entries already there.
        if (instance == null) {
            instance = new V2RayConfig();
        }

        // DNS配置
        DNS dns = new DNS();
        // Typed as a list of Object because DNS.setServers takes an Object array; here it holds
        // only ServerObject entries.
        List<Object> dnsServers = new ArrayList<>();
        // The hosts map is stored by reference, so the DNS section reflects any later change to
        // the map that v holds.
        dns.setHosts(v.getHosts());

        // 添加远程DNS服务器
        ServerObject remoteDnsServer = new ServerObject();
        // The remote server is added first whatever forwardDns says, so it is always the first
        // entry of the servers array. Only its address is set; port and the other fields stay
        // null.
        remoteDnsServer.setAddress(v.getRemoteDns());
        dnsServers.add(remoteDnsServer);

        // forwardDns switches four linked pieces on together: this local DNS server, the
        // dokodemo-door inbound tagged dns-in, the routing rule from dns-in to dns-out, and the
        // dns outbound tagged dns-out. Adding or removing one without the others leaves a tag that
        // no inbound, rule or outbound matches.
        if (v.isForwardDns()) {
            // 添加本地DNS服务器
            ServerObject localDnsServer = new ServerObject();
            // The local server goes second in the servers array. The next step ties it to the
            // domain list geosite:geolocation-cn, so it is paired with the names in that list,
            // while the remote server has no domain list.
            localDnsServer.setAddress(v.getLocalDns());

            // 启用国内域名解析策略
            localDnsServer.setDomains(new String[]{"geosite:geolocation-cn"});
            dnsServers.add(localDnsServer);
        }

        // Copies the list into an Object array of exactly its size: one entry without forwardDns,
        // two with it.
        Object[] servers = new Object[dnsServers.size()];
        dnsServers.toArray(servers);
        dns.setServers(servers);
        instance.setDns(dns);

        // 入站协议配置
        List<InboundObject> inboundList = new ArrayList<>();

        // socks入站代理
        InboundObject socksInbound = new InboundObject();
        socksInbound.setListen(v.getListenIp());
        socksInbound.setPort(v.getSocksPort());
        // The protocol and tag are the same string. Routing rules refer to inbounds only by tag,
        // so renaming the tag does not change the protocol, and the reverse is also true.
        socksInbound.setProtocol("socks");
        socksInbound.setTag("socks");
        InboundConfigurationObject socksSettings = new InboundConfigurationObject();
        // noauth means no username or password on the socks port. udp true lets it carry UDP as
        // well as TCP, which the DNS traffic routed below relies on.
        socksSettings.setAuth("noauth");
        // The settings object also carries userLevel 8 from its constructor, which matches the
        // level 8 entry Create adds to the policy levels map.
        socksSettings.setUdp(true);
        socksInbound.setSettings(socksSettings);

        // 启用域名分流，基于协议分流
        SniffingObject sniffing = new SniffingObject();
        // Sniffing with destOverride http and tls lets V2Ray read the HTTP host or TLS server name
        // of socks traffic and route it by domain, so the domain rules below can apply to
        // connections that arrived as plain IP addresses. Only the socks inbound gets this; the
        // http inbound is left without it.
        sniffing.setEnabled(true);
        // Each call builds a new two-element array, so the SniffingObject never shares its array
        // with another instance.
        sniffing.setDestOverride(new String[] {"http", "tls"});
        socksInbound.setSniffing(sniffing);
        inboundList.add(socksInbound);

        // http入站代理
        InboundObject httpInbound = new InboundObject();
        httpInbound.setListen(v.getListenIp());
        httpInbound.setPort(v.getHttpPort());
        httpInbound.setProtocol("http");
        httpInbound.setTag("http");
        // An otherwise empty settings object, still with userLevel 8 from its constructor, so the
        // http inbound carries a settings key rather than none.
        httpInbound.setSettings(new InboundConfigurationObject());
        inboundList.add(httpInbound);

        // dns入站代理
        if (v.isForwardDns()) {
            // dokodemo-door forwards whatever reaches its port to one fixed target. Here that
            // target is the remote DNS address at remoteDnsPort, over both TCP and UDP, so local
            // DNS queries are relayed to the remote resolver.
            InboundConfigurationObject dnsSettings = new InboundConfigurationObject();
            // The target address comes from the same getRemoteDns value used for the first DNS
            // server and for the proxy IP rule added further on.
            dnsSettings.setAddress(v.getRemoteDns());
            dnsSettings.setPort(v.getRemoteDnsPort());
            // The comma-separated text tcp,udp is passed as one string and not as an array; the
            // network field is a String.
            dnsSettings.setNetwork("tcp,udp");

            InboundObject dnsInbound = new InboundObject();
            dnsInbound.setListen(v.getListenIp());
            // Listens on its own port from v, separate from the socks and http ports; the three
            // inbounds share the same listen address.
            dnsInbound.setPort(v.getListenDnsPort());
            dnsInbound.setProtocol("dokodemo-door");
            // The routing rule built below matches this exact tag to send its traffic to the
            // dns-out outbound.
            dnsInbound.setTag("dns-in");
            dnsInbound.setSettings(dnsSettings);
            inboundList.add(dnsInbound);
        }

        // The inbound array ends up with two entries (socks, http) or three with the dns-in
        // inbound, in that order.
        InboundObject[] inbounds = new InboundObject[inboundList.size()];
        inboundList.toArray(inbounds);
        instance.setInbounds(inbounds);

        // 路由策略
        RoutingObject routing = new RoutingObject();
        // Rules collect in this list in the order they are added: the DNS rule, then the domain
        // rules, then the IP rules. That order is the order they take in the JSON rules array.
        List<RuleObject> routingRules = new ArrayList<>();
        // domainMatcher mph selects V2Ray's mph domain matching engine; IPIfNonMatch makes V2Ray
        // resolve a domain to an IP and try the IP rules when no domain rule matches it.
        routing.setDomainMatcher("mph");
        routing.setDomainStrategy("IPIfNonMatch");

        // 增加配置DNS规则
        if (v.isForwardDns()) {
            // The DNS rule is added first, before any user rule, so traffic from dns-in goes to
            // dns-out before the domain or IP rules can match it. After this rule the local DNS
            // address is put into the IP bypass map with true, which the IP loop turns into a
            // direct rule.
            RuleObject ruleDns = new RuleObject();
            ruleDns.setInboundTag(new String[]{"dns-in"});
            ruleDns.setOutboundTag("dns-out");
            // Sets type field again, the same value the RuleObject constructor already sets; every
            // rule built in Create carries this type.
            ruleDns.setType("field");
            routingRules.add(ruleDns);

            // 在穿透列表中添加本地DNS地址
            v.getIpByPass().put(v.getLocalDns(), true);
        }

        // 在代理列表中添加远程DNS地址
        v.getIpByPass().put(v.getRemoteDns(), false);

        // 处理域名分流规则
        for (Map.Entry<String, Boolean> item : v.getDomainByPass().entrySet()) {
            // Each entry of the domain bypass map becomes one rule holding exactly one domain. A
            // true value sends it to direct, a false value to proxy. For example, an entry k=true
            // gives domain [k] with outboundTag direct. No merging happens, so n entries give n
            // rules, in the map's iteration order.
            RuleObject rule = new RuleObject();
            // proxy is the default target and matches the tag of the vmess outbound built below;
            // the following if switches only the true case to direct.
            rule.setOutboundTag("proxy");
            rule.setType("field");

            // The Boolean value is unboxed here, so a null value in the bypass map throws
            // NullPointerException.
            if (item.getValue()) {
                rule.setOutboundTag("direct");
            }

            rule.setDomain(new String[]{item.getKey()});
            routingRules.add(rule);
        }

        // 处理IP分流规则
        for (Map.Entry<String, Boolean> item : v.getIpByPass().entrySet()) {
            // This loop runs over the IP bypass map after Create's own entries have been added:
            // the remote DNS address with false, and the local DNS address with true when
            // forwardDns is on. If both DNS addresses are the same string, the later put of false
            // wins, so that address is proxied. Each entry becomes one rule with one IP, true to
            // direct and false to proxy, placed after every domain rule.
            RuleObject rule = new RuleObject();
            rule.setOutboundTag("proxy");
            rule.setType("field");

            if (item.getValue()) {
                rule.setOutboundTag("direct");
            }

            // The key is passed to the rule unchanged, as given in the map.
            rule.setIp(new String[]{item.getKey()});
            routingRules.add(rule);
        }

        // Copies the rules into an array of exactly their count. With forwardDns off and both
        // bypass maps empty apart from the remote DNS entry, that count is 1.
        RuleObject[] rules = new RuleObject[routingRules.size()];
        routingRules.toArray(rules);
        routing.setRules(rules);
        instance.setRouting(routing);

        // 出站协议配置
        List<OutboundObject> outboundList = new ArrayList<>();

        // vmess出站代理
        OutboundObject vmessOutbound = new OutboundObject();
        // The vmess outbound is tagged proxy, the target named by every false entry in the bypass
        // maps.
        vmessOutbound.setProtocol("vmess");
        vmessOutbound.setTag("proxy");
        // A fresh MuxObject has enabled false and concurrency null, so the mux block is written
        // with multiplexing switched off.
        vmessOutbound.setMux(new MuxObject());
        OutboundConfigurationObject vmessSettings = new OutboundConfigurationObject();

        // 中继服务器
        ServerObject vmessServer = new ServerObject();
        // The server address and port come from v. The WebSocket Host header set below comes from
        // a separate remote host value, so the address connected to and the Host sent may differ.
        vmessServer.setAddress(v.getRemoteIp());
        vmessServer.setPort(v.getRemotePort());

        UserObject user = new UserObject();
        // Sets the same alterId 0 and security auto that the UserObject constructor already gives;
        // level stays at the constructor's 8.
        user.setAlterId(0);
        user.setSecurity("auto");
        user.setId(v.getId());
        // One server holding one user, wrapped in one-element arrays because vnext and users are
        // arrays in the JSON.
        vmessServer.setUsers(new UserObject[]{user});
        vmessSettings.setVnext(new ServerObject[]{vmessServer});
        vmessOutbound.setSettings(vmessSettings);

        // 流设置
        StreamSettingsObject streamSettings = new StreamSettingsObject();
        // The stream runs over WebSocket, replacing the tcp default of StreamSettingsObject;
        // security stays none.
        streamSettings.setNetwork("ws");
        streamSettings.setSecurity("none");

        // websocket流设置
        WebSocketObject wssettings = new WebSocketObject();
        // Uses the Boolean wrapper setter, so the value is written out; leaving it unset would
        // keep it null.
        wssettings.setConnectionReuse(true);
        // A new HashMap for each call, so headers from a previous Create are not carried into this
        // one.
        Map<String, String> headers = new HashMap<>();

        // 路径追加token
        String path = v.getPath();

        // TextUtils.isEmpty is true for null and for an empty string. In both cases the path is
        // kept as v gives it. Otherwise the token is joined with a slash, for example path /ws and
        // token t1 give /ws/t1.
        if (!TextUtils.isEmpty(v.getToken())) {
            path = path + "/" + v.getToken();
        }

        // Replaces the / default that the WebSocketObject constructor sets.
        wssettings.setPath(path);
        // A new Random each call, so every Create can pick a different User-Agent.
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so only the first three entries of v.getHeaders() can be
        // chosen, and the collection needs at least three entries for every draw to find one.
        String randomUa = v.getHeaders().get(random.nextInt(3));
        // The Host header uses the remote host from v, not the address the connection is made to.
        headers.put("Host", v.getRemoteHost());

        // 混淆一个随机UA
        headers.put("User-Agent", randomUa);
        // The map is stored by reference, after both entries have been put into it.
        wssettings.setHeaders(headers);
        streamSettings.setWssettings(wssettings);
        // A TLSObject with only allowInsecure set to false; the other TLS fields stay null. It is
        // attached while the stream security above stays none.
        TLSObject tlsSettings = new TLSObject();
        tlsSettings.setAllowInsecure(false);
        streamSettings.setTlssettings(tlsSettings);
        // The stream settings are attached only to the vmess outbound; freedom, blackhole and dns
        // have none.
        vmessOutbound.setStreamSettings(streamSettings);
        // Added first, so the vmess outbound is the first element of the outbounds array. V2Ray
        // treats the first outbound as the default for traffic that no rule matches.
        outboundList.add(vmessOutbound);

        // freedom协议出站
        OutboundObject freedomOutbound = new OutboundObject();
        // freedom sends traffic straight out. It is tagged direct, the target of every true entry
        // in the bypass maps and of the local DNS address.
        freedomOutbound.setProtocol("freedom");
        // An empty settings object, so the outbound carries a settings key with no members set.
        freedomOutbound.setSettings(new OutboundConfigurationObject());
        freedomOutbound.setTag("direct");
        outboundList.add(freedomOutbound);

        // blackhole协议出站
        OutboundObject blackHoleOutbound = new OutboundObject();
        // blackhole drops traffic. It is tagged block, a tag that none of the rules built in
        // Create point to.
        blackHoleOutbound.setProtocol("blackhole");
        blackHoleOutbound.setTag("block");
        OutboundConfigurationObject blackHoleSettings = new OutboundConfigurationObject();
        ResponseObject blackHoleResponse = new ResponseObject();
        // The response type http replaces the none default that the ResponseObject constructor
        // sets.
        blackHoleResponse.setType("http");
        blackHoleSettings.setResponse(blackHoleResponse);
        blackHoleOutbound.setSettings(blackHoleSettings);
        outboundList.add(blackHoleOutbound);

        // dns协议出站
        if (v.isForwardDns()) {
            // The dns outbound has only a protocol and a tag; its settings and stream settings
            // stay null. It pairs with the dns-in rule added earlier under the same forwardDns
            // flag.
            OutboundObject dnsOutbound = new OutboundObject();
            dnsOutbound.setProtocol("dns");
            dnsOutbound.setTag("dns-out");
            outboundList.add(dnsOutbound);
        }

        // The outbound order is vmess, freedom, blackhole, then dns when forwardDns is on, giving
        // three or four entries.
        OutboundObject[] outbounds = new OutboundObject[outboundList.size()];
        outboundList.toArray(outbounds);
        instance.setOutbounds(outbounds);

        // 其他配置
        instance.getPolicy().getLevels().put("8", new LevelPolicyObject());
        // Only the system flags are changed here, on the SystemPolicyObject created with the
        // policy. Just before this, the levels map gets a fresh LevelPolicyObject under the string
        // key 8, which replaces any entry of that key left from an earlier call. Key 8 matches the
        // default level of UserObject and InboundConfigurationObject.
        instance.getPolicy().getSystem().setStatsOutboundDownlink(true);
        instance.getPolicy().getSystem().setStatsOutboundUplink(true);

        // A new LogObject each call, with the same warning level its constructor already sets.
        LogObject log = new LogObject();
        log.setLoglevel("warning");
        instance.setLog(log);

        // Returns the shared instance itself, the same object every time, not a copy.
        return instance;
    }

    // 输出JSON字符串
    public String ConfigToString() throws Exception {
        // Reads the static instance, not this, so any V2RayConfig serializes the config that
        // Create built most recently. Before Create has ever run, instance is null and the method
        // throws a plain Exception with the message shown. PrettyFormat adds line breaks and
        // indentation. fastjson leaves out properties whose values are null by default, so unset
        // sections such as api, reverse and transport do not appear.
        if (instance != null) {
            return JSON.toJSONString(instance, SerializerFeature.PrettyFormat);
        } else {
            throw new Exception("Configuration not initialized");
        }
    }

    /**
     * The global transport section, holding one settings object per network type. Create never
     * sets it on the root, so it stays null there. Its six fields are all null until set, since
     * the constructor assigns nothing.
     */
    static class TransportObject {
        private V2RayConfig.TcpObject tcpSettings;
        private V2RayConfig.KcpObject kcpSettings;
        private V2RayConfig.WebSocketObject wsSettings;
        private V2RayConfig.HttpObject httpSettings;
        private V2RayConfig.DomainSocketObject dsSettings;
        private V2RayConfig.QUICObject quicSettings;

        public TransportObject() {
        }

        /**
         * Same subclass guard as in V2RayConfig: equals consults the other object's canEqual so a
         * narrowing subclass keeps equality symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.TransportObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.TransportObject)) return false;
            V2RayConfig.TransportObject other = (V2RayConfig.TransportObject) o;
            if (!other.canEqual((Object) this)) return false;
            V2RayConfig.TcpObject this$tcpSettings = this.getTcpSettings();
            V2RayConfig.TcpObject other$tcpSettings = other.getTcpSettings();
            if (this$tcpSettings == null ? other$tcpSettings != null : !this$tcpSettings.equals(other$tcpSettings))
                return false;
            V2RayConfig.KcpObject this$kcpSettings = this.getKcpSettings();
            V2RayConfig.KcpObject other$kcpSettings = other.getKcpSettings();
            if (this$kcpSettings == null ? other$kcpSettings != null : !this$kcpSettings.equals(other$kcpSettings))
                return false;
            V2RayConfig.WebSocketObject this$wsSettings = this.getWsSettings();
            V2RayConfig.WebSocketObject other$wsSettings = other.getWsSettings();
            if (this$wsSettings == null ? other$wsSettings != null : !this$wsSettings.equals(other$wsSettings))
                return false;
            V2RayConfig.HttpObject this$httpSettings = this.getHttpSettings();
            V2RayConfig.HttpObject other$httpSettings = other.getHttpSettings();
            if (this$httpSettings == null ? other$httpSettings != null : !this$httpSettings.equals(other$httpSettings))
                return false;
            V2RayConfig.DomainSocketObject this$dsSettings = this.getDsSettings();
            V2RayConfig.DomainSocketObject other$dsSettings = other.getDsSettings();
            if (this$dsSettings == null ? other$dsSettings != null : !this$dsSettings.equals(other$dsSettings))
                return false;
            V2RayConfig.QUICObject this$quicSettings = this.getQuicSettings();
            V2RayConfig.QUICObject other$quicSettings = other.getQuicSettings();
            if (this$quicSettings == null ? other$quicSettings != null : !this$quicSettings.equals(other$quicSettings))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            V2RayConfig.TcpObject $tcpSettings = this.getTcpSettings();
            result = result * PRIME + ($tcpSettings == null ? 43 : $tcpSettings.hashCode());
            V2RayConfig.KcpObject $kcpSettings = this.getKcpSettings();
            result = result * PRIME + ($kcpSettings == null ? 43 : $kcpSettings.hashCode());
            V2RayConfig.WebSocketObject $wsSettings = this.getWsSettings();
            result = result * PRIME + ($wsSettings == null ? 43 : $wsSettings.hashCode());
            V2RayConfig.HttpObject $httpSettings = this.getHttpSettings();
            result = result * PRIME + ($httpSettings == null ? 43 : $httpSettings.hashCode());
            V2RayConfig.DomainSocketObject $dsSettings = this.getDsSettings();
            result = result * PRIME + ($dsSettings == null ? 43 : $dsSettings.hashCode());
            V2RayConfig.QUICObject $quicSettings = this.getQuicSettings();
            result = result * PRIME + ($quicSettings == null ? 43 : $quicSettings.hashCode());
            return result;
        }

        public void setDsSettings(final V2RayConfig.DomainSocketObject dsSettings) {
            this.dsSettings = dsSettings;
        }

        public void setHttpSettings(final V2RayConfig.HttpObject httpSettings) {
            this.httpSettings = httpSettings;
        }

        public void setKcpSettings(final V2RayConfig.KcpObject kcpSettings) {
            this.kcpSettings = kcpSettings;
        }

        public void setQuicSettings(final V2RayConfig.QUICObject quicSettings) {
            this.quicSettings = quicSettings;
        }

        public void setTcpSettings(final V2RayConfig.TcpObject tcpSettings) {
            this.tcpSettings = tcpSettings;
        }

        public void setWsSettings(final V2RayConfig.WebSocketObject wsSettings) {
            this.wsSettings = wsSettings;
        }

        @Override
        public String toString() {
            // Prints each nested settings object through its toString, so nulls appear as null.
            return "V2RayConfig.TransportObject(tcpSettings=" + this.getTcpSettings() + ", kcpSettings=" + this.getKcpSettings() + ", wsSettings=" + this.getWsSettings() + ", httpSettings=" + this.getHttpSettings() + ", dsSettings=" + this.getDsSettings() + ", quicSettings=" + this.getQuicSettings() + ")";
        }

        /**
         * fastjson reads these getters, so the JSON keys are tcpSettings, kcpSettings, wsSettings,
         * httpSettings, dsSettings and quicSettings.
         */
        public V2RayConfig.TcpObject getTcpSettings() {
            return tcpSettings;
        }

        public V2RayConfig.KcpObject getKcpSettings() {
            return kcpSettings;
        }

        public V2RayConfig.WebSocketObject getWsSettings() {
            return wsSettings;
        }

        public V2RayConfig.HttpObject getHttpSettings() {
            return httpSettings;
        }

        public V2RayConfig.DomainSocketObject getDsSettings() {
            return dsSettings;
        }

        public V2RayConfig.QUICObject getQuicSettings() {
            return quicSettings;
        }
    }

    /**
     * Multiplexing settings of an outbound. Create attaches a fresh instance to the vmess
     * outbound, so enabled is false and concurrency is null there.
     */
    static class MuxObject {
        private boolean enabled;
        /**
         * An Integer rather than an int, so it can stay null and be left out of the JSON when
         * unset.
         */
        private Integer concurrency;

        public MuxObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.MuxObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.MuxObject)) return false;
            V2RayConfig.MuxObject other = (V2RayConfig.MuxObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.isEnabled() != other.isEnabled()) return false;
            Integer this$concurrency = this.getConcurrency();
            Integer other$concurrency = other.getConcurrency();
            if (this$concurrency == null ? other$concurrency != null : !this$concurrency.equals(other$concurrency))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isEnabled() ? 79 : 97);
            Integer $concurrency = this.getConcurrency();
            result = result * PRIME + ($concurrency == null ? 43 : $concurrency.hashCode());
            return result;
        }

        public void setConcurrency(final Integer concurrency) {
            this.concurrency = concurrency;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "V2RayConfig.MuxObject(enabled=" + this.isEnabled() + ", concurrency=" + this.getConcurrency() + ")";
        }

        /**
         * Named with is rather than get, the form fastjson accepts for a boolean getter, so the
         * key is enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

        public Integer getConcurrency() {
            return concurrency;
        }
    }

    /**
     * Holds one tag naming another outbound; Create never builds one, so outbounds it makes carry
     * no proxySettings.
     */
    static class ProxySettingsObject {
        private String tag;

        public ProxySettingsObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.ProxySettingsObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.ProxySettingsObject)) return false;
            V2RayConfig.ProxySettingsObject other = (V2RayConfig.ProxySettingsObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            return result;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.ProxySettingsObject(tag=" + this.getTag() + ")";
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * One user entry for a vmess server. Create builds one with the id from v and keeps the
     * constructor defaults for the rest; user and pass stay null.
     */
    static class UserObject {
        private String id;
        private int alterId;
        private int level;
        private String security;
        private String user;
        private String pass;

        /**
         * Defaults: alterId 0, level 8 and security auto. Level 8 matches the string key 8 that
         * Create puts into the policy levels map.
         */
        public UserObject() {
            this.alterId = 0;
            this.level = 8;
            this.security = "auto";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.UserObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.UserObject)) return false;
            V2RayConfig.UserObject other = (V2RayConfig.UserObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getAlterId() != other.getAlterId()) return false;
            if (this.getLevel() != other.getLevel()) return false;
            Object this$id = this.getId();
            Object other$id = other.getId();
            if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
            Object this$security = this.getSecurity();
            Object other$security = other.getSecurity();
            if (this$security == null ? other$security != null : !this$security.equals(other$security)) return false;
            Object this$user = this.getUser();
            Object other$user = other.getUser();
            if (this$user == null ? other$user != null : !this$user.equals(other$user)) return false;
            Object this$pass = this.getPass();
            Object other$pass = other.getPass();
            if (this$pass == null ? other$pass != null : !this$pass.equals(other$pass)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getAlterId();
            result = result * PRIME + this.getLevel();
            Object $id = this.getId();
            result = result * PRIME + ($id == null ? 43 : $id.hashCode());
            Object $security = this.getSecurity();
            result = result * PRIME + ($security == null ? 43 : $security.hashCode());
            Object $user = this.getUser();
            result = result * PRIME + ($user == null ? 43 : $user.hashCode());
            Object $pass = this.getPass();
            result = result * PRIME + ($pass == null ? 43 : $pass.hashCode());
            return result;
        }

        public void setAlterId(final int alterId) {
            this.alterId = alterId;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setLevel(final int level) {
            this.level = level;
        }

        public void setPass(final String pass) {
            this.pass = pass;
        }

        public void setSecurity(final String security) {
            this.security = security;
        }

        public void setUser(final String user) {
            this.user = user;
        }

        @Override
        public String toString() {
            // Prints every field, including pass, exactly as stored.
            return "V2RayConfig.UserObject(id=" + this.getId() + ", alterId=" + this.getAlterId() + ", level=" + this.getLevel() + ", security=" + this.getSecurity() + ", user=" + this.getUser() + ", pass=" + this.getPass() + ")";
        }

        public String getId() {
            return id;
        }

        public int getAlterId() {
            return alterId;
        }

        public int getLevel() {
            return level;
        }

        public String getSecurity() {
            return security;
        }

        public String getUser() {
            return user;
        }

        public String getPass() {
            return pass;
        }
    }

    /**
     * Used both for DNS servers and for vmess vnext entries. DNS servers get address and sometimes
     * domains; the vnext entry gets address, port and users. Fields a given use leaves null are
     * left out of the JSON.
     */
    static class ServerObject {
        private String address;
        /**
         * Integer so a DNS server without a port keeps it null; a primitive int would write 0
         * instead.
         */
        private Integer port;
        private String[] domains;
        private String[] expectIPs;
        private String clientIp;
        private String tag;
        private V2RayConfig.UserObject[] users;

        public ServerObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.ServerObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.ServerObject)) return false;
            V2RayConfig.ServerObject other = (V2RayConfig.ServerObject) o;
            if (!other.canEqual((Object) this)) return false;
            Integer this$port = this.getPort();
            Integer other$port = other.getPort();
            if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
            Object this$address = this.getAddress();
            Object other$address = other.getAddress();
            if (this$address == null ? other$address != null : !this$address.equals(other$address)) return false;
            if (!Arrays.deepEquals(this.getDomains(), other.getDomains())) return false;
            if (!Arrays.deepEquals(this.getExpectIPs(), other.getExpectIPs())) return false;
            Object this$clientIp = this.getClientIp();
            Object other$clientIp = other.getClientIp();
            if (this$clientIp == null ? other$clientIp != null : !this$clientIp.equals(other$clientIp)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            if (!Arrays.deepEquals(this.getUsers(), other.getUsers())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Integer $port = this.getPort();
            result = result * PRIME + ($port == null ? 43 : $port.hashCode());
            Object $address = this.getAddress();
            result = result * PRIME + ($address == null ? 43 : $address.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getDomains());
            result = result * PRIME + Arrays.deepHashCode(this.getExpectIPs());
            Object $clientIp = this.getClientIp();
            result = result * PRIME + ($clientIp == null ? 43 : $clientIp.hashCode());
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getUsers());
            return result;
        }

        public void setAddress(final String address) {
            this.address = address;
        }

        public void setClientIp(final String clientIp) {
            this.clientIp = clientIp;
        }

        public void setDomains(final String[] domains) {
            this.domains = domains;
        }

        public void setExpectIPs(final String[] expectIPs) {
            this.expectIPs = expectIPs;
        }

        public void setPort(final Integer port) {
            this.port = port;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        public void setUsers(final V2RayConfig.UserObject[] users) {
            this.users = users;
        }

        @Override
        public String toString() {
            // Each array is printed with deepToString, so domain lists and users show their
            // contents.
            return "V2RayConfig.ServerObject(address=" + this.getAddress() + ", port=" + this.getPort() + ", domains=" + Arrays.deepToString(this.getDomains()) + ", expectIPs=" + Arrays.deepToString(this.getExpectIPs()) + ", clientIp=" + this.getClientIp() + ", tag=" + this.getTag() + ", users=" + Arrays.deepToString(this.getUsers()) + ")";
        }

        public String getAddress() {
            return address;
        }

        public Integer getPort() {
            return port;
        }

        public String[] getDomains() {
            return domains;
        }

        public String[] getExpectIPs() {
            return expectIPs;
        }

        public String getClientIp() {
            return clientIp;
        }

        public String getTag() {
            return tag;
        }

        public V2RayConfig.UserObject[] getUsers() {
            return users;
        }
    }

    /**
     * The response type for a blackhole outbound. The constructor sets none; Create sets http for
     * its blackhole.
     */
    static class ResponseObject {
        private String type;

        public ResponseObject() {
            this.type = "none";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.ResponseObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.ResponseObject)) return false;
            V2RayConfig.ResponseObject other = (V2RayConfig.ResponseObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            return result;
        }

        public void setType(final String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "V2RayConfig.ResponseObject(type=" + this.getType() + ")";
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Settings of an outbound. vnext is filled for vmess, response for blackhole, and servers is
     * not set by Create. The freedom outbound gets an instance with all three null.
     */
    static class OutboundConfigurationObject {
        private V2RayConfig.ServerObject[] vnext;
        private V2RayConfig.ResponseObject response;
        private V2RayConfig.ServerObject[] servers;

        public OutboundConfigurationObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.OutboundConfigurationObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.OutboundConfigurationObject)) return false;
            V2RayConfig.OutboundConfigurationObject other = (V2RayConfig.OutboundConfigurationObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (!Arrays.deepEquals(this.getVnext(), other.getVnext())) return false;
            V2RayConfig.ResponseObject this$response = this.getResponse();
            V2RayConfig.ResponseObject other$response = other.getResponse();
            if (this$response == null ? other$response != null : !this$response.equals(other$response)) return false;
            if (!Arrays.deepEquals(this.getServers(), other.getServers())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + Arrays.deepHashCode(this.getVnext());
            V2RayConfig.ResponseObject $response = this.getResponse();
            result = result * PRIME + ($response == null ? 43 : $response.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getServers());
            return result;
        }

        public void setResponse(final V2RayConfig.ResponseObject response) {
            this.response = response;
        }

        public void setServers(final V2RayConfig.ServerObject[] servers) {
            this.servers = servers;
        }

        public void setVnext(final V2RayConfig.ServerObject[] vnext) {
            this.vnext = vnext;
        }

        @Override
        public String toString() {
            return "V2RayConfig.OutboundConfigurationObject(vnext=" + Arrays.deepToString(this.getVnext()) + ", response=" + this.getResponse() + ", servers=" + Arrays.deepToString(this.getServers()) + ")";
        }

        public V2RayConfig.ServerObject[] getVnext() {
            return vnext;
        }

        public V2RayConfig.ResponseObject getResponse() {
            return response;
        }

        public V2RayConfig.ServerObject[] getServers() {
            return servers;
        }
    }

    /**
     * One outbound entry. The tag is what routing rules name in outboundTag, and the protocol
     * selects how traffic leaves.
     */
    static class OutboundObject {
        private String sendThrough;
        private String protocol;
        private V2RayConfig.OutboundConfigurationObject settings;
        private String tag;
        private V2RayConfig.StreamSettingsObject streamSettings;
        private V2RayConfig.ProxySettingsObject proxySettings;
        private V2RayConfig.MuxObject mux;

        /**
         * The default protocol is freedom. Every outbound Create builds sets its protocol
         * explicitly, so this default shows only when an outbound is built elsewhere without one.
         */
        public OutboundObject() {
            this.protocol = "freedom";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.OutboundObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.OutboundObject)) return false;
            V2RayConfig.OutboundObject other = (V2RayConfig.OutboundObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$sendThrough = this.getSendThrough();
            Object other$sendThrough = other.getSendThrough();
            if (this$sendThrough == null ? other$sendThrough != null : !this$sendThrough.equals(other$sendThrough))
                return false;
            Object this$protocol = this.getProtocol();
            Object other$protocol = other.getProtocol();
            if (this$protocol == null ? other$protocol != null : !this$protocol.equals(other$protocol)) return false;
            V2RayConfig.OutboundConfigurationObject this$settings = this.getSettings();
            V2RayConfig.OutboundConfigurationObject other$settings = other.getSettings();
            if (this$settings == null ? other$settings != null : !this$settings.equals(other$settings)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            V2RayConfig.StreamSettingsObject this$streamSettings = this.getStreamSettings();
            V2RayConfig.StreamSettingsObject other$streamSettings = other.getStreamSettings();
            if (this$streamSettings == null ? other$streamSettings != null : !this$streamSettings.equals(other$streamSettings))
                return false;
            V2RayConfig.ProxySettingsObject this$proxySettings = this.getProxySettings();
            V2RayConfig.ProxySettingsObject other$proxySettings = other.getProxySettings();
            if (this$proxySettings == null ? other$proxySettings != null : !this$proxySettings.equals(other$proxySettings))
                return false;
            V2RayConfig.MuxObject this$mux = this.getMux();
            V2RayConfig.MuxObject other$mux = other.getMux();
            if (this$mux == null ? other$mux != null : !this$mux.equals(other$mux)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $sendThrough = this.getSendThrough();
            result = result * PRIME + ($sendThrough == null ? 43 : $sendThrough.hashCode());
            Object $protocol = this.getProtocol();
            result = result * PRIME + ($protocol == null ? 43 : $protocol.hashCode());
            V2RayConfig.OutboundConfigurationObject $settings = this.getSettings();
            result = result * PRIME + ($settings == null ? 43 : $settings.hashCode());
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            V2RayConfig.StreamSettingsObject $streamSettings = this.getStreamSettings();
            result = result * PRIME + ($streamSettings == null ? 43 : $streamSettings.hashCode());
            V2RayConfig.ProxySettingsObject $proxySettings = this.getProxySettings();
            result = result * PRIME + ($proxySettings == null ? 43 : $proxySettings.hashCode());
            V2RayConfig.MuxObject $mux = this.getMux();
            result = result * PRIME + ($mux == null ? 43 : $mux.hashCode());
            return result;
        }

        public void setMux(final V2RayConfig.MuxObject mux) {
            this.mux = mux;
        }

        public void setProtocol(final String protocol) {
            this.protocol = protocol;
        }

        public void setProxySettings(final V2RayConfig.ProxySettingsObject proxySettings) {
            this.proxySettings = proxySettings;
        }

        public void setSendThrough(final String sendThrough) {
            this.sendThrough = sendThrough;
        }

        public void setSettings(final V2RayConfig.OutboundConfigurationObject settings) {
            this.settings = settings;
        }

        public void setStreamSettings(final V2RayConfig.StreamSettingsObject streamSettings) {
            this.streamSettings = streamSettings;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.OutboundObject(sendThrough=" + this.getSendThrough() + ", protocol=" + this.getProtocol() + ", settings=" + this.getSettings() + ", tag=" + this.getTag() + ", streamSettings=" + this.getStreamSettings() + ", proxySettings=" + this.getProxySettings() + ", mux=" + this.getMux() + ")";
        }

        public String getSendThrough() {
            return sendThrough;
        }

        /**
         * Read by fastjson for the protocol key; every outbound Create builds sets it explicitly
         * instead of keeping the freedom default.
         */
        public String getProtocol() {
            return protocol;
        }

        public V2RayConfig.OutboundConfigurationObject getSettings() {
            return settings;
        }

        public String getTag() {
            return tag;
        }

        public V2RayConfig.StreamSettingsObject getStreamSettings() {
            return streamSettings;
        }

        public V2RayConfig.ProxySettingsObject getProxySettings() {
            return proxySettings;
        }

        public V2RayConfig.MuxObject getMux() {
            return mux;
        }
    }

    /**
     * Port allocation settings of an inbound: a strategy string and two optional numbers. Create
     * does not set it on any inbound, so allocate stays null there.
     */
    static class AllocateObject {
        private String strategy;
        private Integer refresh;
        private Integer concurrency;

        public AllocateObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.AllocateObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.AllocateObject)) return false;
            V2RayConfig.AllocateObject other = (V2RayConfig.AllocateObject) o;
            if (!other.canEqual((Object) this)) return false;
            Integer this$refresh = this.getRefresh();
            Integer other$refresh = other.getRefresh();
            if (this$refresh == null ? other$refresh != null : !this$refresh.equals(other$refresh)) return false;
            Integer this$concurrency = this.getConcurrency();
            Integer other$concurrency = other.getConcurrency();
            if (this$concurrency == null ? other$concurrency != null : !this$concurrency.equals(other$concurrency))
                return false;
            Object this$strategy = this.getStrategy();
            Object other$strategy = other.getStrategy();
            if (this$strategy == null ? other$strategy != null : !this$strategy.equals(other$strategy)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Integer $refresh = this.getRefresh();
            result = result * PRIME + ($refresh == null ? 43 : $refresh.hashCode());
            Integer $concurrency = this.getConcurrency();
            result = result * PRIME + ($concurrency == null ? 43 : $concurrency.hashCode());
            Object $strategy = this.getStrategy();
            result = result * PRIME + ($strategy == null ? 43 : $strategy.hashCode());
            return result;
        }

        public void setConcurrency(final Integer concurrency) {
            this.concurrency = concurrency;
        }

        public void setRefresh(final Integer refresh) {
            this.refresh = refresh;
        }

        public void setStrategy(final String strategy) {
            this.strategy = strategy;
        }

        @Override
        public String toString() {
            return "V2RayConfig.AllocateObject(strategy=" + this.getStrategy() + ", refresh=" + this.getRefresh() + ", concurrency=" + this.getConcurrency() + ")";
        }

        public String getStrategy() {
            return strategy;
        }

        public Integer getRefresh() {
            return refresh;
        }

        public Integer getConcurrency() {
            return concurrency;
        }
    }

    /**
     * Traffic sniffing settings of an inbound. Create builds one for the socks inbound with
     * enabled true and destOverride http and tls.
     */
    static class SniffingObject {
        private boolean enabled;
        /**
         * An array, compared and hashed by content through the Arrays deep methods below.
         */
        private String[] destOverride;

        public SniffingObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.SniffingObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.SniffingObject)) return false;
            V2RayConfig.SniffingObject other = (V2RayConfig.SniffingObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.isEnabled() != other.isEnabled()) return false;
            if (!Arrays.deepEquals(this.getDestOverride(), other.getDestOverride())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isEnabled() ? 79 : 97);
            result = result * PRIME + Arrays.deepHashCode(this.getDestOverride());
            return result;
        }

        public void setDestOverride(final String[] destOverride) {
            this.destOverride = destOverride;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return "V2RayConfig.SniffingObject(enabled=" + this.isEnabled() + ", destOverride=" + Arrays.deepToString(this.getDestOverride()) + ")";
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String[] getDestOverride() {
            return destOverride;
        }
    }

    /**
     * Socket options for a stream: a mark number, a TCP fast open flag and a tproxy string. Create
     * does not attach one.
     */
    static class SockoptObject {
        private int mark;
        private boolean tcpFastOpen;
        private String tproxy;

        public SockoptObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.SockoptObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.SockoptObject)) return false;
            V2RayConfig.SockoptObject other = (V2RayConfig.SockoptObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getMark() != other.getMark()) return false;
            if (this.isTcpFastOpen() != other.isTcpFastOpen()) return false;
            Object this$tproxy = this.getTproxy();
            Object other$tproxy = other.getTproxy();
            if (this$tproxy == null ? other$tproxy != null : !this$tproxy.equals(other$tproxy)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getMark();
            result = result * PRIME + (this.isTcpFastOpen() ? 79 : 97);
            Object $tproxy = this.getTproxy();
            result = result * PRIME + ($tproxy == null ? 43 : $tproxy.hashCode());
            return result;
        }

        public void setMark(final int mark) {
            this.mark = mark;
        }

        public void setTcpFastOpen(final boolean tcpFastOpen) {
            this.tcpFastOpen = tcpFastOpen;
        }

        public void setTproxy(final String tproxy) {
            this.tproxy = tproxy;
        }

        @Override
        public String toString() {
            return "V2RayConfig.SockoptObject(mark=" + this.getMark() + ", tcpFastOpen=" + this.isTcpFastOpen() + ", tproxy=" + this.getTproxy() + ")";
        }

        public int getMark() {
            return mark;
        }

        public boolean isTcpFastOpen() {
            return tcpFastOpen;
        }

        public String getTproxy() {
            return tproxy;
        }
    }

    /**
     * QUIC stream settings. The constructor sets security to none and leaves key and header null.
     */
    static class QUICObject {
        private String security;
        private String key;
        private V2RayConfig.HeaderObject header;

        public QUICObject() {
            this.security = "none";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.QUICObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.QUICObject)) return false;
            V2RayConfig.QUICObject other = (V2RayConfig.QUICObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$security = this.getSecurity();
            Object other$security = other.getSecurity();
            if (this$security == null ? other$security != null : !this$security.equals(other$security)) return false;
            Object this$key = this.getKey();
            Object other$key = other.getKey();
            if (this$key == null ? other$key != null : !this$key.equals(other$key)) return false;
            V2RayConfig.HeaderObject this$header = this.getHeader();
            V2RayConfig.HeaderObject other$header = other.getHeader();
            if (this$header == null ? other$header != null : !this$header.equals(other$header)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $security = this.getSecurity();
            result = result * PRIME + ($security == null ? 43 : $security.hashCode());
            Object $key = this.getKey();
            result = result * PRIME + ($key == null ? 43 : $key.hashCode());
            V2RayConfig.HeaderObject $header = this.getHeader();
            result = result * PRIME + ($header == null ? 43 : $header.hashCode());
            return result;
        }

        public void setHeader(final V2RayConfig.HeaderObject header) {
            this.header = header;
        }

        public void setKey(final String key) {
            this.key = key;
        }

        public void setSecurity(final String security) {
            this.security = security;
        }

        @Override
        public String toString() {
            return "V2RayConfig.QUICObject(security=" + this.getSecurity() + ", key=" + this.getKey() + ", header=" + this.getHeader() + ")";
        }

        public String getSecurity() {
            return security;
        }

        public String getKey() {
            return key;
        }

        public V2RayConfig.HeaderObject getHeader() {
            return header;
        }
    }

    /**
     * Settings for a domain socket stream, holding one path. Create does not use it, and the
     * constructor leaves path null.
     */
    static class DomainSocketObject {
        private String path;

        public DomainSocketObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.DomainSocketObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.DomainSocketObject)) return false;
            V2RayConfig.DomainSocketObject other = (V2RayConfig.DomainSocketObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$path = this.getPath();
            Object other$path = other.getPath();
            if (this$path == null ? other$path != null : !this$path.equals(other$path)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $path = this.getPath();
            result = result * PRIME + ($path == null ? 43 : $path.hashCode());
            return result;
        }

        public void setPath(final String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return "V2RayConfig.DomainSocketObject(path=" + this.getPath() + ")";
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * HTTP stream settings: a host array and a path that the constructor sets to /.
     */
    static class HttpObject {
        private String[] host;
        private String path;

        public HttpObject() {
            this.path = "/";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.HttpObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.HttpObject)) return false;
            V2RayConfig.HttpObject other = (V2RayConfig.HttpObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (!Arrays.deepEquals(this.getHost(), other.getHost())) return false;
            Object this$path = this.getPath();
            Object other$path = other.getPath();
            if (this$path == null ? other$path != null : !this$path.equals(other$path)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + Arrays.deepHashCode(this.getHost());
            Object $path = this.getPath();
            result = result * PRIME + ($path == null ? 43 : $path.hashCode());
            return result;
        }

        public void setHost(final String[] host) {
            this.host = host;
        }

        public void setPath(final String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return "V2RayConfig.HttpObject(host=" + Arrays.deepToString(this.getHost()) + ", path=" + this.getPath() + ")";
        }

        public String[] getHost() {
            return host;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * WebSocket stream settings. Create fills path, connectionReuse and headers for the vmess
     * outbound. The constructor sets the path to /, and Create replaces it with the path from v.
     */
    static class WebSocketObject {
        private String path;
        /**
         * A Boolean rather than a boolean, so it can stay null and be left out of the JSON when
         * not set.
         */
        private Boolean connectionReuse;
        private Map<String, String> headers;

        public WebSocketObject() {
            this.path = "/";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.WebSocketObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.WebSocketObject)) return false;
            V2RayConfig.WebSocketObject other = (V2RayConfig.WebSocketObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$connectionReuse = this.getConnectionReuse();
            Object other$connectionReuse = other.getConnectionReuse();
            if (this$connectionReuse == null ? other$connectionReuse != null : !this$connectionReuse.equals(other$connectionReuse))
                return false;
            Object this$path = this.getPath();
            Object other$path = other.getPath();
            if (this$path == null ? other$path != null : !this$path.equals(other$path)) return false;
            Object this$headers = this.getHeaders();
            Object other$headers = other.getHeaders();
            if (this$headers == null ? other$headers != null : !this$headers.equals(other$headers)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $connectionReuse = this.getConnectionReuse();
            result = result * PRIME + ($connectionReuse == null ? 43 : $connectionReuse.hashCode());
            Object $path = this.getPath();
            result = result * PRIME + ($path == null ? 43 : $path.hashCode());
            Object $headers = this.getHeaders();
            result = result * PRIME + ($headers == null ? 43 : $headers.hashCode());
            return result;
        }

        public void setConnectionReuse(final Boolean connectionReuse) {
            this.connectionReuse = connectionReuse;
        }

        public void setHeaders(final Map<String, String> headers) {
            this.headers = headers;
        }

        public void setPath(final String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return "V2RayConfig.WebSocketObject(connectionReuse=" + this.getConnectionReuse() + ", path=" + this.getPath() + ", headers=" + this.getHeaders() + ")";
        }

        public Boolean getConnectionReuse() {
            return connectionReuse;
        }

        public String getPath() {
            return path;
        }

        /**
         * Returns the map stored by setHeaders, not a copy, so changes to it appear in the JSON.
         */
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    /**
     * A header type holder whose constructor sets type none. QUICObject and KcpObject refer to it.
     */
    static class HeaderObject {
        private String type;

        public HeaderObject() {
            this.type = "none";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.HeaderObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.HeaderObject)) return false;
            V2RayConfig.HeaderObject other = (V2RayConfig.HeaderObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            return result;
        }

        public void setType(final String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "V2RayConfig.HeaderObject(type=" + this.getType() + ")";
        }

        public String getType() {
            return type;
        }
    }

    /**
     * KCP stream settings. The constructor sets mtu 1350, tti 50, uplinkCapacity 5,
     * downlinkCapacity 20 and both buffer sizes 2, and leaves congestion false and header null.
     * Create does not attach one.
     */
    static class KcpObject {
        private int mtu;
        private int tti;
        private int uplinkCapacity;
        private int downlinkCapacity;
        private boolean congestion;
        private int readBufferSize;
        private int writeBufferSize;
        private V2RayConfig.HeaderObject header;

        public KcpObject() {
            this.mtu = 1350;
            this.tti = 50;
            this.uplinkCapacity = 5;
            this.downlinkCapacity = 20;
            this.readBufferSize = 2;
            this.writeBufferSize = 2;
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.KcpObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.KcpObject)) return false;
            V2RayConfig.KcpObject other = (V2RayConfig.KcpObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getMtu() != other.getMtu()) return false;
            if (this.getTti() != other.getTti()) return false;
            if (this.getUplinkCapacity() != other.getUplinkCapacity()) return false;
            if (this.getDownlinkCapacity() != other.getDownlinkCapacity()) return false;
            if (this.isCongestion() != other.isCongestion()) return false;
            if (this.getReadBufferSize() != other.getReadBufferSize()) return false;
            if (this.getWriteBufferSize() != other.getWriteBufferSize()) return false;
            V2RayConfig.HeaderObject this$header = this.getHeader();
            V2RayConfig.HeaderObject other$header = other.getHeader();
            if (this$header == null ? other$header != null : !this$header.equals(other$header)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getMtu();
            result = result * PRIME + this.getTti();
            result = result * PRIME + this.getUplinkCapacity();
            result = result * PRIME + this.getDownlinkCapacity();
            result = result * PRIME + (this.isCongestion() ? 79 : 97);
            result = result * PRIME + this.getReadBufferSize();
            result = result * PRIME + this.getWriteBufferSize();
            V2RayConfig.HeaderObject $header = this.getHeader();
            result = result * PRIME + ($header == null ? 43 : $header.hashCode());
            return result;
        }

        public void setCongestion(final boolean congestion) {
            this.congestion = congestion;
        }

        public void setDownlinkCapacity(final int downlinkCapacity) {
            this.downlinkCapacity = downlinkCapacity;
        }

        public void setHeader(final V2RayConfig.HeaderObject header) {
            this.header = header;
        }

        public void setMtu(final int mtu) {
            this.mtu = mtu;
        }

        public void setReadBufferSize(final int readBufferSize) {
            this.readBufferSize = readBufferSize;
        }

        public void setTti(final int tti) {
            this.tti = tti;
        }

        public void setUplinkCapacity(final int uplinkCapacity) {
            this.uplinkCapacity = uplinkCapacity;
        }

        public void setWriteBufferSize(final int writeBufferSize) {
            this.writeBufferSize = writeBufferSize;
        }

        @Override
        public String toString() {
            return "V2RayConfig.KcpObject(mtu=" + this.getMtu() + ", tti=" + this.getTti() + ", uplinkCapacity=" + this.getUplinkCapacity() + ", downlinkCapacity=" + this.getDownlinkCapacity() + ", congestion=" + this.isCongestion() + ", readBufferSize=" + this.getReadBufferSize() + ", writeBufferSize=" + this.getWriteBufferSize() + ", header=" + this.getHeader() + ")";
        }

        public int getMtu() {
            return mtu;
        }

        public int getTti() {
            return tti;
        }

        public int getUplinkCapacity() {
            return uplinkCapacity;
        }

        public int getDownlinkCapacity() {
            return downlinkCapacity;
        }

        public boolean isCongestion() {
            return congestion;
        }

        public int getReadBufferSize() {
            return readBufferSize;
        }

        public int getWriteBufferSize() {
            return writeBufferSize;
        }

        public V2RayConfig.HeaderObject getHeader() {
            return header;
        }
    }

    /**
     * An HTTP response description. The constructor sets version 1.1, status 200 and reason OK,
     * all as strings, and leaves headers null.
     */
    static class HTTPResponseObject {
        private String version;
        private String status;
        private String reason;
        /**
         * Values are String arrays, so equals on this map compares each value with array equals,
         * which is identity. Two maps holding equal text in distinct arrays do not count as equal.
         */
        private Map<String, String[]> headers;

        public HTTPResponseObject() {
            this.version = "1.1";
            this.status = "200";
            this.reason = "OK";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.HTTPResponseObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.HTTPResponseObject)) return false;
            V2RayConfig.HTTPResponseObject other = (V2RayConfig.HTTPResponseObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$version = this.getVersion();
            Object other$version = other.getVersion();
            if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
            Object this$status = this.getStatus();
            Object other$status = other.getStatus();
            if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
            Object this$reason = this.getReason();
            Object other$reason = other.getReason();
            if (this$reason == null ? other$reason != null : !this$reason.equals(other$reason)) return false;
            Object this$headers = this.getHeaders();
            Object other$headers = other.getHeaders();
            if (this$headers == null ? other$headers != null : !this$headers.equals(other$headers)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $version = this.getVersion();
            result = result * PRIME + ($version == null ? 43 : $version.hashCode());
            Object $status = this.getStatus();
            result = result * PRIME + ($status == null ? 43 : $status.hashCode());
            Object $reason = this.getReason();
            result = result * PRIME + ($reason == null ? 43 : $reason.hashCode());
            Object $headers = this.getHeaders();
            result = result * PRIME + ($headers == null ? 43 : $headers.hashCode());
            return result;
        }

        public void setHeaders(final Map<String, String[]> headers) {
            this.headers = headers;
        }

        public void setReason(final String reason) {
            this.reason = reason;
        }

        public void setStatus(final String status) {
            this.status = status;
        }

        public void setVersion(final String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "V2RayConfig.HTTPResponseObject(version=" + this.getVersion() + ", status=" + this.getStatus() + ", reason=" + this.getReason() + ", headers=" + this.getHeaders() + ")";
        }

        public String getVersion() {
            return version;
        }

        public String getStatus() {
            return status;
        }

        public String getReason() {
            return reason;
        }

        public Map<String, String[]> getHeaders() {
            return headers;
        }
    }

    /**
     * An HTTP request description. The constructor sets version 1.1, method GET and a path array
     * holding /, and leaves headers null.
     */
    static class HTTPRequestObject {
        private String version;
        private String method;
        private String[] path;
        private Map<String, String[]> headers;

        public HTTPRequestObject() {
            this.version = "1.1";
            this.method = "GET";
            // A fresh one-element array for every instance, so instances never share their path
            // array.
            this.path = new String[]{"/"};
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.HTTPRequestObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.HTTPRequestObject)) return false;
            V2RayConfig.HTTPRequestObject other = (V2RayConfig.HTTPRequestObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$version = this.getVersion();
            Object other$version = other.getVersion();
            if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
            Object this$method = this.getMethod();
            Object other$method = other.getMethod();
            if (this$method == null ? other$method != null : !this$method.equals(other$method)) return false;
            if (!Arrays.deepEquals(this.getPath(), other.getPath())) return false;
            Object this$headers = this.getHeaders();
            Object other$headers = other.getHeaders();
            if (this$headers == null ? other$headers != null : !this$headers.equals(other$headers)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $version = this.getVersion();
            result = result * PRIME + ($version == null ? 43 : $version.hashCode());
            Object $method = this.getMethod();
            result = result * PRIME + ($method == null ? 43 : $method.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getPath());
            Object $headers = this.getHeaders();
            result = result * PRIME + ($headers == null ? 43 : $headers.hashCode());
            return result;
        }

        public void setHeaders(final Map<String, String[]> headers) {
            this.headers = headers;
        }

        public void setMethod(final String method) {
            this.method = method;
        }

        public void setPath(final String[] path) {
            this.path = path;
        }

        public void setVersion(final String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "V2RayConfig.HTTPRequestObject(version=" + this.getVersion() + ", method=" + this.getMethod() + ", path=" + Arrays.deepToString(this.getPath()) + ", headers=" + this.getHeaders() + ")";
        }

        public String getVersion() {
            return version;
        }

        public String getMethod() {
            return method;
        }

        public String[] getPath() {
            return path;
        }

        public Map<String, String[]> getHeaders() {
            return headers;
        }
    }

    /**
     * An HTTP header holder for TCP streams. type starts as http through its field initializer,
     * and request and response stay null until set.
     */
    static class HttpHeaderObject {
        private String type = "http";
        private V2RayConfig.HTTPRequestObject request;
        private V2RayConfig.HTTPResponseObject response;

        public HttpHeaderObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.HttpHeaderObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.HttpHeaderObject)) return false;
            V2RayConfig.HttpHeaderObject other = (V2RayConfig.HttpHeaderObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            V2RayConfig.HTTPRequestObject this$request = this.getRequest();
            V2RayConfig.HTTPRequestObject other$request = other.getRequest();
            if (this$request == null ? other$request != null : !this$request.equals(other$request)) return false;
            V2RayConfig.HTTPResponseObject this$response = this.getResponse();
            V2RayConfig.HTTPResponseObject other$response = other.getResponse();
            if (this$response == null ? other$response != null : !this$response.equals(other$response)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            V2RayConfig.HTTPRequestObject $request = this.getRequest();
            result = result * PRIME + ($request == null ? 43 : $request.hashCode());
            V2RayConfig.HTTPResponseObject $response = this.getResponse();
            result = result * PRIME + ($response == null ? 43 : $response.hashCode());
            return result;
        }

        public void setRequest(final V2RayConfig.HTTPRequestObject request) {
            this.request = request;
        }

        public void setResponse(final V2RayConfig.HTTPResponseObject response) {
            this.response = response;
        }

        public void setType(final String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "V2RayConfig.HttpHeaderObject(type=" + this.getType() + ", request=" + this.getRequest() + ", response=" + this.getResponse() + ")";
        }

        public String getType() {
            return type;
        }

        public V2RayConfig.HTTPRequestObject getRequest() {
            return request;
        }

        public V2RayConfig.HTTPResponseObject getResponse() {
            return response;
        }
    }

    /**
     * A header holder whose type starts as none through its field initializer and has no other
     * fields.
     */
    static class NoneHeaderObject {
        private String type = "none";

        public NoneHeaderObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.NoneHeaderObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.NoneHeaderObject)) return false;
            V2RayConfig.NoneHeaderObject other = (V2RayConfig.NoneHeaderObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            return result;
        }

        public void setType(final String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "V2RayConfig.NoneHeaderObject(type=" + this.getType() + ")";
        }

        public String getType() {
            return type;
        }
    }

    /**
     * TCP stream settings. header is typed Object, so it can hold an HttpHeaderObject, a
     * NoneHeaderObject or any other object the serializer can write. Create does not attach one.
     */
    static class TcpObject {
        private Object header;

        public TcpObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.TcpObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.TcpObject)) return false;
            V2RayConfig.TcpObject other = (V2RayConfig.TcpObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$header = this.getHeader();
            Object other$header = other.getHeader();
            if (this$header == null ? other$header != null : !this$header.equals(other$header)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $header = this.getHeader();
            result = result * PRIME + ($header == null ? 43 : $header.hashCode());
            return result;
        }

        public void setHeader(final Object header) {
            this.header = header;
        }

        @Override
        public String toString() {
            return "V2RayConfig.TcpObject(header=" + this.getHeader() + ")";
        }

        public Object getHeader() {
            return header;
        }
    }

    /**
     * One TLS certificate entry. The constructor sets usage to encipherment; the file names and
     * the inline certificate and key arrays stay null until set.
     */
    static class CertificateObject {
        private String usage;
        private String certificateFile;
        private String keyFile;
        private String[] certificate;
        private String[] key;

        public CertificateObject() {
            this.usage = "encipherment";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.CertificateObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.CertificateObject)) return false;
            V2RayConfig.CertificateObject other = (V2RayConfig.CertificateObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$usage = this.getUsage();
            Object other$usage = other.getUsage();
            if (this$usage == null ? other$usage != null : !this$usage.equals(other$usage)) return false;
            Object this$certificateFile = this.getCertificateFile();
            Object other$certificateFile = other.getCertificateFile();
            if (this$certificateFile == null ? other$certificateFile != null : !this$certificateFile.equals(other$certificateFile))
                return false;
            Object this$keyFile = this.getKeyFile();
            Object other$keyFile = other.getKeyFile();
            if (this$keyFile == null ? other$keyFile != null : !this$keyFile.equals(other$keyFile)) return false;
            if (!Arrays.deepEquals(this.getCertificate(), other.getCertificate())) return false;
            if (!Arrays.deepEquals(this.getKey(), other.getKey())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $usage = this.getUsage();
            result = result * PRIME + ($usage == null ? 43 : $usage.hashCode());
            Object $certificateFile = this.getCertificateFile();
            result = result * PRIME + ($certificateFile == null ? 43 : $certificateFile.hashCode());
            Object $keyFile = this.getKeyFile();
            result = result * PRIME + ($keyFile == null ? 43 : $keyFile.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getCertificate());
            result = result * PRIME + Arrays.deepHashCode(this.getKey());
            return result;
        }

        public void setCertificate(final String[] certificate) {
            this.certificate = certificate;
        }

        public void setCertificateFile(final String certificateFile) {
            this.certificateFile = certificateFile;
        }

        public void setKey(final String[] key) {
            this.key = key;
        }

        public void setKeyFile(final String keyFile) {
            this.keyFile = keyFile;
        }

        public void setUsage(final String usage) {
            this.usage = usage;
        }

        @Override
        public String toString() {
            // Prints every field, including the key array contents, as stored.
            return "V2RayConfig.CertificateObject(usage=" + this.getUsage() + ", certificateFile=" + this.getCertificateFile() + ", keyFile=" + this.getKeyFile() + ", certificate=" + Arrays.deepToString(this.getCertificate()) + ", key=" + Arrays.deepToString(this.getKey()) + ")";
        }

        public String getUsage() {
            return usage;
        }

        public String getCertificateFile() {
            return certificateFile;
        }

        public String getKeyFile() {
            return keyFile;
        }

        public String[] getCertificate() {
            return certificate;
        }

        public String[] getKey() {
            return key;
        }
    }

    /**
     * TLS settings of a stream. The three flags are Boolean wrappers, so an unset flag stays null
     * and is left out of the JSON. Create sets only allowInsecure to false.
     */
    static class TLSObject {
        private String serverName;
        private String[] alpn;
        private Boolean allowInsecure;
        private Boolean allowInsecureCiphers;
        private Boolean disableSystemRoot;
        private V2RayConfig.CertificateObject[] certificates;

        public TLSObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.TLSObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.TLSObject)) return false;
            V2RayConfig.TLSObject other = (V2RayConfig.TLSObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$allowInsecure = this.getAllowInsecure();
            Object other$allowInsecure = other.getAllowInsecure();
            if (this$allowInsecure == null ? other$allowInsecure != null : !this$allowInsecure.equals(other$allowInsecure))
                return false;
            Object this$allowInsecureCiphers = this.getAllowInsecureCiphers();
            Object other$allowInsecureCiphers = other.getAllowInsecureCiphers();
            if (this$allowInsecureCiphers == null ? other$allowInsecureCiphers != null : !this$allowInsecureCiphers.equals(other$allowInsecureCiphers))
                return false;
            Object this$disableSystemRoot = this.getDisableSystemRoot();
            Object other$disableSystemRoot = other.getDisableSystemRoot();
            if (this$disableSystemRoot == null ? other$disableSystemRoot != null : !this$disableSystemRoot.equals(other$disableSystemRoot))
                return false;
            Object this$serverName = this.getServerName();
            Object other$serverName = other.getServerName();
            if (this$serverName == null ? other$serverName != null : !this$serverName.equals(other$serverName))
                return false;
            if (!Arrays.deepEquals(this.getAlpn(), other.getAlpn())) return false;
            if (!Arrays.deepEquals(this.getCertificates(), other.getCertificates())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $allowInsecure = this.getAllowInsecure();
            result = result * PRIME + ($allowInsecure == null ? 43 : $allowInsecure.hashCode());
            Object $allowInsecureCiphers = this.getAllowInsecureCiphers();
            result = result * PRIME + ($allowInsecureCiphers == null ? 43 : $allowInsecureCiphers.hashCode());
            Object $disableSystemRoot = this.getDisableSystemRoot();
            result = result * PRIME + ($disableSystemRoot == null ? 43 : $disableSystemRoot.hashCode());
            Object $serverName = this.getServerName();
            result = result * PRIME + ($serverName == null ? 43 : $serverName.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getAlpn());
            result = result * PRIME + Arrays.deepHashCode(this.getCertificates());
            return result;
        }

        public void setAllowInsecure(final Boolean allowInsecure) {
            this.allowInsecure = allowInsecure;
        }

        public void setAllowInsecureCiphers(final Boolean allowInsecureCiphers) {
            this.allowInsecureCiphers = allowInsecureCiphers;
        }

        public void setAlpn(final String[] alpn) {
            this.alpn = alpn;
        }

        public void setCertificates(final V2RayConfig.CertificateObject[] certificates) {
            this.certificates = certificates;
        }

        public void setDisableSystemRoot(final Boolean disableSystemRoot) {
            this.disableSystemRoot = disableSystemRoot;
        }

        public void setServerName(final String serverName) {
            this.serverName = serverName;
        }

        @Override
        public String toString() {
            return "V2RayConfig.TLSObject(serverName=" + this.getServerName() + ", alpn=" + Arrays.deepToString(this.getAlpn()) + ", allowInsecure=" + this.getAllowInsecure() + ", allowInsecureCiphers=" + this.getAllowInsecureCiphers() + ", disableSystemRoot=" + this.getDisableSystemRoot() + ", certificates=" + Arrays.deepToString(this.getCertificates()) + ")";
        }

        public String getServerName() {
            return serverName;
        }

        public String[] getAlpn() {
            return alpn;
        }

        public Boolean getAllowInsecure() {
            return allowInsecure;
        }

        public Boolean getAllowInsecureCiphers() {
            return allowInsecureCiphers;
        }

        public Boolean getDisableSystemRoot() {
            return disableSystemRoot;
        }

        public V2RayConfig.CertificateObject[] getCertificates() {
            return certificates;
        }
    }

    /**
     * The stream settings of an inbound or outbound. The constructor sets network tcp and security
     * none; Create switches network to ws and fills wssettings and tlssettings for the vmess
     * outbound.
     */
    static class StreamSettingsObject {
        private String network;
        private String security;
        /**
         * The keys come from the getter names, so this field appears as tlssettings and the
         * WebSocket one as wssettings, all in lower case, while the others use camel case such as
         * tcpSettings. Renaming a getter changes the key written.
         */
        private V2RayConfig.TLSObject tlssettings;
        private V2RayConfig.TcpObject tcpSettings;
        private V2RayConfig.KcpObject kcpSettings;
        private V2RayConfig.WebSocketObject wssettings;
        private V2RayConfig.HttpObject httpSettings;
        private V2RayConfig.DomainSocketObject dsSettings;
        private V2RayConfig.QUICObject quicSettings;
        private V2RayConfig.SockoptObject sockopt;

        public StreamSettingsObject() {
            this.network = "tcp";
            this.security = "none";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.StreamSettingsObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.StreamSettingsObject)) return false;
            V2RayConfig.StreamSettingsObject other = (V2RayConfig.StreamSettingsObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$network = this.getNetwork();
            Object other$network = other.getNetwork();
            if (this$network == null ? other$network != null : !this$network.equals(other$network)) return false;
            Object this$security = this.getSecurity();
            Object other$security = other.getSecurity();
            if (this$security == null ? other$security != null : !this$security.equals(other$security)) return false;
            V2RayConfig.TLSObject this$tlssettings = this.getTlssettings();
            V2RayConfig.TLSObject other$tlssettings = other.getTlssettings();
            if (this$tlssettings == null ? other$tlssettings != null : !this$tlssettings.equals(other$tlssettings))
                return false;
            V2RayConfig.TcpObject this$tcpSettings = this.getTcpSettings();
            V2RayConfig.TcpObject other$tcpSettings = other.getTcpSettings();
            if (this$tcpSettings == null ? other$tcpSettings != null : !this$tcpSettings.equals(other$tcpSettings))
                return false;
            V2RayConfig.KcpObject this$kcpSettings = this.getKcpSettings();
            V2RayConfig.KcpObject other$kcpSettings = other.getKcpSettings();
            if (this$kcpSettings == null ? other$kcpSettings != null : !this$kcpSettings.equals(other$kcpSettings))
                return false;
            V2RayConfig.WebSocketObject this$wssettings = this.getWssettings();
            V2RayConfig.WebSocketObject other$wssettings = other.getWssettings();
            if (this$wssettings == null ? other$wssettings != null : !this$wssettings.equals(other$wssettings))
                return false;
            V2RayConfig.HttpObject this$httpSettings = this.getHttpSettings();
            V2RayConfig.HttpObject other$httpSettings = other.getHttpSettings();
            if (this$httpSettings == null ? other$httpSettings != null : !this$httpSettings.equals(other$httpSettings))
                return false;
            V2RayConfig.DomainSocketObject this$dsSettings = this.getDsSettings();
            V2RayConfig.DomainSocketObject other$dsSettings = other.getDsSettings();
            if (this$dsSettings == null ? other$dsSettings != null : !this$dsSettings.equals(other$dsSettings))
                return false;
            V2RayConfig.QUICObject this$quicSettings = this.getQuicSettings();
            V2RayConfig.QUICObject other$quicSettings = other.getQuicSettings();
            if (this$quicSettings == null ? other$quicSettings != null : !this$quicSettings.equals(other$quicSettings))
                return false;
            V2RayConfig.SockoptObject this$sockopt = this.getSockopt();
            V2RayConfig.SockoptObject other$sockopt = other.getSockopt();
            if (this$sockopt == null ? other$sockopt != null : !this$sockopt.equals(other$sockopt)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $network = this.getNetwork();
            result = result * PRIME + ($network == null ? 43 : $network.hashCode());
            Object $security = this.getSecurity();
            result = result * PRIME + ($security == null ? 43 : $security.hashCode());
            V2RayConfig.TLSObject $tlssettings = this.getTlssettings();
            result = result * PRIME + ($tlssettings == null ? 43 : $tlssettings.hashCode());
            V2RayConfig.TcpObject $tcpSettings = this.getTcpSettings();
            result = result * PRIME + ($tcpSettings == null ? 43 : $tcpSettings.hashCode());
            V2RayConfig.KcpObject $kcpSettings = this.getKcpSettings();
            result = result * PRIME + ($kcpSettings == null ? 43 : $kcpSettings.hashCode());
            V2RayConfig.WebSocketObject $wssettings = this.getWssettings();
            result = result * PRIME + ($wssettings == null ? 43 : $wssettings.hashCode());
            V2RayConfig.HttpObject $httpSettings = this.getHttpSettings();
            result = result * PRIME + ($httpSettings == null ? 43 : $httpSettings.hashCode());
            V2RayConfig.DomainSocketObject $dsSettings = this.getDsSettings();
            result = result * PRIME + ($dsSettings == null ? 43 : $dsSettings.hashCode());
            V2RayConfig.QUICObject $quicSettings = this.getQuicSettings();
            result = result * PRIME + ($quicSettings == null ? 43 : $quicSettings.hashCode());
            V2RayConfig.SockoptObject $sockopt = this.getSockopt();
            result = result * PRIME + ($sockopt == null ? 43 : $sockopt.hashCode());
            return result;
        }

        public void setDsSettings(final V2RayConfig.DomainSocketObject dsSettings) {
            this.dsSettings = dsSettings;
        }

        public void setHttpSettings(final V2RayConfig.HttpObject httpSettings) {
            this.httpSettings = httpSettings;
        }

        public void setKcpSettings(final V2RayConfig.KcpObject kcpSettings) {
            this.kcpSettings = kcpSettings;
        }

        public void setNetwork(final String network) {
            this.network = network;
        }

        public void setQuicSettings(final V2RayConfig.QUICObject quicSettings) {
            this.quicSettings = quicSettings;
        }

        public void setSecurity(final String security) {
            this.security = security;
        }

        public void setSockopt(final V2RayConfig.SockoptObject sockopt) {
            this.sockopt = sockopt;
        }

        public void setTcpSettings(final V2RayConfig.TcpObject tcpSettings) {
            this.tcpSettings = tcpSettings;
        }

        public void setTlssettings(final V2RayConfig.TLSObject tlssettings) {
            this.tlssettings = tlssettings;
        }

        public void setWssettings(final V2RayConfig.WebSocketObject wssettings) {
            this.wssettings = wssettings;
        }

        @Override
        public String toString() {
            return "V2RayConfig.StreamSettingsObject(network=" + this.getNetwork() + ", security=" + this.getSecurity() + ", tlssettings=" + this.getTlssettings() + ", tcpSettings=" + this.getTcpSettings() + ", kcpSettings=" + this.getKcpSettings() + ", wssettings=" + this.getWssettings() + ", httpSettings=" + this.getHttpSettings() + ", dsSettings=" + this.getDsSettings() + ", quicSettings=" + this.getQuicSettings() + ", sockopt=" + this.getSockopt() + ")";
        }

        public String getNetwork() {
            return network;
        }

        public String getSecurity() {
            return security;
        }

        /**
         * Read by fastjson as the tlssettings key; the name of this getter, not the field, fixes
         * that key.
         */
        public V2RayConfig.TLSObject getTlssettings() {
            return tlssettings;
        }

        public V2RayConfig.TcpObject getTcpSettings() {
            return tcpSettings;
        }

        public V2RayConfig.KcpObject getKcpSettings() {
            return kcpSettings;
        }

        public V2RayConfig.WebSocketObject getWssettings() {
            return wssettings;
        }

        public V2RayConfig.HttpObject getHttpSettings() {
            return httpSettings;
        }

        public V2RayConfig.DomainSocketObject getDsSettings() {
            return dsSettings;
        }

        public V2RayConfig.QUICObject getQuicSettings() {
            return quicSettings;
        }

        public V2RayConfig.SockoptObject getSockopt() {
            return sockopt;
        }
    }

    /**
     * An inbound detour holding one target tag; Create does not set it.
     */
    static class DetourObject {
        private String to;

        public DetourObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.DetourObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.DetourObject)) return false;
            V2RayConfig.DetourObject other = (V2RayConfig.DetourObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$to = this.getTo();
            Object other$to = other.getTo();
            if (this$to == null ? other$to != null : !this$to.equals(other$to)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $to = this.getTo();
            result = result * PRIME + ($to == null ? 43 : $to.hashCode());
            return result;
        }

        public void setTo(final String to) {
            this.to = to;
        }

        @Override
        public String toString() {
            return "V2RayConfig.DetourObject(to=" + this.getTo() + ")";
        }

        public String getTo() {
            return to;
        }
    }

    /**
     * Default user settings for an inbound, written under the key default through the _default
     * field below. The constructor sets alterId 0 and level keeps its int default 0.
     */
    static class DefaultObject {
        private int level;
        private int alterId;

        public DefaultObject() {
            this.alterId = 0;
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.DefaultObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.DefaultObject)) return false;
            V2RayConfig.DefaultObject other = (V2RayConfig.DefaultObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getLevel() != other.getLevel()) return false;
            if (this.getAlterId() != other.getAlterId()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getLevel();
            result = result * PRIME + this.getAlterId();
            return result;
        }

        public void setAlterId(final int alterId) {
            this.alterId = alterId;
        }

        public void setLevel(final int level) {
            this.level = level;
        }

        @Override
        public String toString() {
            return "V2RayConfig.DefaultObject(level=" + this.getLevel() + ", alterId=" + this.getAlterId() + ")";
        }

        public int getLevel() {
            return level;
        }

        public int getAlterId() {
            return alterId;
        }
    }

    /**
     * One client of an inbound, with id, level, alterId and email. The constructor sets alterId 0;
     * Create builds none.
     */
    static class ClientObject {
        private String id;
        private int level;
        private int alterId;
        private String email;

        public ClientObject() {
            this.alterId = 0;
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.ClientObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.ClientObject)) return false;
            V2RayConfig.ClientObject other = (V2RayConfig.ClientObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getLevel() != other.getLevel()) return false;
            if (this.getAlterId() != other.getAlterId()) return false;
            Object this$id = this.getId();
            Object other$id = other.getId();
            if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
            Object this$email = this.getEmail();
            Object other$email = other.getEmail();
            if (this$email == null ? other$email != null : !this$email.equals(other$email)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getLevel();
            result = result * PRIME + this.getAlterId();
            Object $id = this.getId();
            result = result * PRIME + ($id == null ? 43 : $id.hashCode());
            Object $email = this.getEmail();
            result = result * PRIME + ($email == null ? 43 : $email.hashCode());
            return result;
        }

        public void setAlterId(final int alterId) {
            this.alterId = alterId;
        }

        public void setEmail(final String email) {
            this.email = email;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setLevel(final int level) {
            this.level = level;
        }

        @Override
        public String toString() {
            return "V2RayConfig.ClientObject(id=" + this.getId() + ", level=" + this.getLevel() + ", alterId=" + this.getAlterId() + ", email=" + this.getEmail() + ")";
        }

        public String getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public int getAlterId() {
            return alterId;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * A username and password pair for an inbound; Create does not set one.
     */
    static class AccountObject {
        private String user;
        private String pass;

        public AccountObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.AccountObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.AccountObject)) return false;
            V2RayConfig.AccountObject other = (V2RayConfig.AccountObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$user = this.getUser();
            Object other$user = other.getUser();
            if (this$user == null ? other$user != null : !this$user.equals(other$user)) return false;
            Object this$pass = this.getPass();
            Object other$pass = other.getPass();
            if (this$pass == null ? other$pass != null : !this$pass.equals(other$pass)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $user = this.getUser();
            result = result * PRIME + ($user == null ? 43 : $user.hashCode());
            Object $pass = this.getPass();
            result = result * PRIME + ($pass == null ? 43 : $pass.hashCode());
            return result;
        }

        public void setPass(final String pass) {
            this.pass = pass;
        }

        public void setUser(final String user) {
            this.user = user;
        }

        @Override
        public String toString() {
            return "V2RayConfig.AccountObject(user=" + this.getUser() + ", pass=" + this.getPass() + ")";
        }

        public String getUser() {
            return user;
        }

        public String getPass() {
            return pass;
        }
    }

    /**
     * The settings block of an inbound, covering the fields of several protocols in one class.
     * Create uses auth and udp for socks; address, port and network for the dokodemo-door inbound;
     * and nothing else for http. Unused fields stay null and are left out, except userLevel, which
     * is an int and is always written.
     */
    static class InboundConfigurationObject {
        private V2RayConfig.ClientObject[] clients;
        /**
         * Set to 8 by the constructor, matching the level 8 entry Create adds to the policy levels
         * map.
         */
        private int userLevel;
        /**
         * default is a Java keyword and cannot name a field, so the field is _default and this
         * annotation makes fastjson write it under the key default.
         */
        @JSONField(
                name = "default"
        )
        private V2RayConfig.DefaultObject _default;
        private V2RayConfig.DetourObject detour;
        private Boolean disableInsecureEncryption;
        private String auth;
        /**
         * A single AccountObject, not an array.
         */
        private V2RayConfig.AccountObject accounts;
        private Boolean udp;
        private String ip;
        private String address;
        /**
         * An Integer rather than an int, so the socks and http settings, which leave it unset, do
         * not write a port of 0.
         */
        private Integer port;
        private String network;
        private Integer timeout;
        private Boolean tproxy;

        public InboundConfigurationObject() {
            this.userLevel = 8;
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.InboundConfigurationObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.InboundConfigurationObject)) return false;
            V2RayConfig.InboundConfigurationObject other = (V2RayConfig.InboundConfigurationObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getUserLevel() != other.getUserLevel()) return false;
            Object this$disableInsecureEncryption = this.getDisableInsecureEncryption();
            Object other$disableInsecureEncryption = other.getDisableInsecureEncryption();
            if (this$disableInsecureEncryption == null ? other$disableInsecureEncryption != null : !this$disableInsecureEncryption.equals(other$disableInsecureEncryption))
                return false;
            Object this$udp = this.getUdp();
            Object other$udp = other.getUdp();
            if (this$udp == null ? other$udp != null : !this$udp.equals(other$udp)) return false;
            Object this$port = this.getPort();
            Object other$port = other.getPort();
            if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
            Object this$timeout = this.getTimeout();
            Object other$timeout = other.getTimeout();
            if (this$timeout == null ? other$timeout != null : !this$timeout.equals(other$timeout)) return false;
            Object this$tproxy = this.getTproxy();
            Object other$tproxy = other.getTproxy();
            if (this$tproxy == null ? other$tproxy != null : !this$tproxy.equals(other$tproxy)) return false;
            if (!Arrays.deepEquals(this.getClients(), other.getClients())) return false;
            Object this$_default = this.get_default();
            Object other$_default = other.get_default();
            if (this$_default == null ? other$_default != null : !this$_default.equals(other$_default)) return false;
            Object this$detour = this.getDetour();
            Object other$detour = other.getDetour();
            if (this$detour == null ? other$detour != null : !this$detour.equals(other$detour)) return false;
            Object this$auth = this.getAuth();
            Object other$auth = other.getAuth();
            if (this$auth == null ? other$auth != null : !this$auth.equals(other$auth)) return false;
            Object this$accounts = this.getAccounts();
            Object other$accounts = other.getAccounts();
            if (this$accounts == null ? other$accounts != null : !this$accounts.equals(other$accounts)) return false;
            Object this$ip = this.getIp();
            Object other$ip = other.getIp();
            if (this$ip == null ? other$ip != null : !this$ip.equals(other$ip)) return false;
            Object this$address = this.getAddress();
            Object other$address = other.getAddress();
            if (this$address == null ? other$address != null : !this$address.equals(other$address)) return false;
            Object this$network = this.getNetwork();
            Object other$network = other.getNetwork();
            if (this$network == null ? other$network != null : !this$network.equals(other$network)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getUserLevel();
            Object $disableInsecureEncryption = this.getDisableInsecureEncryption();
            result = result * PRIME + ($disableInsecureEncryption == null ? 43 : $disableInsecureEncryption.hashCode());
            Object $udp = this.getUdp();
            result = result * PRIME + ($udp == null ? 43 : $udp.hashCode());
            Object $port = this.getPort();
            result = result * PRIME + ($port == null ? 43 : $port.hashCode());
            Object $timeout = this.getTimeout();
            result = result * PRIME + ($timeout == null ? 43 : $timeout.hashCode());
            Object $tproxy = this.getTproxy();
            result = result * PRIME + ($tproxy == null ? 43 : $tproxy.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getClients());
            Object $_default = this.get_default();
            result = result * PRIME + ($_default == null ? 43 : $_default.hashCode());
            Object $detour = this.getDetour();
            result = result * PRIME + ($detour == null ? 43 : $detour.hashCode());
            Object $auth = this.getAuth();
            result = result * PRIME + ($auth == null ? 43 : $auth.hashCode());
            Object $accounts = this.getAccounts();
            result = result * PRIME + ($accounts == null ? 43 : $accounts.hashCode());
            Object $ip = this.getIp();
            result = result * PRIME + ($ip == null ? 43 : $ip.hashCode());
            Object $address = this.getAddress();
            result = result * PRIME + ($address == null ? 43 : $address.hashCode());
            Object $network = this.getNetwork();
            result = result * PRIME + ($network == null ? 43 : $network.hashCode());
            return result;
        }

        public void setAccounts(final V2RayConfig.AccountObject accounts) {
            this.accounts = accounts;
        }

        public void setAddress(final String address) {
            this.address = address;
        }

        public void setAuth(final String auth) {
            this.auth = auth;
        }

        public void setClients(final V2RayConfig.ClientObject[] clients) {
            this.clients = clients;
        }

        public void setDetour(final V2RayConfig.DetourObject detour) {
            this.detour = detour;
        }

        public void setDisableInsecureEncryption(final Boolean disableInsecureEncryption) {
            this.disableInsecureEncryption = disableInsecureEncryption;
        }

        public void setIp(final String ip) {
            this.ip = ip;
        }

        public void setNetwork(final String network) {
            this.network = network;
        }

        public void setPort(final Integer port) {
            this.port = port;
        }

        public void setTimeout(final Integer timeout) {
            this.timeout = timeout;
        }

        public void setTproxy(final Boolean tproxy) {
            this.tproxy = tproxy;
        }

        public void setUdp(final Boolean udp) {
            this.udp = udp;
        }

        public void setUserLevel(final int userLevel) {
            this.userLevel = userLevel;
        }

        public void set_default(final V2RayConfig.DefaultObject _default) {
            this._default = _default;
        }

        @Override
        public String toString() {
            return "V2RayConfig.InboundConfigurationObject(clients=" + Arrays.deepToString(this.getClients()) + ", userLevel=" + this.getUserLevel() + ", _default=" + this.get_default() + ", detour=" + this.getDetour() + ", disableInsecureEncryption=" + this.getDisableInsecureEncryption() + ", auth=" + this.getAuth() + ", accounts=" + this.getAccounts() + ", udp=" + this.getUdp() + ", ip=" + this.getIp() + ", address=" + this.getAddress() + ", port=" + this.getPort() + ", network=" + this.getNetwork() + ", timeout=" + this.getTimeout() + ", tproxy=" + this.getTproxy() + ")";
        }

        public V2RayConfig.ClientObject[] getClients() {
            return clients;
        }

        public int getUserLevel() {
            return userLevel;
        }

        /**
         * The getter name get_default gives the property _default; the JSONField annotation on the
         * field renames it to default in the output.
         */
        public V2RayConfig.DefaultObject get_default() {
            return _default;
        }

        public V2RayConfig.DetourObject getDetour() {
            return detour;
        }

        public Boolean getDisableInsecureEncryption() {
            return disableInsecureEncryption;
        }

        public String getAuth() {
            return auth;
        }

        public V2RayConfig.AccountObject getAccounts() {
            return accounts;
        }

        public Boolean getUdp() {
            return udp;
        }

        public String getIp() {
            return ip;
        }

        public String getAddress() {
            return address;
        }

        public Integer getPort() {
            return port;
        }

        public String getNetwork() {
            return network;
        }

        public Integer getTimeout() {
            return timeout;
        }

        public Boolean getTproxy() {
            return tproxy;
        }
    }

    static class InboundObject {
        private String listen;
        private int port;
        private String protocol;
        private V2RayConfig.InboundConfigurationObject settings;
        private V2RayConfig.StreamSettingsObject streamSettings;
        private String tag;
        private V2RayConfig.SniffingObject sniffing;
        private V2RayConfig.AllocateObject allocate;

        public InboundObject() {
            this.listen = "0.0.0.0";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.InboundObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.InboundObject)) return false;
            V2RayConfig.InboundObject other = (V2RayConfig.InboundObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getPort() != other.getPort()) return false;
            Object this$listen = this.getListen();
            Object other$listen = other.getListen();
            if (this$listen == null ? other$listen != null : !this$listen.equals(other$listen)) return false;
            Object this$protocol = this.getProtocol();
            Object other$protocol = other.getProtocol();
            if (this$protocol == null ? other$protocol != null : !this$protocol.equals(other$protocol)) return false;
            V2RayConfig.InboundConfigurationObject this$settings = this.getSettings();
            V2RayConfig.InboundConfigurationObject other$settings = other.getSettings();
            if (this$settings == null ? other$settings != null : !this$settings.equals(other$settings)) return false;
            V2RayConfig.StreamSettingsObject this$streamSettings = this.getStreamSettings();
            V2RayConfig.StreamSettingsObject other$streamSettings = other.getStreamSettings();
            if (this$streamSettings == null ? other$streamSettings != null : !this$streamSettings.equals(other$streamSettings))
                return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            V2RayConfig.SniffingObject this$sniffing = this.getSniffing();
            V2RayConfig.SniffingObject other$sniffing = other.getSniffing();
            if (this$sniffing == null ? other$sniffing != null : !this$sniffing.equals(other$sniffing)) return false;
            V2RayConfig.AllocateObject this$allocate = this.getAllocate();
            V2RayConfig.AllocateObject other$allocate = other.getAllocate();
            if (this$allocate == null ? other$allocate != null : !this$allocate.equals(other$allocate)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getPort();
            Object $listen = this.getListen();
            result = result * PRIME + ($listen == null ? 43 : $listen.hashCode());
            Object $protocol = this.getProtocol();
            result = result * PRIME + ($protocol == null ? 43 : $protocol.hashCode());
            V2RayConfig.InboundConfigurationObject $settings = this.getSettings();
            result = result * PRIME + ($settings == null ? 43 : $settings.hashCode());
            V2RayConfig.StreamSettingsObject $streamSettings = this.getStreamSettings();
            result = result * PRIME + ($streamSettings == null ? 43 : $streamSettings.hashCode());
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            V2RayConfig.SniffingObject $sniffing = this.getSniffing();
            result = result * PRIME + ($sniffing == null ? 43 : $sniffing.hashCode());
            V2RayConfig.AllocateObject $allocate = this.getAllocate();
            result = result * PRIME + ($allocate == null ? 43 : $allocate.hashCode());
            return result;
        }

        public void setAllocate(final V2RayConfig.AllocateObject allocate) {
            this.allocate = allocate;
        }

        public void setListen(final String listen) {
            this.listen = listen;
        }

        public void setPort(final int port) {
            this.port = port;
        }

        public void setProtocol(final String protocol) {
            this.protocol = protocol;
        }

        public void setSettings(final V2RayConfig.InboundConfigurationObject settings) {
            this.settings = settings;
        }

        public void setSniffing(final V2RayConfig.SniffingObject sniffing) {
            this.sniffing = sniffing;
        }

        public void setStreamSettings(final V2RayConfig.StreamSettingsObject streamSettings) {
            this.streamSettings = streamSettings;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.InboundObject(port=" + this.getPort() + ", listen=" + this.getListen() + ", protocol=" + this.getProtocol() + ", settings=" + this.getSettings() + ", streamSettings=" + this.getStreamSettings() + ", tag=" + this.getTag() + ", sniffing=" + this.getSniffing() + ", allocate=" + this.getAllocate() + ")";
        }

        public int getPort() {
            return port;
        }

        public String getListen() {
            return listen;
        }

        public String getProtocol() {
            return protocol;
        }

        public V2RayConfig.InboundConfigurationObject getSettings() {
            return settings;
        }

        public V2RayConfig.StreamSettingsObject getStreamSettings() {
            return streamSettings;
        }

        public String getTag() {
            return tag;
        }

        public V2RayConfig.SniffingObject getSniffing() {
            return sniffing;
        }

        public V2RayConfig.AllocateObject getAllocate() {
            return allocate;
        }
    }

    /**
     * A reverse proxy portal with a tag and a domain; Create does not set one.
     */
    static class PortalObject {
        private String tag;
        private String domain;

        public PortalObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.PortalObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.PortalObject)) return false;
            V2RayConfig.PortalObject other = (V2RayConfig.PortalObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            Object this$domain = this.getDomain();
            Object other$domain = other.getDomain();
            if (this$domain == null ? other$domain != null : !this$domain.equals(other$domain)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            Object $domain = this.getDomain();
            result = result * PRIME + ($domain == null ? 43 : $domain.hashCode());
            return result;
        }

        public void setDomain(final String domain) {
            this.domain = domain;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.PortalObject(tag=" + this.getTag() + ", domain=" + this.getDomain() + ")";
        }

        public String getTag() {
            return tag;
        }

        public String getDomain() {
            return domain;
        }
    }

    /**
     * A reverse proxy bridge with a tag and a domain, shaped like PortalObject but a separate
     * type, so a bridge never equals a portal.
     */
    static class BridgeObject {
        private String tag;
        private String domain;

        public BridgeObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.BridgeObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.BridgeObject)) return false;
            V2RayConfig.BridgeObject other = (V2RayConfig.BridgeObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            Object this$domain = this.getDomain();
            Object other$domain = other.getDomain();
            if (this$domain == null ? other$domain != null : !this$domain.equals(other$domain)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            Object $domain = this.getDomain();
            result = result * PRIME + ($domain == null ? 43 : $domain.hashCode());
            return result;
        }

        public void setDomain(final String domain) {
            this.domain = domain;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.BridgeObject(tag=" + this.getTag() + ", domain=" + this.getDomain() + ")";
        }

        public String getTag() {
            return tag;
        }

        public String getDomain() {
            return domain;
        }
    }

    /**
     * The reverse section with bridge and portal arrays. The root leaves it null unless setReverse
     * is called.
     */
    static class ReverseObject {
        private V2RayConfig.BridgeObject[] bridges;
        private V2RayConfig.PortalObject[] portals;

        public ReverseObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.ReverseObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.ReverseObject)) return false;
            V2RayConfig.ReverseObject other = (V2RayConfig.ReverseObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (!Arrays.deepEquals(this.getBridges(), other.getBridges())) return false;
            if (!Arrays.deepEquals(this.getPortals(), other.getPortals())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + Arrays.deepHashCode(this.getBridges());
            result = result * PRIME + Arrays.deepHashCode(this.getPortals());
            return result;
        }

        public void setBridges(final V2RayConfig.BridgeObject[] bridges) {
            this.bridges = bridges;
        }

        public void setPortals(final V2RayConfig.PortalObject[] portals) {
            this.portals = portals;
        }

        @Override
        public String toString() {
            return "V2RayConfig.ReverseObject(bridges=" + Arrays.deepToString(this.getBridges()) + ", portals=" + Arrays.deepToString(this.getPortals()) + ")";
        }

        public V2RayConfig.BridgeObject[] getBridges() {
            return bridges;
        }

        public V2RayConfig.PortalObject[] getPortals() {
            return portals;
        }
    }

    /**
     * System-wide policy flags for outbound traffic statistics. Create sets both to true on the
     * object that PolicyObject creates.
     */
    static class SystemPolicyObject {
        private boolean statsOutboundDownlink;
        private boolean statsOutboundUplink;

        public SystemPolicyObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.SystemPolicyObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.SystemPolicyObject)) return false;
            V2RayConfig.SystemPolicyObject other = (V2RayConfig.SystemPolicyObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.isStatsOutboundDownlink() != other.isStatsOutboundDownlink()) return false;
            if (this.isStatsOutboundUplink() != other.isStatsOutboundUplink()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.isStatsOutboundDownlink() ? 79 : 97);
            result = result * PRIME + (this.isStatsOutboundUplink() ? 79 : 97);
            return result;
        }

        public void setStatsOutboundDownlink(final boolean statsOutboundDownlink) {
            this.statsOutboundDownlink = statsOutboundDownlink;
        }

        public void setStatsOutboundUplink(final boolean statsOutboundUplink) {
            this.statsOutboundUplink = statsOutboundUplink;
        }

        @Override
        public String toString() {
            return "V2RayConfig.SystemPolicyObject(statsOutboundDownlink=" + this.isStatsOutboundDownlink() + ", statsOutboundUplink=" + this.isStatsOutboundUplink() + ")";
        }

        public boolean isStatsOutboundDownlink() {
            return statsOutboundDownlink;
        }

        public boolean isStatsOutboundUplink() {
            return statsOutboundUplink;
        }
    }

    /**
     * The policy for one user level. The constructor sets handshake 4, connIdle 300, and
     * uplinkOnly and downlinkOnly 1, and leaves both statistics flags null. Create stores a fresh
     * one under key 8 with these defaults.
     */
    static class LevelPolicyObject {
        private int handshake;
        private int connIdle;
        private int uplinkOnly;
        private int downlinkOnly;
        /**
         * Boolean wrappers, so the two statistics flags stay null and are left out of the JSON
         * when not set.
         */
        private Boolean statsUserUplink;
        private Boolean statsUserDownlink;

        public LevelPolicyObject() {
            this.handshake = 4;
            this.connIdle = 300;
            this.uplinkOnly = 1;
            this.downlinkOnly = 1;
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.LevelPolicyObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.LevelPolicyObject)) return false;
            V2RayConfig.LevelPolicyObject other = (V2RayConfig.LevelPolicyObject) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getHandshake() != other.getHandshake()) return false;
            if (this.getConnIdle() != other.getConnIdle()) return false;
            if (this.getUplinkOnly() != other.getUplinkOnly()) return false;
            if (this.getDownlinkOnly() != other.getDownlinkOnly()) return false;
            Object this$statsUserUplink = this.getStatsUserUplink();
            Object other$statsUserUplink = other.getStatsUserUplink();
            if (this$statsUserUplink == null ? other$statsUserUplink != null : !this$statsUserUplink.equals(other$statsUserUplink))
                return false;
            Object this$statsUserDownlink = this.getStatsUserDownlink();
            Object other$statsUserDownlink = other.getStatsUserDownlink();
            if (this$statsUserDownlink == null ? other$statsUserDownlink != null : !this$statsUserDownlink.equals(other$statsUserDownlink))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getHandshake();
            result = result * PRIME + this.getConnIdle();
            result = result * PRIME + this.getUplinkOnly();
            result = result * PRIME + this.getDownlinkOnly();
            Object $statsUserUplink = this.getStatsUserUplink();
            result = result * PRIME + ($statsUserUplink == null ? 43 : $statsUserUplink.hashCode());
            Object $statsUserDownlink = this.getStatsUserDownlink();
            result = result * PRIME + ($statsUserDownlink == null ? 43 : $statsUserDownlink.hashCode());
            return result;
        }

        public void setConnIdle(final int connIdle) {
            this.connIdle = connIdle;
        }

        public void setDownlinkOnly(final int downlinkOnly) {
            this.downlinkOnly = downlinkOnly;
        }

        public void setHandshake(final int handshake) {
            this.handshake = handshake;
        }

        public void setStatsUserDownlink(final Boolean statsUserDownlink) {
            this.statsUserDownlink = statsUserDownlink;
        }

        public void setStatsUserUplink(final Boolean statsUserUplink) {
            this.statsUserUplink = statsUserUplink;
        }

        public void setUplinkOnly(final int uplinkOnly) {
            this.uplinkOnly = uplinkOnly;
        }

        @Override
        public String toString() {
            return "V2RayConfig.LevelPolicyObject(handshake=" + this.getHandshake() + ", connIdle=" + this.getConnIdle() + ", uplinkOnly=" + this.getUplinkOnly() + ", downlinkOnly=" + this.getDownlinkOnly() + ", statsUserUplink=" + this.getStatsUserUplink() + ", statsUserDownlink=" + this.getStatsUserDownlink() + ")";
        }

        public int getHandshake() {
            return handshake;
        }

        public int getConnIdle() {
            return connIdle;
        }

        public int getUplinkOnly() {
            return uplinkOnly;
        }

        public int getDownlinkOnly() {
            return downlinkOnly;
        }

        public Boolean getStatsUserUplink() {
            return statsUserUplink;
        }

        public Boolean getStatsUserDownlink() {
            return statsUserDownlink;
        }
    }

    /**
     * The policy section: per-level settings keyed by level number as a string, plus system flags.
     * The constructor creates both, and Create depends on that because it writes into them without
     * null checks.
     */
    static class PolicyObject {
        /**
         * A HashMap with String keys, so levels are written as JSON object keys such as 8;
         * iteration order in the output follows the HashMap.
         */
        private Map<String, V2RayConfig.LevelPolicyObject> levels;
        private V2RayConfig.SystemPolicyObject system;

        public PolicyObject() {
            this.levels = new HashMap<>();
            this.system = new V2RayConfig.SystemPolicyObject();
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.PolicyObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.PolicyObject)) return false;
            V2RayConfig.PolicyObject other = (V2RayConfig.PolicyObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$levels = this.getLevels();
            Object other$levels = other.getLevels();
            if (this$levels == null ? other$levels != null : !this$levels.equals(other$levels)) return false;
            V2RayConfig.SystemPolicyObject this$system = this.getSystem();
            V2RayConfig.SystemPolicyObject other$system = other.getSystem();
            if (this$system == null ? other$system != null : !this$system.equals(other$system)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $levels = this.getLevels();
            result = result * PRIME + ($levels == null ? 43 : $levels.hashCode());
            V2RayConfig.SystemPolicyObject $system = this.getSystem();
            result = result * PRIME + ($system == null ? 43 : $system.hashCode());
            return result;
        }

        public void setLevels(final Map<String, V2RayConfig.LevelPolicyObject> levels) {
            this.levels = levels;
        }

        public void setSystem(final V2RayConfig.SystemPolicyObject system) {
            this.system = system;
        }

        @Override
        public String toString() {
            return "V2RayConfig.PolicyObject(levels=" + this.getLevels() + ", system=" + this.getSystem() + ")";
        }

        /**
         * Returns the live map, which is how Create adds its level 8 entry directly into the
         * policy.
         */
        public Map<String, V2RayConfig.LevelPolicyObject> getLevels() {
            return levels;
        }

        public V2RayConfig.SystemPolicyObject getSystem() {
            return system;
        }
    }

    /**
     * A load balancer with a tag and a selector array. RoutingObject holds at most one, and Create
     * sets none.
     */
    static class BalancerObject {
        private String tag;
        private String[] selector;

        public BalancerObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.BalancerObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.BalancerObject)) return false;
            V2RayConfig.BalancerObject other = (V2RayConfig.BalancerObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            if (!Arrays.deepEquals(this.getSelector(), other.getSelector())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getSelector());
            return result;
        }

        public void setSelector(final String[] selector) {
            this.selector = selector;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.BalancerObject(tag=" + this.getTag() + ", selector=" + Arrays.deepToString(this.getSelector()) + ")";
        }

        public String getTag() {
            return tag;
        }

        public String[] getSelector() {
            return selector;
        }
    }

    /**
     * One routing rule. Create fills inboundTag for the DNS rule and domain or ip for the bypass
     * rules, each with outboundTag proxy, direct or dns-out. The other fields stay null and are
     * left out.
     */
    static class RuleObject {
        private String type;
        private String[] domain;
        private String[] ip;
        /**
         * A String, not a number, so whatever text is set is written as given.
         */
        private String port;
        private String network;
        private String[] source;
        private String[] user;
        private String[] inboundTag;
        private String[] protocol;
        private String attrs;
        private String outboundTag;
        private String balancerTag;

        /**
         * Sets type to field for every rule; Create also sets it explicitly on each rule it
         * builds.
         */
        public RuleObject() {
            this.type = "field";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.RuleObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.RuleObject)) return false;
            V2RayConfig.RuleObject other = (V2RayConfig.RuleObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            if (!Arrays.deepEquals(this.getDomain(), other.getDomain())) return false;
            if (!Arrays.deepEquals(this.getIp(), other.getIp())) return false;
            Object this$port = this.getPort();
            Object other$port = other.getPort();
            if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
            Object this$network = this.getNetwork();
            Object other$network = other.getNetwork();
            if (this$network == null ? other$network != null : !this$network.equals(other$network)) return false;
            if (!Arrays.deepEquals(this.getSource(), other.getSource())) return false;
            if (!Arrays.deepEquals(this.getUser(), other.getUser())) return false;
            if (!Arrays.deepEquals(this.getInboundTag(), other.getInboundTag())) return false;
            if (!Arrays.deepEquals(this.getProtocol(), other.getProtocol())) return false;
            Object this$attrs = this.getAttrs();
            Object other$attrs = other.getAttrs();
            if (this$attrs == null ? other$attrs != null : !this$attrs.equals(other$attrs)) return false;
            Object this$outboundTag = this.getOutboundTag();
            Object other$outboundTag = other.getOutboundTag();
            if (this$outboundTag == null ? other$outboundTag != null : !this$outboundTag.equals(other$outboundTag))
                return false;
            Object this$balancerTag = this.getBalancerTag();
            Object other$balancerTag = other.getBalancerTag();
            if (this$balancerTag == null ? other$balancerTag != null : !this$balancerTag.equals(other$balancerTag))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getDomain());
            result = result * PRIME + Arrays.deepHashCode(this.getIp());
            Object $port = this.getPort();
            result = result * PRIME + ($port == null ? 43 : $port.hashCode());
            Object $network = this.getNetwork();
            result = result * PRIME + ($network == null ? 43 : $network.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getSource());
            result = result * PRIME + Arrays.deepHashCode(this.getUser());
            result = result * PRIME + Arrays.deepHashCode(this.getInboundTag());
            result = result * PRIME + Arrays.deepHashCode(this.getProtocol());
            Object $attrs = this.getAttrs();
            result = result * PRIME + ($attrs == null ? 43 : $attrs.hashCode());
            Object $outboundTag = this.getOutboundTag();
            result = result * PRIME + ($outboundTag == null ? 43 : $outboundTag.hashCode());
            Object $balancerTag = this.getBalancerTag();
            result = result * PRIME + ($balancerTag == null ? 43 : $balancerTag.hashCode());
            return result;
        }

        public void setAttrs(final String attrs) {
            this.attrs = attrs;
        }

        public void setBalancerTag(final String balancerTag) {
            this.balancerTag = balancerTag;
        }

        public void setDomain(final String[] domain) {
            this.domain = domain;
        }

        public void setInboundTag(final String[] inboundTag) {
            this.inboundTag = inboundTag;
        }

        public void setIp(final String[] ip) {
            this.ip = ip;
        }

        public void setNetwork(final String network) {
            this.network = network;
        }

        public void setOutboundTag(final String outboundTag) {
            this.outboundTag = outboundTag;
        }

        public void setPort(final String port) {
            this.port = port;
        }

        public void setProtocol(final String[] protocol) {
            this.protocol = protocol;
        }

        public void setSource(final String[] source) {
            this.source = source;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setUser(final String[] user) {
            this.user = user;
        }

        @Override
        public String toString() {
            return "V2RayConfig.RuleObject(type=" + this.getType() + ", domain=" + Arrays.deepToString(this.getDomain()) + ", ip=" + Arrays.deepToString(this.getIp()) + ", port=" + this.getPort() + ", network=" + this.getNetwork() + ", source=" + Arrays.deepToString(this.getSource()) + ", user=" + Arrays.deepToString(this.getUser()) + ", inboundTag=" + Arrays.deepToString(this.getInboundTag()) + ", protocol=" + Arrays.deepToString(this.getProtocol()) + ", attrs=" + this.getAttrs() + ", outboundTag=" + this.getOutboundTag() + ", balancerTag=" + this.getBalancerTag() + ")";
        }

        public String getType() {
            return type;
        }

        public String[] getDomain() {
            return domain;
        }

        public String[] getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public String getNetwork() {
            return network;
        }

        public String[] getSource() {
            return source;
        }

        public String[] getUser() {
            return user;
        }

        public String[] getInboundTag() {
            return inboundTag;
        }

        public String[] getProtocol() {
            return protocol;
        }

        public String getAttrs() {
            return attrs;
        }

        /**
         * The key V2Ray uses to choose the outbound. The values Create writes, proxy, direct and
         * dns-out, are the tags of its vmess, freedom and dns outbounds.
         */
        public String getOutboundTag() {
            return outboundTag;
        }

        public String getBalancerTag() {
            return balancerTag;
        }
    }

    /**
     * The routing section: the domain matcher name, the domain strategy, the rule array, and one
     * balancer. The constructor starts with an empty rule array; Create sets matcher mph, strategy
     * IPIfNonMatch and its own rule array.
     */
    static class RoutingObject {
        private String domainMatcher;
        private String domainStrategy;
        private V2RayConfig.RuleObject[] rules;
        /**
         * A single BalancerObject, so it is written as one JSON object under balancers, not as an
         * array.
         */
        private V2RayConfig.BalancerObject balancers;

        public RoutingObject() {
            this.rules = new V2RayConfig.RuleObject[0];
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.RoutingObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.RoutingObject)) return false;
            V2RayConfig.RoutingObject other = (V2RayConfig.RoutingObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$domainMatcher = this.getDomainMatcher();
            Object other$domainMatcher = other.getDomainMatcher();
            if (this$domainMatcher == null ? other$domainMatcher != null : !this$domainMatcher.equals(other$domainMatcher))
                return false;
            Object this$domainStrategy = this.getDomainStrategy();
            Object other$domainStrategy = other.getDomainStrategy();
            if (this$domainStrategy == null ? other$domainStrategy != null : !this$domainStrategy.equals(other$domainStrategy))
                return false;
            if (!Arrays.deepEquals(this.getRules(), other.getRules())) return false;
            V2RayConfig.BalancerObject this$balancers = this.getBalancers();
            V2RayConfig.BalancerObject other$balancers = other.getBalancers();
            if (this$balancers == null ? other$balancers != null : !this$balancers.equals(other$balancers))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $domainMatcher = this.getDomainMatcher();
            result = result * PRIME + ($domainMatcher == null ? 43 : $domainMatcher.hashCode());
            Object $domainStrategy = this.getDomainStrategy();
            result = result * PRIME + ($domainStrategy == null ? 43 : $domainStrategy.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getRules());
            V2RayConfig.BalancerObject $balancers = this.getBalancers();
            result = result * PRIME + ($balancers == null ? 43 : $balancers.hashCode());
            return result;
        }

        public void setBalancers(final V2RayConfig.BalancerObject balancers) {
            this.balancers = balancers;
        }

        public void setDomainMatcher(final String domainMatcher) {
            this.domainMatcher = domainMatcher;
        }

        public void setDomainStrategy(final String domainStrategy) {
            this.domainStrategy = domainStrategy;
        }

        public void setRules(final V2RayConfig.RuleObject[] rules) {
            this.rules = rules;
        }

        @Override
        public String toString() {
            return "V2RayConfig.RoutingObject(domainMatcher=" + this.getDomainMatcher() + ", domainStrategy=" + this.getDomainStrategy() + ", rules=" + Arrays.deepToString(this.getRules()) + ", balancers=" + this.getBalancers() + ")";
        }

        public String getDomainMatcher() {
            return domainMatcher;
        }

        public String getDomainStrategy() {
            return domainStrategy;
        }

        public V2RayConfig.RuleObject[] getRules() {
            return rules;
        }

        public V2RayConfig.BalancerObject getBalancers() {
            return balancers;
        }
    }

    /**
     * The api section with a tag and a services array. The root leaves it null unless setApi is
     * called.
     */
    static class ApiObject {
        private String tag;
        private String[] services;

        public ApiObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.ApiObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.ApiObject)) return false;
            V2RayConfig.ApiObject other = (V2RayConfig.ApiObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$tag = this.getTag();
            Object other$tag = other.getTag();
            if (this$tag == null ? other$tag != null : !this$tag.equals(other$tag)) return false;
            if (!Arrays.deepEquals(this.getServices(), other.getServices())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $tag = this.getTag();
            result = result * PRIME + ($tag == null ? 43 : $tag.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getServices());
            return result;
        }

        public void setServices(final String[] services) {
            this.services = services;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "V2RayConfig.ApiObject(tag=" + this.getTag() + ", services=" + Arrays.deepToString(this.getServices()) + ")";
        }

        public String getTag() {
            return tag;
        }

        public String[] getServices() {
            return services;
        }
    }

    /**
     * The log section with access and error strings and a log level. The constructor sets loglevel
     * to warning and leaves the two others null, so they are left out of the JSON.
     */
    static class LogObject {
        private String access;
        private String error;
        private String loglevel;

        public LogObject() {
            this.loglevel = "warning";
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.LogObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.LogObject)) return false;
            V2RayConfig.LogObject other = (V2RayConfig.LogObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$access = this.getAccess();
            Object other$access = other.getAccess();
            if (this$access == null ? other$access != null : !this$access.equals(other$access)) return false;
            Object this$error = this.getError();
            Object other$error = other.getError();
            if (this$error == null ? other$error != null : !this$error.equals(other$error)) return false;
            Object this$loglevel = this.getLoglevel();
            Object other$loglevel = other.getLoglevel();
            if (this$loglevel == null ? other$loglevel != null : !this$loglevel.equals(other$loglevel)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $access = this.getAccess();
            result = result * PRIME + ($access == null ? 43 : $access.hashCode());
            Object $error = this.getError();
            result = result * PRIME + ($error == null ? 43 : $error.hashCode());
            Object $loglevel = this.getLoglevel();
            result = result * PRIME + ($loglevel == null ? 43 : $loglevel.hashCode());
            return result;
        }

        public void setAccess(final String access) {
            this.access = access;
        }

        public void setError(final String error) {
            this.error = error;
        }

        public void setLoglevel(final String loglevel) {
            this.loglevel = loglevel;
        }

        @Override
        public String toString() {
            return "V2RayConfig.LogObject(access=" + this.getAccess() + ", error=" + this.getError() + ", loglevel=" + this.getLoglevel() + ")";
        }

        public String getAccess() {
            return access;
        }

        public String getError() {
            return error;
        }

        public String getLoglevel() {
            return loglevel;
        }
    }

    /**
     * A DNS server entry with address, port, domains and expectIPs. Create builds its DNS servers
     * from ServerObject instead, so this type is not placed in the servers array there.
     */
    static class DNSObject {
        private String address;
        private Integer port;
        private String[] domains;
        private String[] expectIPs;

        public DNSObject() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.DNSObject;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.DNSObject)) return false;
            V2RayConfig.DNSObject other = (V2RayConfig.DNSObject) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$port = this.getPort();
            Object other$port = other.getPort();
            if (this$port == null ? other$port != null : !this$port.equals(other$port)) return false;
            Object this$address = this.getAddress();
            Object other$address = other.getAddress();
            if (this$address == null ? other$address != null : !this$address.equals(other$address)) return false;
            if (!Arrays.deepEquals(this.getDomains(), other.getDomains())) return false;
            if (!Arrays.deepEquals(this.getExpectIPs(), other.getExpectIPs())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $port = this.getPort();
            result = result * PRIME + ($port == null ? 43 : $port.hashCode());
            Object $address = this.getAddress();
            result = result * PRIME + ($address == null ? 43 : $address.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getDomains());
            result = result * PRIME + Arrays.deepHashCode(this.getExpectIPs());
            return result;
        }

        public void setAddress(final String address) {
            this.address = address;
        }

        public void setDomains(final String[] domains) {
            this.domains = domains;
        }

        public void setExpectIPs(final String[] expectIPs) {
            this.expectIPs = expectIPs;
        }

        public void setPort(final Integer port) {
            this.port = port;
        }

        @Override
        public String toString() {
            return "V2RayConfig.DNSObject(address=" + this.getAddress() + ", port=" + this.getPort() + ", domains=" + Arrays.deepToString(this.getDomains()) + ", expectIPs=" + Arrays.deepToString(this.getExpectIPs()) + ")";
        }

        public String getAddress() {
            return address;
        }

        public Integer getPort() {
            return port;
        }

        public String[] getDomains() {
            return domains;
        }

        public String[] getExpectIPs() {
            return expectIPs;
        }
    }

    /**
     * The DNS section: a hosts map and a servers array. Create sets hosts to the map from v and
     * servers to one or two ServerObject entries.
     */
    static class DNS {
        private Map<String, String> hosts;
        /**
         * Typed as an Object array so it can hold any server form; Create fills it with
         * ServerObject entries only.
         */
        private Object[] servers;

        public DNS() {
        }

        protected boolean canEqual(Object other) {
            return other instanceof V2RayConfig.DNS;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof V2RayConfig.DNS)) return false;
            V2RayConfig.DNS other = (V2RayConfig.DNS) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$hosts = this.getHosts();
            Object other$hosts = other.getHosts();
            if (this$hosts == null ? other$hosts != null : !this$hosts.equals(other$hosts)) return false;
            if (!Arrays.deepEquals(this.getServers(), other.getServers())) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $hosts = this.getHosts();
            result = result * PRIME + ($hosts == null ? 43 : $hosts.hashCode());
            result = result * PRIME + Arrays.deepHashCode(this.getServers());
            return result;
        }

        public void setHosts(final Map<String, String> hosts) {
            this.hosts = hosts;
        }

        public void setServers(final Object[] servers) {
            this.servers = servers;
        }

        @Override
        public String toString() {
            return "V2RayConfig.DNS(hosts=" + this.getHosts() + ", servers=" + Arrays.deepToString(this.getServers()) + ")";
        }

        /**
         * Returns the map set by Create, the same object v.getHosts() returned, so changes made
         * through either one show in the DNS section.
         */
        public Map<String, String> getHosts() {
            return hosts;
        }

        public Object[] getServers() {
            return servers;
        }
    }

}
