/*
 * stubs/: stand-in for the native V2Ray core (libv2ray), which is not rebuilt here. runLoop
 * checks the config, then calls the service back as the core does (prepare, then setup with the
 * tun description) and keeps the running state; it counts no traffic.
 */
package libv2ray;

public class V2RayPoint {
    /** The tun the core asks for: mtu, address, route for everything, DNS. */
    static final String TUN = "m,1500 a,26.26.26.1,30 r,0.0.0.0,0 d,26.26.26.2";

    private final V2RayVPNServiceSupportsSet callback;
    /**
     * Nothing in this stub reads these settings again, whereas the core uses them when it runs.
     */
    private String packageName;
    private String packageCodePath;
    private String configureFileContent;
    private String domainName;
    private boolean forwardIpv6;
    private boolean enableLocalDNS;
    private volatile boolean running;

    V2RayPoint(V2RayVPNServiceSupportsSet callback) {
        this.callback = callback;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageCodePath(String packageCodePath) {
        this.packageCodePath = packageCodePath;
    }

    public void setConfigureFileContent(String configureFileContent) {
        this.configureFileContent = configureFileContent;
    }

    public void setForwardIpv6(boolean forwardIpv6) {
        this.forwardIpv6 = forwardIpv6;
    }

    public void setEnableLocalDNS(boolean enableLocalDNS) {
        this.enableLocalDNS = enableLocalDNS;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean getIsRunning() {
        return running;
    }

    public void runLoop() throws Exception {
        if (running) return;
        Libv2ray.testConfig(configureFileContent);
        // the core is up when it asks the service for the tun
        running = true;
        if (callback.prepare() != 0 || callback.setup(TUN) != 0) {
            running = false;
            throw new Exception("the service refused the tun");
        }
        callback.onEmitStatus(0, "Running");
    }

    public void stopLoop() throws Exception {
        running = false;
        callback.onEmitStatus(0, "Closed");
    }

    /** Bytes moved through the tag since the last query: none, as no traffic is carried. */
    public long queryStats(String tag, String direct) {
        return 0;
    }
}
