/*
 * stubs/: starts the stand-ins that a run or a test of the app needs on this machine, once per
 * JVM: the DNS responder on 127.0.0.1:53 for the record domain and the API server on
 * 127.0.0.1:80. The app is pointed at them by the system properties cloudpn.dns and
 * cloudpn.testUrl (set in the pom's surefire configuration).
 */
package stubs;

import com.alibaba.fastjson.JSONObject;

public class Stubs {
    public static final String RECORD_DOMAIN = "records.example";
    private static ApiServer api;

    public static synchronized ApiServer start() throws Exception {
        if (api == null) {
            JSONObject data = ApiServer.loadData();
            new DnsServer("127.0.0.1", 53, RECORD_DOMAIN, data.getString("record"));
            api = new ApiServer("127.0.0.1", 80, data);
        }
        return api;
    }
}
