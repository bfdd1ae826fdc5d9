/*
 * stubs/: a small working replacement for the app's API server (api/1.0/Main*), on this
 * machine. Static data (nodes, notices, version info...) comes from server-data.json beside
 * this file; answers are {code, msg, data}, with data encrypted as the app decrypts it
 * (EncryptUtil: DES, upper-case hex, key desKey). Each node's port is a TCP listener, so the
 * app's pings see real latency. /generate_204 answers the app's connection test.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class ApiServer {
    public final JSONObject data;
    private final HttpServer http;
    private final List<ServerSocket> nodePorts = new ArrayList<>();
    private final Map<String, Function<JSONObject, JSONObject>> endpoints = new HashMap<>();
    /** Accounts by name, each with the fields of the app's UserBean; userPwd is the lower-case MD5. */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    /** The e-mail codes sent, by "type:address". */
    private final Map<String, String> codes = new HashMap<>();
    /** Every mail the server sent, newest last: {to, subject, body}. */
    public final List<JSONObject> outbox = new ArrayList<>();
    /** Plan orders and donations by order number, each with its "paid" state. */
    public final Map<String, JSONObject> orders = new java.util.LinkedHashMap<>();
    private final java.util.Random random = new java.security.SecureRandom();

    public ApiServer(String host, int port, JSONObject data) throws Exception {
        this.data = data;
        endpoints.put("MainDeviceInfo", this::deviceInfo);
        endpoints.put("MainConnectAvailable", this::connectAvailable);
        endpoints.put("MainNodes", this::nodes);
        endpoints.put("MainLogin", this::login);
        endpoints.put("MainNameAvailable", this::nameAvailable);
        endpoints.put("MainCode", this::code);
        endpoints.put("MainRegister", this::register);
        endpoints.put("MainResetPwd", this::resetPassword);
        endpoints.put("MainSetPwd", this::setPassword);
        endpoints.put("MainInformation", this::information);
        endpoints.put("MainGetPoint", this::getPoint);
        endpoints.put("MainExchange", this::exchange);
        endpoints.put("MainPerformance", this::performance);
        endpoints.put("MainGiveData", this::giveData);
        endpoints.put("MainOrderRelateDetail", this::orderRelateDetail);
        endpoints.put("MainSubscribeInfo", this::subscribeInfo);
        endpoints.put("MainBuyService", this::buyService);
        endpoints.put("MainDonateConfig", this::donateConfig);
        endpoints.put("MainDonate", this::donate);
        endpoints.put("MainDonateData", this::donateData);
        reset();
        for (Object node : data.getJSONArray("nodes")) listen(host, ((JSONObject) node).getIntValue("nodeWsPort"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 50);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Back to the data file's accounts, with no codes, mail, orders or sessions. */
    public synchronized void reset() {
        accounts.clear();
        codes.clear();
        outbox.clear();
        orders.clear();
        for (Object seed : data.getJSONArray("accounts")) {
            JSONObject account = (JSONObject) ((JSONObject) seed).clone();
            account.put("userPwd", md5(account.getString("password")));
            account.remove("password");
            accounts.put(account.getString("userName"), account);
        }
    }

    public static JSONObject loadData() throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("server-data.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void listen(String host, int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
        nodePorts.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                // Each connection is accepted and closed at once, with no proxy behind the port.
                // The app can time the connect, but unlike a real node, no traffic can pass
                // through it.
                try (Socket ignored = server.accept()) {
                    // a line answers a connect: that is all a ping needs
                } catch (Exception ignored) {
                }
            }
        }, "stub-node-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/generate_204")) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            // The /pay/ page only shows the order number and amount and takes no payment. Unlike a
            // real payment provider, nothing here marks an order paid; only a call to markPaid
            // does.
            if (path.startsWith("/pay/") && orders.containsKey(path.substring(5))) {
                JSONObject order = orders.get(path.substring(5));
                byte[] page = ("<html><body><h1>Pay order " + path.substring(5) + "</h1><p>" + order.getString("sAmount")
                        + " USD</p></body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
                return;
            }
            Function<JSONObject, JSONObject> endpoint = path.startsWith("/api/1.0/") ? endpoints.get(path.substring(9)) : null;
            if (endpoint == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            JSONObject answer;
            synchronized (this) {
                answer = endpoint.apply(request);
            }
            byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    // ---- answers ----

    JSONObject ok(String msg, Object payload, boolean encrypted) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", msg);
        if (payload != null) answer.put("data", encrypted ? encrypt(JSON.toJSONString(payload)) : payload);
        return answer;
    }

    JSONObject fail(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** DES (the JCE default, DES/ECB/PKCS5Padding) over UTF-8, as upper-case hex. */
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(data.getString("desKey").getBytes(StandardCharsets.UTF_8))));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account that the name and MD5 password in the request sign in to, or null. */
    JSONObject account(JSONObject request) {
        JSONObject account = accounts.get(request.getString("userName"));
        return account != null && account.getString("userPwd").equals(request.getString("userPwd")) ? account : null;
    }

    JSONObject node(int nid) {
        for (Object node : data.getJSONArray("nodes")) {
            if (((JSONObject) node).getIntValue("nid") == nid) return (JSONObject) node;
        }
        return null;
    }

    /** The nodes up to a level as the app lists them; the user id only for a signed-in account. */
    JSONArray publicNodes(int maxServiceType, boolean withIds) {
        JSONArray nodes = new JSONArray();
        for (Object item : data.getJSONArray("nodes")) {
            JSONObject node = (JSONObject) ((JSONObject) item).clone();
            if (node.getIntValue("serviceType") > maxServiceType) continue;
            if (!withIds) node.remove("nodeWsid");
            nodes.add(node);
        }
        return nodes;
    }

    private JSONObject deviceInfo(JSONObject request) {
        // set while the server refuses clients, e.g. for maintenance
        if (data.containsKey("closedMessage")) return fail(1, data.getString("closedMessage"));
        JSONObject info = new JSONObject();
        info.put("versionInfo", data.getJSONObject("versionInfo"));
        info.put("notices", data.getJSONArray("notices"));
        if (!"no".equals(request.getString("node"))) info.put("nodes", publicNodes(0, false));
        for (String key : new String[]{"TelegramChannel", "ChatPage", "CrispId", "homePage", "SubscribePage", "SubscribeType"}) {
            info.put(key, data.getString(key));
        }
        return ok("", info, true);
    }

    /** Hands out a line's connection fields when the account may use it (anyone, for a free line). */
    private JSONObject connectAvailable(JSONObject request) {
        JSONObject node = node(request.getIntValue("nodeNid"));
        if (node == null) return fail(1, "This line does not exist");
        JSONObject account = account(request);
        if (node.getIntValue("serviceType") > -1) {
            if (account == null) return fail(-1, "Please sign in to use this line");
            if (account.getIntValue("serviceType") < node.getIntValue("serviceType")) {
                return fail(2, "Your plan does not cover this line");
            }
        }
        if (account != null) {
            JSONObject session = new JSONObject();
            session.put("ip", "127.0.0.1");
            session.put("timeStamp", System.currentTimeMillis());
            session.put("userName", account.getString("userName"));
            session.put("nodeName", node.getString("nodeName"));
            list(account, "sessions").add(session);
        }
        JSONObject fields = new JSONObject();
        for (String key : new String[]{"nodeWsid", "nodeWsip", "nodeWsPort", "nodeWsDomain", "nodeWspath"}) fields.put(key, node.get(key));
        return ok("", fields, true);
    }

    /** The lines the account (or anyone, signed out) may list. */
    private JSONObject nodes(JSONObject request) {
        JSONObject account = account(request);
        JSONObject answer = new JSONObject();
        answer.put("nodes", publicNodes(account == null ? 0 : Math.max(account.getIntValue("serviceType"), 0), account != null));
        return ok("", answer, true);
    }

    private static final java.text.SimpleDateFormat TIME = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static JSONArray list(JSONObject owner, String key) {
        JSONArray list = owner.getJSONArray(key);
        if (list == null) owner.put(key, list = new JSONArray());
        return list;
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    JSONObject pointPlan(String key, Object value) {
        for (Object plan : data.getJSONArray("points")) {
            if (String.valueOf(((JSONObject) plan).get(key)).equals(String.valueOf(value))) return (JSONObject) plan;
        }
        return null;
    }

    /** Extends the account's service by days, raising its level to the plan's and adding its traffic. */
    void extend(JSONObject account, int serviceType, String serviceName, int days, long traffic) {
        try {
            long end = Math.max(TIME.parse(account.getString("serviceEndDate")).getTime(), System.currentTimeMillis());
            account.put("serviceEndDate", TIME.format(new java.util.Date(end + days * 86400000L)));
        } catch (Exception e) {
            account.put("serviceEndDate", TIME.format(new java.util.Date(System.currentTimeMillis() + days * 86400000L)));
        }
        if (serviceType >= account.getIntValue("serviceType")) {
            account.put("serviceType", serviceType);
            account.put("serviceName", serviceName);
        }
        account.put("serviceData", account.getLongValue("serviceData") + traffic);
    }

    /**
     * No mail leaves the machine. The message is only kept in outbox and printed to standard
     * output, whereas a real server must deliver the codes and new passwords to the address.
     */
    void mail(String to, String subject, String body) {
        JSONObject mail = new JSONObject();
        mail.put("to", to);
        mail.put("subject", subject);
        mail.put("body", body);
        outbox.add(mail);
        System.out.println("[stub mail] to " + to + ": " + subject + " - " + body);
    }

    JSONObject accountByEmail(String email) {
        for (JSONObject account : accounts.values()) {
            if (account.getString("userEmail").equalsIgnoreCase(email)) return account;
        }
        return null;
    }

    /** The account as the app's UserBean reads it, with the days left worked out. */
    JSONObject user(JSONObject account) {
        JSONObject user = (JSONObject) account.clone();
        user.remove("sessions");
        user.remove("gifts");
        try {
            long left = TIME.parse(account.getString("serviceEndDate")).getTime() - System.currentTimeMillis();
            user.put("countDown", left > 0 ? (left / 86400000L) + " days" : "Expire");
        } catch (Exception e) {
            user.put("countDown", "Expire");
        }
        return user;
    }

    private JSONObject login(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(1, "Wrong account or password");
        JSONObject answer = new JSONObject();
        answer.put("nodes", publicNodes(Math.max(account.getIntValue("serviceType"), 0), true));
        answer.put("user", user(account));
        answer.put("services", data.getJSONArray("services"));
        answer.put("gateways", data.getJSONArray("gateways"));
        answer.put("points", data.getJSONArray("points"));
        return ok("", answer, true);
    }

    private JSONObject nameAvailable(JSONObject request) {
        return accounts.containsKey(request.getString("userName")) ? fail(1, "This name is taken") : ok("This name is available", null, false);
    }

    private JSONObject code(JSONObject request) {
        String email = request.getString("email");
        String type = request.getString("type");
        if (email == null || !email.contains("@")) return fail(1, "Enter a valid e-mail address");
        JSONObject owner = accountByEmail(email);
        if ("register".equals(type) && owner != null) return fail(2, "This e-mail already has an account");
        if ("forget".equals(type) && owner == null) return fail(3, "No account uses this e-mail");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + email.toLowerCase(), code);
        mail(email, "Your code", code);
        return ok("A code was sent to " + email, null, false);
    }

    /** True once: a code is used up when it matches. */
    boolean takeCode(String type, String email, String code) {
        String key = type + ":" + String.valueOf(email).toLowerCase();
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    private JSONObject register(JSONObject request) {
        String name = request.getString("userName");
        String email = request.getString("userEmail");
        if (accounts.containsKey(name)) return fail(1, "This name is taken");
        if (accountByEmail(email) != null) return fail(2, "This e-mail already has an account");
        if (!takeCode("register", email, request.getString("vcode"))) return fail(3, "Wrong e-mail code");
        JSONObject account = (JSONObject) data.getJSONObject("newAccount").clone();
        account.put("uid", 2000 + accounts.size());
        account.put("userName", name);
        account.put("userPwd", md5(request.getString("userPwd")));
        account.put("userEmail", email);
        account.put("userToken", "tok-" + Long.toHexString(random.nextLong()));
        account.put("userAdCode", Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase());
        account.put("createDate", TIME.format(new java.util.Date()));
        account.put("serviceEndDate", TIME.format(new java.util.Date()));
        account.put("useData", 0);
        accounts.put(name, account);
        for (JSONObject parent : accounts.values()) {
            if (parent != account && parent.getString("userAdCode").equalsIgnoreCase(String.valueOf(request.getString("userParent")))) {
                // the referrer gets a traffic gift for each account registered with its code
                account.put("userParent", parent.getString("userName"));
                JSONObject gift = data.getJSONObject("referralGift");
                parent.put("serviceData", parent.getLongValue("serviceData") + gift.getLongValue("serviceData"));
                JSONObject record = new JSONObject();
                record.put("serviceName", gift.getString("serviceName"));
                record.put("createTime", account.getString("createDate"));
                record.put("payNo", "G" + account.getIntValue("uid"));
                record.put("relatedUser", name);
                list(parent, "gifts").add(record);
            }
        }
        return ok("Registered, welcome " + name, null, false);
    }

    private JSONObject resetPassword(JSONObject request) {
        String email = request.getString("userEmail");
        JSONObject account = accountByEmail(email);
        if (account == null || !takeCode("forget", email, request.getString("vcode"))) return fail(1, "Wrong e-mail code");
        String password = Long.toString(Math.abs(random.nextLong()) % 2821109907456L, 36);
        account.put("userPwd", md5(password));
        mail(email, "Your new password", password);
        return ok("A new password was mailed to " + email, null, false);
    }

    private JSONObject setPassword(JSONObject request) {
        JSONObject account = accounts.get(request.getString("userName"));
        if (account == null || !account.getString("userPwd").equals(request.getString("olduserPwd"))) {
            return fail(1, "The old password is wrong");
        }
        account.put("userPwd", md5(request.getString("userPwd")));
        return ok("Password changed", null, false);
    }

    /** The account and the messages newer than the version the app holds. */
    private JSONObject information(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-2, "Your session has ended, please sign in again");
        JSONArray messages = new JSONArray();
        for (Object message : data.getJSONArray("messages")) {
            if (((JSONObject) message).getLongValue("msgVersion") > request.getLongValue("msgVersion")) messages.add(message);
        }
        JSONObject answer = new JSONObject();
        answer.put("user", user(account));
        answer.put("messages", messages);
        answer.put("versionInfo", data.getJSONObject("versionInfo"));
        return ok("", answer, true);
    }

    /** The daily sign-in: the plan's points, once a day. */
    private JSONObject getPoint(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        JSONObject plan = pointPlan("pointsItem", request.getString("type"));
        if (plan == null || plan.getIntValue("ItemType") != 0) return fail(2, "This way of earning points is not offered");
        if (today().equals(account.getString("signDate"))) return fail(1, "You have already signed in today");
        account.put("signDate", today());
        account.put("userPoints", account.getDoubleValue("userPoints") + plan.getDoubleValue("pointsValue"));
        JSONObject earned = new JSONObject();
        earned.put("point", plan.getDoubleValue("pointsValue"));
        return ok("", earned, false);
    }

    /** Points for a plan: takes the points and extends the account's service. */
    private JSONObject exchange(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        JSONObject plan = pointPlan("pid", request.getIntValue("planId"));
        if (plan == null || plan.getIntValue("ItemType") == 0) return fail(2, "This plan does not exist");
        if (account.getDoubleValue("userPoints") < plan.getDoubleValue("pointsValue")) return fail(1, "Not enough points");
        account.put("userPoints", account.getDoubleValue("userPoints") - plan.getDoubleValue("pointsValue"));
        extend(account, plan.getIntValue("serviceType"), plan.getString("pointsItemEN"), plan.getIntValue("serviceDays"), plan.getLongValue("serviceData"));
        JSONObject answer = new JSONObject();
        answer.put("data", user(account).toJSONString());
        return ok("", answer, true);
    }

    private JSONObject performance(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        int count = 0;
        for (JSONObject other : accounts.values()) {
            if (account.getString("userName").equals(other.getString("userParent"))) count++;
        }
        JSONObject answer = new JSONObject();
        answer.put("sumCount", count);
        return ok("", answer, false);
    }

    private JSONObject giveData(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        JSONArray gifts = new JSONArray();
        for (Object gift : list(account, "gifts")) {
            JSONObject shown = (JSONObject) ((JSONObject) gift).clone();
            shown.remove("relatedUser");
            gifts.add(shown);
        }
        return ok("", gifts, false);
    }

    private JSONObject orderRelateDetail(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        for (Object gift : list(account, "gifts")) {
            if (((JSONObject) gift).getString("payNo").equals(request.getString("orderNo"))) {
                JSONObject related = accounts.get(((JSONObject) gift).getString("relatedUser"));
                JSONObject answer = new JSONObject();
                answer.put("userName", related.getString("userName"));
                answer.put("createTime", related.getString("createDate"));
                return ok("", answer, false);
            }
        }
        return fail(1, "No such order");
    }

    /** The online-IP limit, the sessions the server has seen and the ordinary subscription link. */
    private JSONObject subscribeInfo(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        JSONArray sessions = list(account, "sessions");
        java.util.Set<String> ips = new java.util.HashSet<>();
        for (Object session : sessions) ips.add(((JSONObject) session).getString("ip"));
        JSONObject free = (JSONObject) data.getJSONObject("freeSubscribe").clone();
        free.put("vmessUrl", free.getString("vmessUrl").replace("{token}", account.getString("userToken")));
        JSONObject answer = new JSONObject();
        answer.put("SupportOnline", account.getIntValue("clientNum"));
        answer.put("CurrentOnline", ips.size());
        answer.put("nodeClients", sessions);
        answer.put("FreeSubscribe", free);
        answer.put("BaseSubscribe", null);
        return ok("", answer, true);
    }

    JSONObject gateway(int pid) {
        for (Object gateway : data.getJSONArray("gateways")) {
            if (((JSONObject) gateway).getIntValue("pid") == pid) return (JSONObject) gateway;
        }
        return null;
    }

    JSONObject order(JSONObject account, String kind, double amount, JSONObject gateway) {
        JSONObject order = new JSONObject();
        order.put("orderNo", Character.toUpperCase(kind.charAt(0)) + String.valueOf(System.currentTimeMillis()) + orders.size());
        order.put("kind", kind);
        order.put("userName", account.getString("userName"));
        order.put("sAmount", amount);
        order.put("gatewayId", gateway.getIntValue("pid"));
        order.put("createTime", TIME.format(new java.util.Date()));
        order.put("paid", false);
        orders.put(order.getString("orderNo"), order);
        return order;
    }

    /** What the payment provider reports: the order is paid (a donation then shows in the list). */
    public void markPaid(String orderNo) {
        orders.get(orderNo).put("paid", true);
    }

    /** A plan order: the balance pays it at once when it covers the price; other gateways get a payment address. */
    private JSONObject buyService(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        JSONObject plan = null;
        for (Object service : data.getJSONArray("services")) {
            if (((JSONObject) service).getString("sid").equals(request.getString("serviceId"))) plan = (JSONObject) service;
        }
        JSONObject gateway = gateway(request.getIntValue("gatewayId"));
        if (plan == null || gateway == null) return fail(1, "This plan or payment method does not exist");
        double price = plan.getDoubleValue("servicePrice");
        JSONObject order = order(account, "plan", price, gateway);
        JSONObject inner = new JSONObject();
        if ("balance".equals(gateway.getString("payFactory"))) {
            if (account.getDoubleValue("userBalance") < price) return fail(2, "Your balance does not cover the price");
            account.put("userBalance", account.getDoubleValue("userBalance") - price);
            extend(account, plan.getIntValue("serviceType"), plan.getString("serviceName"), plan.getIntValue("serviceDay"), plan.getLongValue("serviceValue"));
            account.put("serviceId", plan.getIntValue("sid"));
            order.put("paid", true);
            inner.put("code", 0);
            inner.put("data", user(account).toJSONString());
        } else {
            inner.put("code", 1);
            inner.put("data", "http://api.records.example/pay/" + order.getString("orderNo"));
        }
        return ok("", inner, true);
    }

    private JSONObject donateConfig(JSONObject request) {
        if (account(request) == null) return fail(-1, "Please sign in");
        return ok("", data.getJSONObject("donateConfig"), true);
    }

    /** Records the donation unpaid and answers what the chosen payment route needs. */
    private JSONObject donate(JSONObject request) {
        JSONObject account = account(request);
        if (account == null) return fail(-1, "Please sign in");
        JSONObject config = data.getJSONObject("donateConfig");
        int amount = request.getIntValue("amount");
        if (amount < config.getIntValue("amountMin") || amount > config.getIntValue("amountMax")) return fail(1, "The amount is out of range");
        JSONObject gateway = gateway(request.getIntValue("gatewayId"));
        if (gateway == null) return fail(2, "This payment method does not exist");
        JSONObject order = order(account, "donation", amount, gateway);
        order.put("dataStr1", request.getString("message"));
        order.put("dataStr3", config.getString("currencyNameEN"));
        String orderNo = order.getString("orderNo");
        JSONObject route = new JSONObject();
        if ("stripe".equals(gateway.getString("payFactory"))) {
            // The client secret is built from the order number, and no PaymentIntent is created at
            // Stripe. Stripe's SDK could not confirm a payment with this secret, so markPaid
            // stands in for the provider's report.
            route.put("client_secret", "pi_" + orderNo + "_secret");
            route.put("appid", data.getString("stripeKey"));
        } else if ("paypal".equals(gateway.getString("payFactory"))) {
            route.put("paymentAddress", "http://api.records.example/pay/" + orderNo);
            route.put("appid", "paypal-" + orderNo);
        } else if ("alipay".equals(gateway.getString("payFactory"))) {
            route.put("qr_code", "http://api.records.example/pay/" + orderNo);
        } else {
            return fail(3, "This payment method does not take donations");
        }
        JSONObject inner = new JSONObject();
        inner.put("code", 1);
        inner.put("orderNo", orderNo);
        inner.put("data", route.toJSONString());
        return ok("", inner, true);
    }

    /** The paid donations, newest first. */
    private JSONObject donateData(JSONObject request) {
        if (account(request) == null) return fail(-1, "Please sign in");
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if ("donation".equals(order.getString("kind")) && order.getBooleanValue("paid")) paid.add(0, order);
        }
        int limit = request.getIntValue("limit");
        return ok("", paid.subList(0, limit > 0 ? Math.min(limit, paid.size()) : paid.size()), true);
    }

    public void close() {
        http.stop(0);
        for (ServerSocket server : nodePorts) {
            try {
                server.close();
            } catch (Exception ignored) {
            }
        }
    }
}
