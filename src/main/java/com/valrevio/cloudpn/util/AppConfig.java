/*
 * Holds process-wide app state in one eagerly created instance: constants for broadcasts,
 * preference keys, local proxy ports and message codes, plus fields filled at startup and after
 * login. Init must run once with the application object. It fills context-dependent fields in an
 * order where later steps read earlier ones, then starts a background thread that resolves the
 * server address. That thread either reuses a cached address or reads a DNS TXT record, and hands
 * the text to setHostAddr, which parses it into the API object and notifies the UI. setupLogin
 * takes the login response, merges it with the lists already held here, restores the per-user
 * saved setup and messages, and publishes everything to a DataModel.
 */
package com.valrevio.cloudpn.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.MyApplication;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.API;
import com.valrevio.cloudpn.bean.MessageBean;
import com.valrevio.cloudpn.bean.ProxyBean;
import com.valrevio.cloudpn.bean.SetupBean;
import com.valrevio.cloudpn.bean.table.GatewayBean;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.PointBean;
import com.valrevio.cloudpn.bean.table.ServiceBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import lombok.Data;

@Data
public class AppConfig {
    /**
     * Created when the class loads, so every context-dependent field stays null until Init runs on
     * it.
     */
    public static final AppConfig instance = new AppConfig();
    private static final String TAG = "AppConfig";

    // The setting cloudpn.dns points every lookup at one resolver (a run or test on this machine).
    public static final String DNS_AGENT = System.getProperty("cloudpn.dns", "8.8.8.8");
    public static final String DNS_DIRECT = System.getProperty("cloudpn.dns", "223.5.5.5");
    public static final String DNS_DIRECT2 = System.getProperty("cloudpn.dns", "114.114.114.114");

    public static final String BROADCAST_ACTION_ACTIVITY = "com.valrevio.cloudpn.action.activity";
    public static final String BROADCAST_ACTION_SERVICE = "com.valrevio.cloudpn.action.service";

    /**
     * Key strings under which settings are stored; only the key names live here, the stored values
     * are written elsewhere.
     */
    public static final String PREF_CURR_CONFIG = "V2RayJson";
    public static final String PREF_CURR_SOCKS = "DestSocks";
    public static final String PREF_CURR_APPS = "ProxyApps";
    public static final String PREF_CURR_ByPass = "ProxyByPass";
    public static final String PREF_CURR_StayMinute = "ProxyStayMinute";

    /**
     * Key for the cached server-address text: InitHostAddr writes it after a successful lookup,
     * and setHostAddr resets it to an empty string when the text fails to parse.
     */
    public static final String SERVER_ADDR_INFO = "ServerAddrInfo";

    /**
     * Loopback address and the two local ports for the proxy listeners; the two ports differ so
     * both listeners can bind at once.
     */
    public static final String V2Ray_ListenIP = "127.0.0.1";
    public static final int V2Ray_SocksPort = 10808;
    public static final int V2Ray_HttpPort = 8080;

    /**
     * Message codes; all values across these groups are distinct, so a receiver can tell them
     * apart by number alone, and new codes need to stay distinct too.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    public static final int MSG_STATE_START = 3;
    public static final int MSG_STATE_STOP = 4;
    public static final int MSG_STATE_RESTART = 5;

    public static final int MSG_STATE_START_SUCCESS = 31;
    public static final int MSG_STATE_START_FAILURE = 32;
    public static final int MSG_STATE_RESTART_REQUEST = 33;

    public static final int MSG_STATE_STOP_SUCCESS = 41;

    public static final int MSG_STATE_RUNNING = 11;
    public static final int MSG_STATE_NOT_RUNNING = 12;

    public static final int MSG_NETWORK_STATE_OK = 200;

    public static final int TIMER_CHECK_INFO_START = 101;
    public static final int TIMER_CHECK_INFO_STOP = 102;
    public static final int TIMER_CHECK_INFO_REQUEST = 103;

    public static final int MSG_PAYMENT_SUCCESS = 104;
    public static final int MSG_PAYMENT_PROCESS = 105;

    public static final int ADMOB_CHAYE_STATE_EVEN = 110;

    private boolean tile;
    private NodeBean connectNode; //连接的节点

    private String adMobId;
    private String jiliCode;
    private String jiliCodeDemo;
    private String chayeCode;
    private String chayeCodeDemo;
    private String hengfuCode;
    private String hengfuCodeDemo;
    private String yuanshengCode;
    private String yuanshengCodeDemo;

    private MyApplication app;
    private Context appContext;
    private String appName;
    private String appUUID;
    private String packageName;
    private String versionName;
    private String language;
    private String country;
    private String desKey;

    private String privacyUrl;
    private String termsServiceUrl;
    private String faqUrl;

    private String usageIOS;
    private String usageMacOS;
    private String usageWin;

    private String chatPage;
    private String crispId;

    private String homePage;
    private String SubscribePage;
    private String SubscribeType;

    private String TelegramChannel;//电报频道

    private API api; //服务器接口
    private V2RayConfig v2ray; //V2Ray配置
    private ProxyBean Proxy = new ProxyBean(); //存放连接本地的代理设置
    private List<NodeBean> SocksList;
    private List<ServiceBean> ServiceList;
    private List<GatewayBean> GatewayList;
    private List<PointBean> PointList;
    private UserBean userData;

    /**
     * Starts at -1, and setupLogin posts it unchanged to the data model until something else sets
     * it.
     */
    private int selectIndex = -1;

    private boolean playStoreInstalled;
    private boolean alipayInstalled;

    /**
     * 60 * 60 evaluates to 3600.
     */
    private int commentSecond = 60 * 60;

    /**
     * Public system-service handles; nothing in this class assigns them, so they stay null until
     * set from outside.
     */
    public AlarmManager am;
    public PendingIntent ap_intent;
    public PowerManager pm;

    /**
     * Order matters: appContext and packageName must be set before InitVersionName reads the
     * package info, and InitLocalCountry must run before InitAPI because the FAQ path depends on
     * the language.
     */
    public void Init(MyApplication app) {
        Log.d(TAG, "Init: ");
        this.app = app;
        this.appContext = app.getApplicationContext();
        this.appName = app.getString(R.string.app_name);
        this.packageName = app.getPackageName();

        this.desKey = "XXXXXXXX";

        // Passing false assigns the real unit ids and keeps the sample ids only in the Demo
        // fields; true would point both sets at the sample ids.
        InitAdMobConfig(false);

        InitVersionName();

        InitLocalCountry();  //初始国家语言

        InitUUID();

        InitAPI(); //初始化默认API

        LoadPlayStoreStatus();
        LoadAliPayInstallStatus();
    }

    private void InitAdMobConfig(boolean isDebug){
        Log.d(TAG, "InitAdMobConfig: demo:" + isDebug);
        adMobId = "ca-app-pub-0000000000000000~0000000000";

        //测试广告位
        if (!isDebug) {
            jiliCode = "ca-app-pub-0000000000000000/0000000001";
            hengfuCode = "ca-app-pub-0000000000000000/0000000002";
            chayeCode = "ca-app-pub-0000000000000000/0000000003";
            yuanshengCode = "ca-app-pub-0000000000000000/0000000004";

            chayeCodeDemo = "ca-app-pub-3940256099942544/1033173712";
            hengfuCodeDemo = "ca-app-pub-3940256099942544/6300978111";
            jiliCodeDemo = "ca-app-pub-3940256099942544/5224354917";
            yuanshengCodeDemo = "ca-app-pub-3940256099942544/2247696110";
        } else {
            jiliCode = jiliCodeDemo = "ca-app-pub-3940256099942544/5224354917";
            chayeCode = chayeCodeDemo = "ca-app-pub-3940256099942544/1033173712";
            hengfuCode = hengfuCodeDemo = "ca-app-pub-3940256099942544/6300978111";
            yuanshengCode = yuanshengCodeDemo = "ca-app-pub-3940256099942544/2247696110";
        }
    }

    private void InitVersionName() {
        PackageManager manager = appContext.getPackageManager();
        try {
            // Flags 0 asks for no extra package details, only the basic info holding versionName.
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            this.versionName = info.versionName;
            String lastVer = G.getLocalData(getAppContext(), "versionName");
            // A first launch (nothing stored) or an unchanged version just stores the name; a
            // different stored value, e.g. stored 1.2 with 1.3 installed, goes to NotSameVersion
            // instead.
            if (G.isEmptyOrNull(lastVer) || lastVer.equals(versionName)) {
                G.setLocalData(getAppContext(), "versionName", versionName);
            } else {
                NotSameVersion(versionName, lastVer);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, versionName stays null and nothing is stored.
            e.printStackTrace();
        }
    }

    /**
     * Stores the versionName field set by the caller, then clears the log buffer and deletes the
     * crash files under CrashHandler.ABSOLUTE_PATH, so files from the previous version do not
     * remain.
     */
    private void NotSameVersion(String newVer, String lastVer) {
        G.setLocalData(getAppContext(), "versionName", versionName);
        G.ClearLogcat(getAppContext());
        G.DeleteAccident(CrashHandler.ABSOLUTE_PATH);
    }

    private void InitLocalCountry() {
        // Language and country come from the system locale; getLanguage gives a code such as "zh",
        // which InitAPI compares against.
        Locale locale = G.getSystemLocale(appContext);
        language = locale.getLanguage();
        country = locale.getCountry();
    }

    private void InitUUID() {
        // Returns early once an id exists, so repeated calls keep one id; otherwise a stored id is
        // reused, and only when none is stored is a new one generated and saved, so the id
        // survives restarts.
        if (!G.isEmptyOrNull(appUUID)) {
            return;
        }
        String uuid = G.getLocalData(getAppContext(), "uuid");
        if (!G.isEmptyOrNull(uuid)) {
            appUUID = uuid;
        } else {
            appUUID = UUID.randomUUID().toString();
            G.setLocalData(getAppContext(), "uuid", appUUID);
        }
    }

    private void InitAPI() {
        // Reuses an existing API object, so a host address already set on it is kept.
        if (this.api == null) {
            this.api = new API();
        }

        this.api.setClientType("All");
        this.api.setDevice("mobile");

        //解析地址，配置更新
        this.api.setRecordDomain("records.example");

        // Endpoint paths are relative; the register-code and forget-code calls share one path.
        this.api.setUserLogin("api/1.0/MainLogin");
        this.api.setBuyService("api/1.0/MainBuyService");
        this.api.setCheckUserName("api/1.0/MainNameAvailable");
        this.api.setGetRegisterCode("api/1.0/MainCode");
        this.api.setGetForgetCode("api/1.0/MainCode");
        this.api.setRegisterUser("api/1.0/MainRegister");
        this.api.setResetUserPwd("api/1.0/MainResetPwd");
        this.api.setSetUserPwd("api/1.0/MainSetPwd");
        this.api.setCheckUserConnect("api/1.0/MainConnectAvailable");
        this.api.setNodesAndServices("api/1.0/MainNodesAndServices");
        this.api.setKeepOnline("api/1.0/MainInformation");
        this.api.setPointPlan("api/1.0/MainPointPlan");
        this.api.setDeviceInfo("api/1.0/MainDeviceInfo");
        this.api.setPoint("api/1.0/MainGetPoint");
        this.api.setExchange("api/1.0/MainExchange");
        this.api.setPerformance("api/1.0/MainPerformance");
        this.api.setGiveData("api/1.0/MainGiveData");
        this.api.setOrderRelateDetail("api/1.0/MainOrderRelateDetail");
        this.api.setSubscribeInfo("api/1.0/MainSubscribeInfo");
        this.api.setRefreshNodes("api/1.0/MainNodes");
        this.api.setDonateConfig("api/1.0/MainDonateConfig");
        this.api.setDonate("api/1.0/MainDonate");
        this.api.setDonateData("api/1.0/MainDonateData");


        this.privacyUrl = "file:///android_asset/privacy_policy.html";
        this.termsServiceUrl = "file:///android_asset/terms_of_service.html";
        // Only the language "zh" gets the Chinese FAQ page; any other language gets the English
        // one.
        this.faqUrl = (getLanguage().equals("zh")) ? "file:///android_asset/faqs.html" : "file:///android_asset/faqs_en.html";

        this.usageIOS = "file:///android_asset/usage/ios.html";
        this.usageMacOS = "file:///android_asset/usage/macos.html";
        this.usageWin = "file:///android_asset/usage/windows.html";

        // The {uuid} and {email} placeholders are not filled in here.
        this.chatPage = "https://chat.chatra.io/#hostId=YOUR_CHATRA_HOST_ID&mode=widget&clientId={uuid}&isMobile=1&lang=zh&currentPage={email}&currentPageTitle=&prevPage=&referrer=";

        // Called last, so the thread starts only after the record domain has been set on the API.
        InitHostAddr();
    }

    private void InitHostAddr() {
        new Thread(() -> {
            // Starts with DNS_DIRECT2; only a thrown exception switches resolvers.
            String currentDnsServer = DNS_DIRECT2;
            // Loops until the API holds a host address, with no retry limit; each pass first
            // sleeps one second.
            while (true) {
                try {
                    // Reads through AppConfig.instance, which is this same object when Init was
                    // called on instance.
                    if (AppConfig.instance.getApi().getHostAddr() != null) {
                        break;
                    }

                    TimeUnit.SECONDS.sleep(1);

                    // While MainActivity reports running, only the cached text is tried and no DNS
                    // query is made.
                    if (MainActivity.isRunning) {
                        String hostInfo = G.getLocalData(getAppContext(), SERVER_ADDR_INFO);
                        Log.d(TAG, "InitHostAddr: LocalData -- " + hostInfo);
                        if (!G.isEmptyOrNull(hostInfo)) {
                            setHostAddr(hostInfo);
                        }
                    } else {
                        // server address is published as a TXT record of the record domain
                        Resolver res = new SimpleResolver(currentDnsServer);
                        // Port 53 is the standard DNS port.
                        res.setPort(53);
                        Lookup lookup = new Lookup(AppConfig.instance.getApi().getRecordDomain(), Type.TXT);
                        lookup.setResolver(res);
                        lookup.run();
                        // A result of 0 is dnsjava's success code; only the first TXT answer is
                        // used, with its quote marks stripped, so a record read as "a:b:c" in
                        // quotes becomes a:b:c.
                        if (lookup.getResult() == 0 && lookup.getAnswers().length > 0) {
                            String hostInfo = lookup.getAnswers()[0].rdataToString().replaceAll("\"", "");
                            setHostAddr(hostInfo);
                            Log.d(TAG, "InitHostAddr: Lookup -- " + hostInfo);
                            // The text is cached only after setHostAddr parsed it without
                            // throwing, so this path never stores text that failed to parse.
                            G.setLocalData(getAppContext(), SERVER_ADDR_INFO, hostInfo);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether a DNS error or a parse error thrown by setHostAddr,
                    // flips between DNS_DIRECT2 and DNS_AGENT for the next pass.
                    e.printStackTrace();
                    // switch to the other resolver and keep retrying
                    if (currentDnsServer.equals(DNS_DIRECT2)) {
                        currentDnsServer = DNS_AGENT;
                    } else {
                        currentDnsServer = DNS_DIRECT2;
                    }
                }
            }
        }).start();
    }

    public void setHostAddr(String hostInfo) throws Exception {
        String[] infos = hostInfo.split("\\:");
        if (infos.length < 3) {
            G.setLocalData(appContext, SERVER_ADDR_INFO, "");
            throw new Exception("Parse HostAddr Error");
        }
        String[] sp = infos[0].split("\\.");
        if (sp.length != 4) {
            G.setLocalData(appContext, SERVER_ADDR_INFO, "");
            throw new Exception("Parse HostAddr Error");
        }
        this.api.setIp(infos[0]);
        byte[] byte4 = new byte[4];
        for (int i = 0; i < sp.length; i++) {
            int part = Integer.parseInt(sp[i]);
            byte4[i] = (byte) (part & 0xFF);
        }
        // getByAddress with four bytes builds the address without a DNS query; once hostAddr is
        // set, the InitHostAddr loop ends on its next check.
        AppConfig.instance.getApi().setHostAddr(InetAddress.getByAddress(byte4));
        AppConfig.instance.getApi().setHostDomain(infos[1]);
        AppConfig.instance.getApi().setHostDomain(infos[2]);
        // Tells the UI the server address is known, only after every part has been set.
        MessageUtil.sendMsg2UI(appContext, AppConfig.MSG_NETWORK_STATE_OK, "");
    }

    private void LoadPlayStoreStatus() {
        // Records whether the store package is available, as judged by Utils.isAvailablePackage.
        this.playStoreInstalled = Utils.isAvailablePackage(appContext, "com.android.vending");
    }

    private void LoadAliPayInstallStatus() {
        this.alipayInstalled = Utils.isAvailablePackage(appContext, "com.eg.android.AlipayGphone");
    }

    public void setUserData(UserBean userData) {
        this.userData = userData;

        System.out.println(JSON.toJSONString(userData));
    }

    /**
     * jsonData must hold the arrays nodes, services, gateways and points and the object user;
     * fastjson returns null for a missing key, so any absent entry makes this method throw.
     */
    public void setupLogin(JSONObject jsonData, DataModel dataModel) {
        List<String> socksIds = new ArrayList<>();
        List<NodeBean> newSocks = new ArrayList<>();
        List<NodeBean> nodeBeans = jsonData.getJSONArray("nodes").toJavaList(NodeBean.class);
        // Collects the ids of nodes already held, as strings; when no list exists yet, an empty
        // one is installed so the later addAll has a target.
        if (AppConfig.instance.getSocksList() != null) {
            for (NodeBean node : AppConfig.instance.getSocksList()) {
                socksIds.add(node.getNid() + "");
            }
        } else {
            AppConfig.instance.setSocksList(new ArrayList<>());
        }
        for (NodeBean node : nodeBeans) {
            // Skips hidden nodes (display 0 or less) and ones already held: with held nids 3 and
            // 5, incoming nodes 3, 7 with display 0, and 9 with display 2 add only 9. Held nodes
            // are kept and never replaced.
            if (node.getDisplay() <= 0 || socksIds.contains(node.getNid() + "")) {
                continue;
            }
            newSocks.add(node);
        }
        UserBean userBean = jsonData.getJSONObject("user").toJavaObject(UserBean.class);
        List<ServiceBean> servBeans = jsonData.getJSONArray("services").toJavaList(ServiceBean.class);
        List<GatewayBean> gateBeans = jsonData.getJSONArray("gateways").toJavaList(GatewayBean.class);
        List<PointBean> pointBeans = jsonData.getJSONArray("points").toJavaList(PointBean.class);

        SetupBean setupBean = null;
        String appInfo = G.getLocalData(getAppContext(), "apps_" + userBean.getUserName());
        // Saved setup is keyed by "apps_" plus the user name; proxy apps whose package is no
        // longer available are dropped from it.
        if (!appInfo.equals("")) {
            setupBean = JSON.parseObject(appInfo, SetupBean.class);
            if (setupBean.getProxyApps().size() > 0) {
                JSONArray proxyApps = new JSONArray();
                for (int i = 0; i < setupBean.getProxyApps().size(); i++) {
                    JSONObject app = setupBean.getProxyApps().getJSONObject(i);
                    if (Utils.isAvailablePackage(getAppContext(), app.getString("pkg"))) {
                        proxyApps.add(app);
                    }
                }
                setupBean.setProxyApps(proxyApps);
            }
        }
        // Without saved setup, a fresh one is made with the user name and an empty proxy-app
        // array.
        if (setupBean == null) {
            setupBean = new SetupBean();
            setupBean.setUserName(userBean.getUserName());
            setupBean.setProxyApps(new JSONArray());
        }

        MessageBean msgBean = null;
        // Saved messages are keyed by "msg_" plus the user name, with an empty message list as the
        // fallback.
        String msgInfo = G.getLocalData(getAppContext(), "msg_" + userBean.getUserName());
        if (!msgInfo.equals("")) {
            msgBean = JSON.parseObject(msgInfo, MessageBean.class);
        }
        if (msgBean == null) {
            msgBean = new MessageBean();
            msgBean.setUserName(userBean.getUserName());
            msgBean.setMessages(new ArrayList<>());
        }

        // setUserData must come first, since the next lines attach setup and messages to the
        // object it stores.
        AppConfig.instance.setUserData(userBean);
        AppConfig.instance.getUserData().setUserSetup(setupBean);
        AppConfig.instance.getUserData().setUserMessage(msgBean);

        AppConfig.instance.getSocksList().addAll(newSocks);
        AppConfig.instance.setServiceList(servBeans);
        AppConfig.instance.setGatewayList(gateBeans);
        AppConfig.instance.setPointList(pointBeans);

        // Runs only after the user setup has been attached to userData.
        AppProxyManager.Instance.readProxyAppsList();
        // Collections.sort is stable, so sorting by name and then by service type leaves nodes
        // grouped by type, ordered by name within each type.
        Collections.sort(AppConfig.instance.getSocksList(), NodeBean.Comparators.nodeName);
        Collections.sort(AppConfig.instance.getSocksList(), NodeBean.Comparators.serviceType);
        Collections.sort(AppConfig.instance.getServiceList(), ServiceBean.Comparators.servicePrice);
        Collections.sort(AppConfig.instance.getPointList(), PointBean.Comparators.pointsValue);

        ((MutableLiveData<UserBean>) dataModel.getClientData()).postValue(AppConfig.instance.getUserData());
        ((MutableLiveData<List<NodeBean>>) dataModel.getSocksList()).postValue(AppConfig.instance.getSocksList());
        ((MutableLiveData<List<ServiceBean>>) dataModel.getServiceList()).postValue(AppConfig.instance.getServiceList());
        ((MutableLiveData<List<PointBean>>) dataModel.getPointList()).postValue(AppConfig.instance.getPointList());
        ((MutableLiveData<Integer>) dataModel.getSelectIndex()).postValue(AppConfig.instance.getSelectIndex());

        // The postValue calls above deliver values to observers on the main thread, so this method
        // can run off it; canUseVIP then runs on its own thread, and setupLogin returns without
        // waiting for it.
        new Thread(() -> {
            Utils.canUseVIP(AppConfig.instance.getUserData(), AppConfig.instance.getSocksList(), true);
        }).start();
    }
}
