/*
 * Static helpers shared across the app: starting and stopping the proxy service, measuring and
 * choosing nodes, formatting byte counts, and asking Android about packages, processes, tasks and
 * services. testSpeed and canUseVIP work as a pair: testSpeed writes each node's delay from
 * background threads, and canUseVIP later reads those delays to pick the fastest node the user's
 * level allows. Because of this, calling canUseVIP before the pings finish skips nodes that are
 * still being measured. Starting and stopping take different routes: startVService checks the
 * stored config and launches a service, while stopVService only sends a message through
 * MessageUtil.
 */
package com.valrevio.cloudpn.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.service.StarterService;
import com.valrevio.cloudpn.service.WorkService;

import java.text.DecimalFormat;
import java.util.List;

import libv2ray.Libv2ray;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    public static int onlineCount = -1;
    /**
     * Shared by toTraffic; the pattern prints at most two fraction digits and drops trailing
     * zeros, so 2.50 shows as "2.5" and 3.0 as "3".
     */
    private static DecimalFormat dformat = new DecimalFormat("0.##");

    /**
     * Returns false without starting anything when nothing is stored under PREF_CURR_CONFIG, or
     * when Libv2ray.testConfig or the start call throws. True means a start was requested, not
     * that the service is already running. serviceMode 1 starts WorkService directly; any other
     * value goes through StarterService with cmd 0.
     */
    public static boolean startVService(Context context, int serviceMode) {
        String v2rayJson = G.getLocalData(context.getApplicationContext(), AppConfig.PREF_CURR_CONFIG);
        if (!G.isEmptyOrNull(v2rayJson)) {
            try {
                Libv2ray.testConfig(v2rayJson);
                if (serviceMode == 1){
                    WorkService.startV2Ray(context);
                }else {
                    Intent msgIntent = new Intent(context.getApplicationContext(), StarterService.class);
                    msgIntent.putExtra("cmd", 0);
                    context.startService(msgIntent);
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, "startVService: ", e);
                return false;
            }
        }
        return false;
    }
    /**
     * Only sends MSG_STATE_STOP with an empty payload through MessageUtil; nothing here waits for
     * the service to stop.
     */
    public static void stopVService(Context context) {
        Log.d(TAG, "stopVService: ");
        MessageUtil.sendMsg2Service(context, AppConfig.MSG_STATE_STOP, "");
    }

    /**
     * Removes "files" from the files directory path to get the app's data folder with a trailing
     * slash, e.g. "/data/data/pkg/files" becomes "/data/data/pkg/". String.replace removes every
     * occurrence in the path, not only the last segment.
     */
    public static String packagePath(Context context) {
        return context.getFilesDir().getAbsolutePath().replace("files", "");
    }

    /**
     * Starts one thread per node that has a ws address and returns at once. Nodes with an empty or
     * null address keep their previous delay.
     */
    public static void testSpeed(List<NodeBean> lstNode) {
        for (NodeBean nodeBean : lstNode) {
            if (G.isEmptyOrNull(nodeBean.getNodeWsip())) {
                continue;
            }
            new Thread(()->{
                // Until the ping returns, the node reads -2, which canUseVIP's delay > 0 test
                // skips; the code from PingNet.pingSocket then replaces it.
                nodeBean.setDelay(-2);
                nodeBean.setDelay(PingNet.pingSocket(nodeBean.getNodeWsip(), nodeBean.getNodeWsPort(), 5).getCode());
            }).start();
        }
    }

    /**
     * Picks the node with the smallest positive delay among those whose service type is at most
     * the user's level; a null user gives level -1. Ties keep the earlier node because the
     * comparison is strict, so delays 120, 80, 80 select the second node. Returns null when no
     * node qualifies.
     */
    public static NodeBean canUseVIP(UserBean userBean, List<NodeBean> originalData, boolean isKeepAlive) {
        int userLevel = userBean != null ? userBean.getServiceType() : -1;
        NodeBean bestNode = null;
        for (NodeBean nodeBean : originalData) {
            if (nodeBean.getNodeWsip().equals("")) {
                continue;
            }
            if (nodeBean.getServiceType() <= userLevel) {
                if (nodeBean.getDelay() > 0){
                    if (bestNode == null){
                        bestNode = nodeBean;
                    }else {
                        bestNode = nodeBean.getDelay() < bestNode.getDelay() ? nodeBean : bestNode;
                    }
                }
            }
            // Every node with a non-empty address is printed to standard output, whether or not it
            // was eligible.
            System.out.printf("\nNodeName: %s OnlineCount: %d Delay: %d ms\n", nodeBean.getNodeName(), nodeBean.getOnlineCount(), nodeBean.getDelay());
        }
        return bestNode;
    }

    public static String toSpeed(double value) {
        return toTraffic(value) + "/s";
    }

    /**
     * Uses decimal units, dividing by powers of 1000: 1536000 gives 1.536, shown as "1.54MB",
     * while 999 stays "999B". toSpeed reuses this method, so 2500 becomes "2.5KB/s".
     */
    public static String toTraffic(double value) {
        if (value >= 1000000000000L)
            return dformat.format(value / 1000000000000L) + "TB";
        else if (value >= 1000000000L)
            return dformat.format(value / 1000000000L) + "GB";
        else if (value >= 1000000)
            return dformat.format(value / 1000000L) + "MB";
        else if (value >= 1000)
            return dformat.format(value / 1000L) + "KB";
        else
            return dformat.format(value) + "B";
    }

    /**
     * 是否安装了应用
     */
    public static boolean isAvailablePackage(Context context, String pkgName) {
        // Scans every installed package linearly and matches names case-insensitively, so the cost
        // grows with the number of installed apps.
        PackageManager pkgManager = context.getPackageManager();
        List<PackageInfo> packageInfo = pkgManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo packInfo = packageInfo.get(i);
            if (packInfo.packageName.equalsIgnoreCase(pkgName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 返回当前是否在主进程（UI线程）
     */
    public static boolean isUIProcess() {
        // True only when a running process has this pid and a name equal to the package name,
        // which is the name Android gives the main process by default. A process started with a
        // ":suffix" name therefore returns false.
        boolean result = false;
        //获取当前app的进程管理器
        ActivityManager am = (ActivityManager) AppConfig.instance.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        //获取当前所有运行的app的进程
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        String packageName = AppConfig.instance.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                result = true;
            }
        }
        return result;
    }
    /**
     * 判断应用是否处理前台
     * @param packageName 需要判断的应用包名
     * @return true：在前台  false：在后台
     */
    public static boolean isAppForeground(String packageName) {
        ActivityManager am = (ActivityManager) AppConfig.instance.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        //获取最上层的任务
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = task.get(0);
        ComponentName component = info.topActivity;
        String name = component.getPackageName();
        return  !TextUtils.isEmpty(name) && name.equals(packageName);
    }


    /**
     * 判断指定的服务是否运行
     *
     * @param context 应用上下文
     * @param ServiceName 服务名
     */
    public static boolean isServiceWorked(Context context, String ServiceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            // Compares the full class name exactly, so ServiceName must be fully qualified, e.g.
            // "com.valrevio.cloudpn.service.WorkService" rather than "WorkService".
            if (runningService.get(i).service.getClassName().equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }
}
