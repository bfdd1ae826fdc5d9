/*
 * Keeps an in-memory set of chosen package names in step with the user's setup JSON. The
 * constructor registers the instance and loads the set, isAppProxy answers from the set, and add
 * and remove change the set and the JSON array together. Nothing here saves the setup; changes
 * stay in the loaded user data.
 */
package com.valrevio.cloudpn.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.bean.SetupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The per-app proxy list. The chosen packages live in the signed-in user's setup as a JSON array
 * of {"pkg": ...}; the installed apps are listed by AppsManageFragment into appInfoMap and
 * appInfoList.
 */
public class AppProxyManager {
    /**
     * Fixed once, when the class loads, from the running Android version.
     */
    public static boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Set by the constructor, so it always holds the last manager created.
     */
    public static AppProxyManager Instance;

    public final Map<String, AppInfo> appInfoMap = new HashMap<>();
    public final List<AppInfo> appInfoList = new ArrayList<>();
    private final Set<String> proxyApps = new HashSet<>();

    public AppProxyManager(Context context) {
        Instance = this;
        readProxyAppsList();
    }

    /**
     * Returns the user's proxy-app array, creating an empty one in the setup when it is absent so
     * that add and remove can write to it. It gives null when no user data or setup is loaded, and
     * callers then do nothing more.
     */
    private JSONArray selection() {
        if (AppConfig.instance.getUserData() == null) return null;
        SetupBean setup = AppConfig.instance.getUserData().getUserSetup();
        if (setup == null) return null;
        if (setup.getProxyApps() == null) setup.setProxyApps(new JSONArray());
        return setup.getProxyApps();
    }

    public void readProxyAppsList() {
        // The set is cleared first, so a reread after the user changes drops the old packages.
        // Without a setup the set stays empty.
        proxyApps.clear();
        JSONArray apps = selection();
        if (apps == null) return;
        for (int i = 0; i < apps.size(); i++) {
            proxyApps.add(apps.getJSONObject(i).getString("pkg"));
        }
    }

    public boolean isAppProxy(String pkg) {
        return proxyApps.contains(pkg);
    }

    public void addProxyApp(List<AppInfo> apps) {
        JSONArray selected = selection();
        if (selected == null) return;
        for (AppInfo app : apps) {
            // Set.add returns false for a package that is already chosen, so a package repeated in
            // the list, or already saved, is never appended twice.
            if (proxyApps.add(app.getPkgName())) {
                JSONObject item = new JSONObject();
                item.put("pkg", app.getPkgName());
                selected.add(item);
            }
        }
    }

    public void removeProxyApp(List<AppInfo> apps) {
        JSONArray selected = selection();
        if (selected == null) return;
        for (AppInfo app : apps) {
            // Only packages that were in the set are removed from the array. removeIf drops every
            // entry with that package, duplicates included.
            if (proxyApps.remove(app.getPkgName())) {
                selected.removeIf(item -> app.getPkgName().equals(((JSONObject) item).getString("pkg")));
            }
        }
    }
}
