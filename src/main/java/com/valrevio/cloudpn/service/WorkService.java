/*
 * Runs a VPN service that hosts the libv2ray core. A start command reads the saved config and node
 * from local data and starts the core's run loop. The core then calls back through V2RayCallback
 * into setup, sendFd and shutdown: setup builds the tun interface from a parameter string and
 * per-app lists, and sendFd passes its descriptor to the core over a filesystem local socket.
 * While the core runs, a foreground notification shows speeds sampled every three seconds, and
 * each sample also checks the stay-time deadline. A broadcast receiver handles stop, restart and
 * status commands and screen events, and stopV2Ray releases the network callback, core loop,
 * notification, receiver and interface.
 */
package com.valrevio.cloudpn.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valrevio.cloudpn.LaunchActivity;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.AppProxyManager;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libv2ray.Libv2ray;
import libv2ray.V2RayPoint;
import libv2ray.V2RayVPNServiceSupportsSet;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class WorkService extends VpnService {
    private static final String TAG = "WorkService";
    /**
     * Distinct request codes keep the launch and stop PendingIntents from replacing each other.
     */
    private static final int NOTIFICATION_PENDING_INTENT_CONTENT = 0;
    private static final int NOTIFICATION_PENDING_INTENT_STOP_V2RAY = 1;
    /**
     * Shared by startForeground and notify, so each speed update replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Created in onCreate; its getIsRunning state gates starting, stopping, speed polling and
     * status replies.
     */
    private V2RayPoint v2rayPoint;
    /**
     * Parsed in startV2ray before the core starts; setup and showNotification dereference it, so
     * it must be set before either runs.
     */
    private NodeBean node = null;

    private NetworkRequest defaultNetworkRequest;
    private ConnectivityManager connectivity;
    private boolean listeningForDefaultNetwork = false;
    /**
     * Null whenever no notification is shown; updateNotification skips work in that case.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    /**
     * The 3-second polling subscription; null means no polling, which startSpeedNotification
     * checks to avoid a second timer.
     */
    private Subscription mSubscription;
    /**
     * The current tun descriptor from establish; closed before a new one is established and on a
     * forced stop.
     */
    private ParcelFileDescriptor mInterface;

    private int stayMinute = 0;
    /**
     * Absolute deadline in epoch milliseconds; 0 means no limit. With stayMinute 60 created at
     * time T it is T + 3,600,000.
     */
    private long stayTime = 0;

    /**
     * Attempts made in the current DNS check round; 0 means no round is active, and it is reset
     * after a success or after three failures.
     */
    private int tryTime = 0;


    //Implements the networkCallback class
    private ConnectivityManager.NetworkCallback defaultNetworkCallback = new ConnectivityManager.NetworkCallback() {
        // Every change to the requested network is reported as the VPN's underlying network, so
        // the system attributes VPN traffic to the network actually in use.
        @Override
        public void onAvailable(Network network) {
            setUnderlyingNetworks(new Network[]{network});
        }

        @Override
        public void onLost(Network network) {
            // Passing null lets the system fall back to the default network for the VPN.
            setUnderlyingNetworks(null);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            setUnderlyingNetworks(new Network[]{network});
        }
    };

    public WorkService() {
        Log.d(TAG, "WorkService: new Instance");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Default of 60 minutes, overridden by a stored value; a stored value of 0 or less leaves
        // stayTime at 0, which disables the deadline. A stored "30" gives now + 1,800,000 ms. The
        // deadline is counted from service creation.
        stayMinute = 60;
        if (!G.getLocalData(getApplicationContext(), AppConfig.PREF_CURR_StayMinute).isEmpty()) {
            stayMinute = Integer.parseInt(G.getLocalData(getApplicationContext(), AppConfig.PREF_CURR_StayMinute));
        }
        if (stayMinute > 0) {
            stayTime = TimeUnit.MINUTES.toMillis(stayMinute) + System.currentTimeMillis();
        }
        G.WriteLogcat(this, TAG, "onCreate: stayMinute:" + stayMinute);

        // Created here but registered only in startV2ray, once a start is attempted.
        mMsgReceive = new ReceiveMessageHandler(this);
        defaultNetworkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();
        connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


        // Lifts the StrictMode thread policy for the calling thread, so disk or network access
        // made from it is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The callback is how the core reaches back into this service for setup, sendFd, protect
        // and shutdown.
        v2rayPoint = Libv2ray.newV2RayPoint(new V2RayCallback(this));
        v2rayPoint.setPackageName(Utils.packagePath(getApplicationContext()));
        // The trailing slash makes the value usable as a directory prefix.
        v2rayPoint.setPackageCodePath(getApplicationContext().getApplicationInfo().nativeLibraryDir + "/");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        G.WriteLogcat(this, TAG, "onStartCommand: " +
                (intent != null ? String.format("action=[%s] flags=[%d] startId=[%d]", intent.getAction(), flags, startId)
                        : String.format("action=[%s] flags=[%d] startId=[%d]", "is null", flags, startId)));

        // Every start command goes through startV2ray; if the core is already running it only
        // forwards a command to StarterService.
        startV2ray();
        // START_STICKY makes the system recreate the service after it is killed and redeliver a
        // null intent, which is why the log handles a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onLowMemory() {
        G.WriteLogcat(this, TAG, "onLowMemory: ");
        super.onLowMemory();
        // A forced stop releases the core, receiver, interface and the service itself.
        stopV2Ray(true);
    }

    @Override
    public void onRevoke() {
        G.WriteLogcat(this, TAG, "onRevoke: ");
        super.onRevoke();
        // Called when VPN permission is withdrawn; the same forced stop tears everything down.
        stopV2Ray(true);
    }

    @Override
    public void onDestroy() {
        G.WriteLogcat(this, TAG, "onDestroy: ");
        super.onDestroy();
        // Leaves the foreground state and cancels the speed polling subscription.
        cancelNotification();
    }

    public void setup(String conf) {
        // A non-null prepare result means VPN consent is not granted, so no interface is built and
        // the core gets no descriptor.
        if (prepare(this) != null) {
            G.WriteLogcat(this, TAG, "setup: prepare != null");
            return;
        }
        G.WriteLogcat(this, TAG, "setup: parameters:[" + conf + "]");
        Builder builder = new Builder();
        builder.setSession(node.getNodeName());
        // When the node's local DNS is disabled, a fixed DNS server is added ahead of any that the
        // core's parameters supply.
        if (!node.isEnableDns()) {
            builder.addDnsServer("8.8.8.8");
        }
        // Parameters are space-separated entries of comma-separated fields, chosen by the first
        // letter: m sets MTU, r adds a route (address, prefix), a adds an address (address,
        // prefix), d adds a DNS server, s adds a search domain. Other letters are ignored.
        // "m,1500" sets MTU 1500. An empty entry makes charAt throw, which V2RayCallback.setup
        // reports as -1.
        for (String sConf : conf.split(" ")) {
            String[] fields = sConf.split(",");
            switch (fields[0].charAt(0)) {
                case 'm':
                    Log.d(TAG, fields[0] + "=" + fields[1]);
                    builder.setMtu(Integer.parseInt(fields[1]));
                    break;
                case 'r':
                    Log.d(TAG, fields[0] + "=" + fields[1] + "/" + fields[2]);
                    builder.addRoute(fields[1], Integer.parseInt(fields[2]));
                    break;
                case 'a':
                    Log.d(TAG, fields[0] + "=" + fields[1] + "/" + fields[2]);
                    builder.addAddress(fields[1], Integer.parseInt(fields[2]));
                    break;
                case 'd':
                    Log.d(TAG, fields[0] + "=" + fields[1]);
                    builder.addDnsServer(fields[1]);
                    break;
                case 's':
                    Log.d(TAG, fields[0] + "=" + fields[1]);
                    builder.addSearchDomain(fields[1]);
                    break;
            }
        }
        try {
            // Apps are a JSON array of objects with a "pkg" field; byPass "0" selects allow-list
            // mode and any other value selects exclusion mode.
            String proxyApps = G.getLocalData(getApplicationContext(), AppConfig.PREF_CURR_APPS);
            String proxyByPass = G.getLocalData(getApplicationContext(), AppConfig.PREF_CURR_ByPass);
            Log.d(TAG, "setup apps: " + proxyApps + " byPass:" + proxyByPass.equals("1"));
            // Without per-app lists, or before Lollipop, every app is routed through the VPN.
            if (AppProxyManager.isLollipopOrAbove && !G.isEmptyOrNull(proxyApps)) {
                apps = JSON.parseArray(proxyApps);
                if (apps.size() != 0) {
                    List<String> alwaysAllowed = new ArrayList<String>();

                    // Once addAllowedApplication is called only named apps are routed, so in
                    // allow-list mode this fixed set, including this app, is always added
                    // alongside the user's list.
                    if (proxyByPass.equals("0")) {
                        //add apps need pass vpn
                        alwaysAllowed.add("com.google.android.gms");
                        alwaysAllowed.add("com.google.android.gsf");
                        alwaysAllowed.add("com.google.android.apps.walletnfcrel");
                        alwaysAllowed.add("com.google.android.apps.partnersetup");
                        alwaysAllowed.add("com.android.vending");
                        alwaysAllowed.add("com.android.providers.downloads");
                        alwaysAllowed.add(getApplicationContext().getPackageName());
                        Log.d(TAG, "Application of Proxy: " + getApplicationContext().getPackageName());
                        for (int x = 0; x < alwaysAllowed.size(); x++) {
                            builder.addAllowedApplication(alwaysAllowed.get(x));
                        }

                    }

                    // Packages already in the fixed set are skipped so none is added twice; in
                    // exclusion mode the set is empty, so every listed package is disallowed. The
                    // per-entry catch keeps one bad or uninstalled package from aborting the rest.
                    for (int i = 0; i < apps.size(); i++) {
                        try {
                            if (!alwaysAllowed.contains(apps.getJSONObject(i).getString("pkg"))) {
                                if (proxyByPass.equals("0")) {
                                    builder.addAllowedApplication(apps.getJSONObject(i).getString("pkg"));
                                } else {
                                    builder.addDisallowedApplication(apps.getJSONObject(i).getString("pkg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "setup: ", e);
        }


        try {
            // The core may call setup again; the old interface is closed before a new one is
            // established.
            if (mInterface != null) {
                mInterface.close();
            }
        } catch (Exception e) {
        }

        // From API 28 the underlying network is tracked through the callback, registered once
        // however often the core sets up. The flag lets stopV2Ray unregister only what was
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !listeningForDefaultNetwork) {
            connectivity.requestNetwork(defaultNetworkRequest, defaultNetworkCallback);
            listeningForDefaultNetwork = true;
        }
        // establish yields the new tun descriptor, which sendFd must read, so this order is
        // required.
        mInterface = builder.establish();
        sendFd();
        // Polling only starts if the core is already running and no subscription exists.
        startSpeedNotification();
    }


    public void sendFd() {
        // Reads mInterface, so it must run after establish.
        FileDescriptor fd = mInterface.getFileDescriptor();
        G.WriteLogcat(this, TAG, "sendFd: fileDescriptor = " + (fd != null));
        // The core listens on this file in the package directory for the descriptor.
        String path = new File(Utils.packagePath(getApplicationContext()), "sock_path").getAbsolutePath();
        FileDescriptor[] fds = new FileDescriptor[]{fd};
        // Sleeps and socket connects block, so the retries run on a background task.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                int trytime = 0;
                while (true) {
                    try {
                        // Exponential backoff of 50 << trytime ms: 50, 100, 200, 400, 800, 1600,
                        // 3200. After the attempt at trytime 6 fails, the loop stops, so there are
                        // seven attempts with about 6.35 s of waiting in total.
                        Thread.sleep(50L << trytime);
                        G.WriteLogcat(getApplicationContext(), TAG, "sendFd tries: " + trytime);
                        // The socket is closed after each attempt, sent or not.
                        try (LocalSocket localSocket = new LocalSocket()) {
                            localSocket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                            // LocalSocket sends the set descriptors along with the next write, so
                            // a single byte is written to carry the tun descriptor.
                            localSocket.setFileDescriptorsForSend(fds);
                            localSocket.getOutputStream().write(42);
                        }
                        break;
                    } catch (Exception e) {
                        G.WriteLogcat(getApplicationContext(), TAG, "sendFd tries: " + path + " ex:" + e.getMessage());
                        e.printStackTrace();
                        if (trytime > 5) {
                            break;
                        } else {
                            trytime += 1;
                        }
                    }
                }
                return null;
            }
        };
        task.execute();
    }


    /**
     * Reached from the core's shutdown callback; it performs the same forced stop as revocation.
     */
    public void shutdown() {
        G.WriteLogcat(this, TAG, "shutdown: ");
        stopV2Ray(true);
    }


    /**
     * Entry point for other components; onStartCommand then calls startV2ray.
     */
    public static void startV2Ray(Context context) {
        G.WriteLogcat(context.getApplicationContext(), TAG, "static startV2Ray");
        Intent intent = new Intent(context.getApplicationContext(), WorkService.class);
        // From API 26 a service started this way must call startForeground soon after.
        // showNotification does this once the core is running, or before a failed start stops.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void startV2ray() {
        G.WriteLogcat(this, TAG, "startV2ray: "
                + "v2rayPoint.getIsRunning()=" + v2rayPoint.getIsRunning());
        // Only a stopped core is started; a running one is left alone and StarterService receives
        // command 2 instead.
        if (!v2rayPoint.getIsRunning()) {
            try {
                // Listens for this app's service action plus screen and unlock events;
                // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts on the service action out. A
                // registration failure is ignored.
                IntentFilter msgFilter = new IntentFilter(AppConfig.BROADCAST_ACTION_SERVICE);
                msgFilter.addAction(Intent.ACTION_SCREEN_ON);
                msgFilter.addAction(Intent.ACTION_SCREEN_OFF);
                msgFilter.addAction(Intent.ACTION_USER_PRESENT);
                ContextCompat.registerReceiver(this, mMsgReceive, msgFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Exception e) {
            }
            // The stored config text is given to the core as content, not as a file path.
            configContent = G.getLocalData(getApplicationContext(), AppConfig.PREF_CURR_CONFIG);
            G.WriteLogcat(this, TAG, "startV2ray: ConfigContent=\n" + configContent + "\n");
            v2rayPoint.setConfigureFileContent(configContent);
            v2rayPoint.setForwardIpv6(false);
            // If the stored node JSON yields null, the core is never started and the code falls
            // through to the failure branch.
            node = JSON.parseObject(G.getLocalData(getApplicationContext(), AppConfig.PREF_CURR_SOCKS), NodeBean.class);
            if (node != null) {
                v2rayPoint.setEnableLocalDNS(node.isEnableDns());
                // The core receives the node's websocket host and port as "host:port".
                String domain = node.getNodeWsip() + ":" + node.getNodeWsPort();
                v2rayPoint.setDomainName(domain);
                try {
                    // runLoop errors are only logged; success is judged by getIsRunning
                    // afterwards.
                    v2rayPoint.runLoop();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }

            if (v2rayPoint.getIsRunning()) {
                MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_START_SUCCESS, "");
                showNotification();
            } else {
                MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_START_FAILURE, "");
                // Started for the foreground, the service enters it before it stops, as Android
                // requires.
                if (node != null) showNotification();
                // Removes the foreground state just entered and ends the service after the
                // failure.
                cancelNotification();
                stopSelf();
            }
        } else {
            Intent startSrv = new Intent(getApplicationContext(), StarterService.class);
            startSrv.putExtra("cmd", 2);
            startService(startSrv);
        }
    }

    /**
     * Every call in this class passes true, so the receiver, service and interface are always
     * released.
     */
    private void stopV2Ray(boolean isForced) {
        G.WriteLogcat(this, TAG, "stopV2Ray: ");
        G.EndConnectSecond(getApplicationContext());
        // Unregistering only when the flag is set avoids an error from unregistering a callback
        // that was never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && listeningForDefaultNetwork) {
            connectivity.unregisterNetworkCallback(defaultNetworkCallback);
            listeningForDefaultNetwork = false;
        }
        if (v2rayPoint.getIsRunning()) {
            try {
                v2rayPoint.stopLoop();
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }


        // The UI gets a stop message even if the core was not running.
        MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_STOP_SUCCESS, "");
        cancelNotification();
        if (isForced) {
            try {
                // Unregistering a receiver that is not registered throws; the catch makes a
                // repeated stop harmless.
                unregisterReceiver(mMsgReceive);
            } catch (Exception e) {
            }
            stopSelf();
            try {
                if (mInterface != null) {
                    mInterface.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Adapter the core calls. setup, sendFd and shutdown return 0 on success and -1 when the
     * service call throws; protect returns 0 or 1.
     */
    class V2RayCallback implements V2RayVPNServiceSupportsSet {

        WorkService vpnService;

        public V2RayCallback(WorkService service) {
            vpnService = service;
        }

        @Override
        public long onEmitStatus(long p0, String p1) {
            G.WriteLogcat(vpnService, TAG, "V2RayCallback onEmitStatus: " + p1);
            return 0;
        }

        @Override
        public long prepare() {
            Log.d(TAG, "V2RayCallback prepare: ");
            return 0;
        }

        @Override
        public long protect(long l) {
            Log.d(TAG, "V2RayCallback protect: ");
            // protect exempts the core's own socket from the tun, so its outbound traffic does not
            // loop back into the VPN; the descriptor arrives as a long and is narrowed to int.
            if (vpnService.protect((int) l))
                return 0;
            else
                return 1;
        }

        @Override
        public long sendFd() {
            G.WriteLogcat(vpnService, TAG, "V2RayCallback sendFd: ");
            try {
                vpnService.sendFd();
            } catch (Exception e) {
                G.WriteLogcat(vpnService, TAG, e.toString());
                return -1;
            }
            return 0;
        }

        @Override
        public long setup(String s) {
            G.WriteLogcat(vpnService, TAG, "V2RayCallback setup: " + s);
            try {
                vpnService.setup(s);
            } catch (Exception e) {
                G.WriteLogcat(vpnService, TAG, "V2RayCallback setup ex: " + G.printException(e));
                return -1;
            }
            return 0;
        }

        @Override
        public long shutdown() {
            G.WriteLogcat(vpnService, TAG, "V2RayCallback shutdown: ");
            try {
                vpnService.shutdown();
            } catch (Exception e) {
                G.WriteLogcat(vpnService, TAG, e.toString());
                return -1;
            }
            return 0;
        }
    }

    //handles service commands and screen state broadcasts
    private class ReceiveMessageHandler extends BroadcastReceiver {
        /**
         * The host service is read from this reference on each broadcast.
         */
        SoftReference<WorkService> mReference;

        public ReceiveMessageHandler(WorkService hostService) {
            mReference = new SoftReference<>(hostService);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without a "key" extra, such as screen events, get 0 here.
            int key = intent.getIntExtra("key", 0);
            Log.d(TAG, "onReceive: IntExtra:" + key + " action:" + action);
            WorkService service = mReference.get();
            switch (key) {
                case AppConfig.MSG_REGISTER_CLIENT:
                    boolean isRunning = v2rayPoint.getIsRunning();
                    // Reports running only when the core runs and VPN consent is still granted.
                    boolean isPrepared = isRunning && (VpnService.prepare(service) == null);
                    if (isRunning && isPrepared)
                        MessageUtil.sendMsg2UI(service, AppConfig.MSG_STATE_RUNNING, "");
                    else
                        MessageUtil.sendMsg2UI(service, AppConfig.MSG_STATE_NOT_RUNNING, "");
                    break;
                case AppConfig.MSG_STATE_STOP:
                    service.stopV2Ray(true);
                    break;
                case AppConfig.MSG_STATE_RESTART:
                    service.startV2ray();
                    break;
                default:
                    break;
            }
            // The action is checked after the key, so a single intent can trigger both a command
            // and a screen handler.
            if (action != null) {
                switch (action) {
                    case Intent.ACTION_USER_PRESENT:
                        G.WriteLogcat(service, TAG, "Enter_HOME");
                        // Unlocking starts a DNS check only when no check round is active.
                        if (service.tryTime == 0 && !service.isProcess) {
                            service.tryParseDomain();
                        }
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        Log.d(TAG, "SCREEN_ON, start querying stats");
                        service.startSpeedNotification();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        Log.d(TAG, "SCREEN_OFF, stop querying stats");
                        // With the screen off, polling stops and the notification is reset to zero
                        // speed.
                        service.stopSpeedNotification();
                        break;
                }
            }

        }
    }

    public void startSpeedNotification() {
        // The null check keeps a second timer from starting; polling also requires a running core.
        if (mSubscription == null && v2rayPoint.getIsRunning()) {
            // Observable.interval emits on an RxJava background scheduler, so the ticks run off
            // the main thread.
            mSubscription = Observable.interval(3, TimeUnit.SECONDS)
                    .subscribe(new Action1<Long>() {
                        long lastQueryTime = System.currentTimeMillis();
                        boolean last_zero_speed = false;

                        @Override
                        public void call(Long emitTime) {
                            long proxyUp = 0;
                            long proxyDown = 0;

                            long time = System.currentTimeMillis();
                            // Real seconds since the previous tick, nominally about 3, used to
                            // turn the counters into rates.
                            double delayMS = time - lastQueryTime;
                            double elapsedSeconds = delayMS / 1000.0;

                            //Implement the query and converting format
                            proxyUp = v2rayPoint.queryStats("proxy", "uplink");
                            proxyDown = v2rayPoint.queryStats("proxy", "downlink");

                            boolean is_zero_speed = ((proxyUp == 0) && (proxyDown == 0));
                            // When this tick and the previous one were both zero, the update is
                            // skipped, so an idle link posts a zero reading once and then stays
                            // quiet.
                            if (!is_zero_speed || !last_zero_speed) {
                                // Each counter is divided by the elapsed seconds; 300000 over 3.0
                                // s gives 100000 per second, formatted by Utils.toSpeed.
                                String up = Utils.toSpeed(proxyUp / elapsedSeconds);
                                String down = Utils.toSpeed(proxyDown / elapsedSeconds);
                                String contentText = String.format("%s↑  %s↓", up, down);
                                updateNotification(contentText);
                            }
                            last_zero_speed = is_zero_speed;
                            lastQueryTime = time;
                            // Checked on every tick; once the deadline passes, timeOutDisconnect
                            // runs on each tick until the subscription is cancelled.
                            if (stayTime > 0 && (stayTime < System.currentTimeMillis())) {
                                timeOutDisconnect();
                            }
                        }
                    });
        }
    }

    private void timeOutDisconnect() {
        G.WriteLogcat(getApplicationContext(), TAG, "timeOutDisconnect: Stay:" + stayMinute + " Minute");

        // The disconnect goes through StarterService with command 1; this service does not stop
        // itself here.
        Intent startSrv = new Intent(getApplicationContext(), StarterService.class);
        startSrv.putExtra("cmd", 1);
        startService(startSrv);
    }

    public void stopSpeedNotification() {
        // Only an active subscription is cancelled, and the notification then shows zero speed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
            updateNotification("0B/s↑  0B/s↓");
        }
    }

    /**
     * Looked up lazily and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            G.WriteLogcat(this, TAG, "getNotificationManager: ");
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * The channel id is the package name, which is also used as the id below API 26.
     */
    @TargetApi(26)
    private String createNotificationChannel() {
        G.WriteLogcat(this, TAG, "createNotificationChannel: ");
        String channelId = getPackageName();
        NotificationChannel chan = new NotificationChannel(channelId,
                "WorkService Background Service", NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.DKGRAY);
        // Importance is lowered to NONE before registration, so the registered channel uses NONE
        // rather than the HIGH passed to the constructor.
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = getNotificationManager();
        service.createNotificationChannel(chan);
        return channelId;
    }


    private void showNotification() {
        G.WriteLogcat(this, TAG, "showNotification: ");
        Intent launchIntent = new Intent(getApplicationContext(), LaunchActivity.class);
        PendingIntent launchPendingIntent;
        // From API 31 every PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            launchPendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_PENDING_INTENT_CONTENT, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            launchPendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_PENDING_INTENT_CONTENT, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        // Scoped to this package and carrying MSG_STATE_STOP, which the receiver turns into
        // stopV2Ray(true) when the stop action is tapped.
        Intent stopSrv = new Intent(AppConfig.BROADCAST_ACTION_SERVICE);
        stopSrv.setPackage(getPackageName());
        stopSrv.putExtra("key", AppConfig.MSG_STATE_STOP);
        PendingIntent stopPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    NOTIFICATION_PENDING_INTENT_STOP_V2RAY, stopSrv, PendingIntent.FLAG_IMMUTABLE);
        } else {
            stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    NOTIFICATION_PENDING_INTENT_STOP_V2RAY, stopSrv, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        } else {
            channelId = getPackageName();
        }



        // Dereferences node, so callers only reach here with node set.
        String title = getString(R.string.text_line_network) + " ∷ " + node.getNodeName();
        mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.ic_cloud)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_close_grey_800_24dp, getString(R.string.notification_action_stop), stopPendingIntent)
                .setContentIntent(launchPendingIntent); //Open the main UI
        // Meets the startForegroundService requirement and posts under NOTIFICATION_ID, which
        // updateNotification later replaces.
        startForeground(NOTIFICATION_ID, mBuilder.build());
    }

    private void cancelNotification() {
        G.WriteLogcat(this, TAG, "cancelNotification: ");
        // Removes the notification along with the foreground state; clearing mBuilder makes later
        // updates no-ops.
        stopForeground(true);
        mBuilder = null;
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    private void updateNotification(String contentText) {

        // Late ticks that arrive after cancelNotification find mBuilder null and post nothing.
        if (mBuilder != null) {
            mBuilder.setContentText(contentText);
            getNotificationManager().notify(NOTIFICATION_ID, mBuilder.build());
        }

    }


    private ReceiveMessageHandler mMsgReceive;
    private JSONArray apps;
    private String configContent;
    /**
     * True while a DNS check thread is running or waiting to retry; it blocks overlapping rounds.
     */
    private boolean isProcess = false;

    // Checks connectivity by resolving a known domain, retrying up to three times on failure
    private void tryParseDomain() {
        if (isProcess) {
            return;
        }
        isProcess = true;
        // A round makes at most three attempts, counted by tryTime.
        if (tryTime < 3) {
            tryTime += 1;

            Thread thread = new Thread(() -> {
                Lookup lookup = null;
                boolean isSuccess = false;
                try {
                    // Alternates between the two configured servers: attempt 1 uses DNS_DIRECT2,
                    // attempt 2 uses DNS_DIRECT and attempt 3 uses DNS_DIRECT2.
                    String nameServer = tryTime % 2 == 0 ? AppConfig.DNS_DIRECT : AppConfig.DNS_DIRECT2;

                    SimpleResolver resolver = new SimpleResolver(nameServer);
                    resolver.setPort(53);
                    // An A-record lookup of a fixed domain serves as the connectivity probe.
                    lookup = new Lookup("www.tmall.com", Type.A);
                    lookup.setResolver(resolver);
                    lookup.run();

                    isSuccess = lookup.getResult() == Lookup.SUCCESSFUL;
                    if (!isSuccess) {
                        String status = "" + lookup.getResult();
                        Log.d(TAG, "Check Connection[" + tryTime + "] Status:[" + status + "] - Failed");
                        // Returning here still runs the finally block, which schedules the retry.
                        return;
                    }
                    String answers = "";
                    if (lookup.getAnswers().length > 0) {
                        answers = lookup.getAnswers()[0].rdataToString();
                    }
                    G.WriteLogcat(getApplicationContext(), TAG, "Check Connection[" + tryTime + "] [" + answers + "] Successful");
                    // Resetting the count lets the next unlock start a fresh round.
                    tryTime = 0;
                } catch (UnknownHostException | TextParseException e) {
                    Log.d(TAG, "Check Connection[" + tryTime + "] is Exception");
                    String status = "";
                    if (lookup != null) {
                        status += lookup.getResult();
                    }
                    Log.d(TAG, "Check Connection[" + tryTime + "] Status:[" + status + "] - Failed");
                } catch (RuntimeException | Error e) {
                    String status = "";
                    if (lookup != null) {
                        status += lookup.getResult();
                    }
                    Log.d(TAG, "Check Connection[" + tryTime + "] Status:[" + status + "] - Failed");
                    // The error is rethrown only after the finally block has scheduled the retry.
                    throw e;
                } finally {
                    if (isSuccess) {
                        isProcess = false;
                    } else {
                        try {
                            // Failed attempts wait tryTime + 1 seconds, so 2, 3 and 4 s for
                            // attempts 1 to 3. The recursive call then starts the next thread or,
                            // after the third attempt, ends the round.
                            TimeUnit.SECONDS.sleep(tryTime + 1);
                        } catch (Exception e) {

                        } finally {
                            isProcess = false;
                            tryParseDomain();
                        }
                    }
                }
            });
            thread.start();
        } else if (v2rayPoint.getIsRunning()) {
            G.WriteLogcat(getApplicationContext(), TAG, "Check Connection failed");
            tryTime = 0;
            isProcess = false;
        }
    }

}
