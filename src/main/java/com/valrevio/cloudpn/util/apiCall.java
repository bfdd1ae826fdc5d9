package com.valrevio.cloudpn.util;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.ui.MainActivity;

/**
 * Keeps no state of its own: every method reads AppConfig.instance at call time, so changes to the
 * Api settings or the language apply to the next request.
 */
public class apiCall {

    /**
     * The password passes through G.Str2MD5L before it goes into the body, while userName is sent
     * as given.
     */
    public static ResultData userLogin(String userName, String userPwd, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        // Joins with one slash: a host already ending in "/" adds nothing, and any other host gets
        // "/" before the endpoint path.
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getUserLogin();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("userLang", AppConfig.instance.getLanguage());

        // timeout is forwarded unchanged, and the result comes back to the caller without retrying
        // on the other host.
        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * serviceId and gatewayId are sent as JSON strings, so 3 becomes "3". device comes from the
     * Api settings, not from the caller.
     */
    public static ResultData buyService(String userName, String userPwd, String serviceToken, int serviceId, int gatewayId, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getBuyService();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("serviceId", "" + serviceId);
        jsonObj.put("gatewayId", "" + gatewayId);
        jsonObj.put("device", AppConfig.instance.getApi().getDevice());

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Every type value posts to the getGetForgetCode path; type is only forwarded in the body and
     * does not change the endpoint.
     */
    public static ResultData getCode(String type, String userEmail, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getGetForgetCode();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        // The address goes under the key email here but under userEmail in resetUserPwd and
        // registerUser.
        jsonObj.put("email", userEmail);
        jsonObj.put("type", type);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    //修改密码
    public static ResultData resetUserPwd(String userEmail, String verCode, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getResetUserPwd();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userEmail", userEmail);
        jsonObj.put("vcode", verCode);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    //检测用户名
    public static ResultData checkUserName(String userName, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getCheckUserName();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    //注册用户
    public static ResultData registerUser(String userName, String userPwd, String userEmail, String verCode, String userParent, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getRegisterUser();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("userEmail", userEmail);
        jsonObj.put("vcode", verCode);
        jsonObj.put("userParent", userParent);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Only the old password passes through G.Str2MD5L; the new one, under userPwd, is sent exactly
     * as the caller passes it.
     */
    public static ResultData setUserPwd(String userName, String oldPwd, String newPwd, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getSetUserPwd();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("olduserPwd", G.Str2MD5L(oldPwd));
        jsonObj.put("userPwd", newPwd);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * This is the only GET in the class. The target comes from the system property
     * cloudpn.testUrl, falling back to a fixed endpoint. There is no body, null is passed for the
     * host address, and the last flag is true.
     */
    public static ResultData testConnect(int timeout){
        String url = System.getProperty("cloudpn.testUrl", "https://www.google.com/generate_204");

        return HTTP.GetAsyn(url, null, timeout, true);
    }

    /**
     * Always uses getHost() and ignores MainActivity.isRunning.
     */
    public static ResultData ConnectAvailable(String userName, String userPwd, int timeout) {
        String url = AppConfig.instance.getApi().getHost()
                + ((AppConfig.instance.getApi().getHost().endsWith("/") ? "" : "/")) + AppConfig.instance.getApi().getCheckUserConnect();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        // Reads the current node from AppConfig's proxy, so a proxy node must be set before this
        // is called; acceptNode is always "yes".
        jsonObj.put("nodeNid", AppConfig.instance.getProxy().getNode().getNid());
        jsonObj.put("acceptNode", "yes");

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Also always uses getHost(), and type is sent under the key select.
     */
    public static ResultData NodesAndServices(String userName, String userPwd, String type, int timeout) {
        String url = AppConfig.instance.getApi().getHost()
                + ((AppConfig.instance.getApi().getHost().endsWith("/") ? "" : "/")) + AppConfig.instance.getApi().getNodesAndServices();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("select", type);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Posts to the getKeepOnline path with msgVersion as a JSON number. From this method to the
     * end of the class, userPwd is sent as the caller passes it, without G.Str2MD5L.
     */
    public static ResultData getUserInformation(String userName, String userPwd, long msgVersion, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getKeepOnline();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("msgVersion", msgVersion);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    public static ResultData getPointPlan(String userName, String userPwd, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getPointPlan();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Unlike the other methods, the caller picks the host through canUseDomain instead of
     * MainActivity.isRunning, and errBack is forwarded as PostAsyn's last flag.
     */
    public static ResultData getDeviceInfo(String notice, String node, boolean errBack, boolean canUseDomain, int timeout){
        String url;
        if (!canUseDomain){
            url = AppConfig.instance.getApi().getHost();
        }else {
            url = "http://" + AppConfig.instance.getApi().getHostDomain();
        }
        url = url + ((url.endsWith("/") ? "" : "/")) + AppConfig.instance.getApi().getDeviceInfo();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        // notice and node are added only when neither empty nor null, so a call with both empty
        // sends just userLang.
        if (!G.isEmptyOrNull(notice)) {
            jsonObj.put("notice", notice);
        }
        if (!G.isEmptyOrNull(node)) {
            jsonObj.put("node", node);
        }
        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, errBack);
    }

    public static ResultData getPoint(String userName, String userPwd,
                               String type, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getPoint();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("type", type);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * planId goes in as a JSON number, whereas buyService turns its ids into strings.
     */
    public static ResultData Exchange(String userName, String userPwd, int planId, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getExchange();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("planId", planId);
        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * userParent is forwarded alongside the credentials without any local check.
     */
    public static ResultData Performance(String userName, String userPwd, String userParent, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getPerformance();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("userParent", userParent);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    public static ResultData GiveData(String userName, String userPwd, String giveType, int timeout) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getGiveData();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("giveType", giveType);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * orderNo is forwarded unchanged; empty or null values are not filtered out here, unlike
     * getDeviceInfo's optional fields.
     */
    public static ResultData OrderRelateDetail(String userName, String userPwd, String orderNo, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getOrderRelateDetail();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("orderNo", orderNo);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    public static ResultData SubscribeInfo(String userName, String userPwd, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getSubscribeInfo();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    public static ResultData RefreshNodes(String userName, String userPwd, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getRefreshNodes();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Like SubscribeInfo and RefreshNodes, this sends only the language and the credentials, so
     * the endpoint path alone tells these requests apart.
     */
    public static ResultData DonateConfig(String userName, String userPwd, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getDonateConfig();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * userAmount is sent under amount and note under message, both as given. amount is an int, so
     * it carries whole numbers only.
     */
    public static ResultData Donate(String userName, String userPwd, int userAmount, int gatewayId, String note, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getDonate();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("amount", userAmount);
        jsonObj.put("gatewayId", gatewayId);
        jsonObj.put("message", note);

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }

    /**
     * Always asks for the first page: page is the string "1" while limit is a number, so limit 20
     * adds "limit":20 and "page":"1" to the other fields.
     */
    public static ResultData DonateData(String userName, String userPwd, int limit, int timeout){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String url = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getDonateData();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("limit", limit);
        jsonObj.put("page", "1");

        return HTTP.PostAsyn(url, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), timeout, false);
    }
}
