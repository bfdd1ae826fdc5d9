/*
 * stubs/: stand-in for the native V2Ray core (libv2ray), which is not rebuilt here. It checks a
 * config as the core would refuse it and hands out a V2RayPoint; no traffic is carried.
 */
package libv2ray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Libv2ray {
    public static V2RayPoint newV2RayPoint(V2RayVPNServiceSupportsSet callback) {
        return new V2RayPoint(callback);
    }

    /** Throws unless the config is JSON with outbounds, and every vmess server has a user id. */
    public static void testConfig(String config) throws Exception {
        JSONObject root;
        try {
            root = JSON.parseObject(config);
        } catch (Exception e) {
            throw new Exception("invalid config: " + e.getMessage());
        }
        // Only the outbounds and the vmess user ids are checked here, whereas the real core loads
        // the whole config through its own parser and refuses much more.
        JSONArray outbounds = root == null ? null : root.getJSONArray("outbounds");
        if (outbounds == null || outbounds.isEmpty()) throw new Exception("invalid config: no outbounds");
        for (int i = 0; i < outbounds.size(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            if (!"vmess".equals(outbound.getString("protocol"))) continue;
            JSONArray servers = outbound.getJSONObject("settings") == null ? null : outbound.getJSONObject("settings").getJSONArray("vnext");
            if (servers == null || servers.isEmpty()) throw new Exception("invalid config: vmess without servers");
            for (int s = 0; s < servers.size(); s++) {
                JSONArray users = servers.getJSONObject(s).getJSONArray("users");
                if (users == null || users.isEmpty()) throw new Exception("invalid config: vmess without users");
                for (int u = 0; u < users.size(); u++) {
                    String id = users.getJSONObject(u).getString("id");
                    if (id == null || id.isEmpty()) throw new Exception("invalid config: vmess user without id");
                }
            }
        }
    }
}
