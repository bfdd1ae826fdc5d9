package com.valrevio.cloudpn.util;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.ui.MainActivity;

public class apiCall {

    public static ResultData userLogin(String userName, String userPwd, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getUserLogin();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("userLang", AppConfig.instance.getLanguage());

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData buyService(String userName, String userPwd, String serviceToken, int serviceId, int gatewayId, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getBuyService();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("serviceId", "" + serviceId);
        jsonObj.put("gatewayId", "" + gatewayId);
        jsonObj.put("device", AppConfig.instance.getApi().getDevice());

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData getCode(String type, String userEmail, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getGetForgetCode();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("email", userEmail);
        jsonObj.put("type", type);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    //修改密码
    public static ResultData resetUserPwd(String userEmail, String verCode, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getResetUserPwd();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userEmail", userEmail);
        jsonObj.put("vcode", verCode);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    //检测用户名
    public static ResultData checkUserName(String userName, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getCheckUserName();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    //注册用户
    public static ResultData registerUser(String userName, String userPwd, String userEmail, String verCode, String userParent, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getRegisterUser();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("userEmail", userEmail);
        jsonObj.put("vcode", verCode);
        jsonObj.put("userParent", userParent);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData setUserPwd(String userName, String oldPwd, String newPwd, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getSetUserPwd();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("olduserPwd", G.Str2MD5L(oldPwd));
        jsonObj.put("userPwd", newPwd);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData testConnect(int nodeNid){
        String APIHost = System.getProperty("cloudpn.testUrl", "https://www.google.com/generate_204");

        return HTTP.GetAsyn(APIHost, null, nodeNid, true);
    }

    public static ResultData ConnectAvailable(String userName, String userPwd, int nodeNid) {
        String APIHost = AppConfig.instance.getApi().getHost()
                + ((AppConfig.instance.getApi().getHost().endsWith("/") ? "" : "/")) + AppConfig.instance.getApi().getCheckUserConnect();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("nodeNid", AppConfig.instance.getProxy().getNode().getNid());
        jsonObj.put("acceptNode", "yes");

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData NodesAndServices(String userName, String userPwd, String type, int nodeNid) {
        String APIHost = AppConfig.instance.getApi().getHost()
                + ((AppConfig.instance.getApi().getHost().endsWith("/") ? "" : "/")) + AppConfig.instance.getApi().getNodesAndServices();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", G.Str2MD5L(userPwd));
        jsonObj.put("select", type);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData getUserInformation(String userName, String userPwd, long msgVersion, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getKeepOnline();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("msgVersion", msgVersion);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData getPointPlan(String userName, String userPwd, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getPointPlan();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData getDeviceInfo(String errInfo, String script, boolean errBack, boolean canUseDomain, int nodeNid){
        String APIHost;
        if (!canUseDomain){
            APIHost = AppConfig.instance.getApi().getHost();
        }else {
            APIHost = "http://" + AppConfig.instance.getApi().getHostDomain();
        }
        APIHost = APIHost + ((APIHost.endsWith("/") ? "" : "/")) + AppConfig.instance.getApi().getDeviceInfo();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        if (!G.isEmptyOrNull(errInfo)) {
            jsonObj.put("notice", errInfo);
        }
        if (!G.isEmptyOrNull(script)) {
            jsonObj.put("node", script);
        }
        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, errBack);
    }

    public static ResultData getPoint(String userName, String userPwd,
                               String type, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getPoint();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("type", type);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData Exchange(String userName, String userPwd, int planId, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getExchange();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("planId", planId);
        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData Performance(String userName, String userPwd, String userParent, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getPerformance();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("userParent", userParent);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData GiveData(String userName, String userPwd, String inputText, int nodeNid) {
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getGiveData();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("giveType", inputText);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData OrderRelateDetail(String userName, String userPwd, String relateNo, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getOrderRelateDetail();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("orderNo", relateNo);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData SubscribeInfo(String userName, String userPwd, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getSubscribeInfo();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData RefreshNodes(String userName, String userPwd, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getRefreshNodes();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData DonateConfig(String userName, String userPwd, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getDonateConfig();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData Donate(String userName, String userPwd, int userAmount, int gatewayId, String note, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getDonate();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("amount", userAmount);
        jsonObj.put("gatewayId", gatewayId);
        jsonObj.put("message", note);

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }

    public static ResultData DonateData(String userName, String userPwd, int limit, int nodeNid){
        String host = !MainActivity.isRunning ? AppConfig.instance.getApi().getHost() : ("http://" + AppConfig.instance.getApi().getHostDomain());
        String APIHost = host + (host.endsWith("/") ? "" : "/") + AppConfig.instance.getApi().getDonateData();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userLang", AppConfig.instance.getLanguage());
        jsonObj.put("userName", userName);
        jsonObj.put("userPwd", userPwd);
        jsonObj.put("limit", limit);
        jsonObj.put("page", "1");

        return HTTP.PostAsyn(APIHost, AppConfig.instance.getApi().getHostAddr(), jsonObj.toJSONString(), nodeNid, false);
    }
}
