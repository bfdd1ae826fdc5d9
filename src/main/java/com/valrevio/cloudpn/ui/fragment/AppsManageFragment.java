/*
 * Lists installed apps so the user can choose which ones go through the proxy, with a search box,
 * a bypass-mode switch and a select-all switch above the list. onCreateView wires the views and
 * builds an Observable that, on an io thread, fills AppProxyManager's shared app list and map
 * through queryAppInfo and then creates the adapter. onActivityCreated subscribes to it, and the
 * main-thread onComplete attaches the adapter and replaces the loading panel with the list. The
 * bypass switch writes into the user setup in AppConfig, and it is set from the DataModel's client
 * data.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.SetupBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.AppInfo;
import com.valrevio.cloudpn.util.AppProxyManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsManageFragment extends Fragment {
    private static final String TAG = "AppsManageFragment";
    private MainActivity mainActivity;
    private AppManageAdapter adapter;
    private DataModel dataModel;

    private View root;
    /**
     * These are kept as fields because they are built in onCreateView but only joined in
     * onActivityCreated.
     */
    private Observable<List<AppInfo>> observable;
    private Observer<List<AppInfo>> observer;
    private FastScroller appsFastscroller;

    private EditText apps_filter;
    private Switch apps_bypass;
    private Switch apps_all_select;

    private RecyclerView appsListApp;
    private LinearLayout appsHeader;
    private LinearLayout appsSetting;
    private FrameLayout appsLoading;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        root = inflater.inflate(R.layout.fragment_apps, container, false);
        appsHeader = root.findViewById(R.id.apps_layout_header);
        appsSetting = root.findViewById(R.id.apps_all_setting);
        apps_filter = root.findViewById(R.id.apps_edit_appName);
        apps_bypass = root.findViewById(R.id.apps_bypass);
        apps_bypass.setText(getString(R.string.text_proxy_model_bypass));
        apps_all_select = root.findViewById(R.id.apps_all_select);
        apps_all_select.setText(getString(R.string.btn_select_all));
        appsLoading = root.findViewById(R.id.apps_bar_loading);
        appsFastscroller = root.findViewById(R.id.apps_fastscroller);
        bindEvent();

        appsListApp = root.findViewById(R.id.apps_list_app);
        appsListApp.setLayoutManager(new LinearLayoutManager(mainActivity, RecyclerView.VERTICAL, false));
        appsListApp.setItemAnimator(new DefaultItemAnimator());

        // Only onComplete does any work: the loader emits no items, and onError does nothing, so
        // if the load throws, the loading panel stays on screen.
        observer =  new Observer<List<AppInfo>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AppInfo> appInfos) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Because of observeOn, this runs on the main thread, and it runs after the io
                // work has created adapter.
                appsListApp.setAdapter(adapter);
                appsFastscroller.setRecyclerView(appsListApp);

                appsHeader.setAlpha(0.0f);
                appsHeader.setVisibility(View.VISIBLE);
                // Alpha is set to 0 first so the fade has a starting value; a duration of 1 ms
                // makes the fade effectively immediate.
                appsHeader.animate().alpha(1.0f).setDuration(1);

                appsListApp.setAlpha(0.0f);
                appsListApp.setVisibility(View.VISIBLE);
                appsListApp.animate().alpha(1.0f).setDuration(1);

                // The loading panel is set to GONE only when its fade ends, so it gives up its
                // layout space after the list appears.
                appsLoading.animate().alpha(0.0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        appsLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        };

        // This lambda runs on Schedulers.io(), which keeps the package queries and icon loading
        // off the main thread. The adapter is created only after the shared list has been filled.
        observable = Observable.<List<AppInfo>>create(emitter -> {
            queryAppInfo();

            adapter = new AppManageAdapter();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        return root;
    }

    private void bindEvent(){
        apps_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence chars, int i, int i1, int i2) {
                // The bulk-settings row is hidden while a search is active and comes back when the
                // box is cleared.
                if(chars.toString().isEmpty()) appsSetting.setVisibility(View.VISIBLE);
                else appsSetting.setVisibility(View.GONE);

                // Each keystroke starts a filter pass; the adapter applies the result later on the
                // main thread.
                adapter.getFilter().filter(chars.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        apps_bypass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The setting is stored as an int, 1 when checked and 0 otherwise, and the client-data
            // observer below reads it back with == 1.
            AppConfig.instance.getUserData().getUserSetup().setProxyByPass(isChecked? 1: 0);
        });

        apps_all_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setSelectActionToAll(isChecked);
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Subscribing here starts the background load, so observable must already have been built
        // in onCreateView.
        observable.subscribe(observer);

        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        dataModel.getClientData().observe(getViewLifecycleOwner(), usr -> {
            if(usr != null && usr.getUserSetup() != null){
                SetupBean setup = usr.getUserSetup();
                // setChecked fires the bypass listener, which writes the same value into
                // AppConfig's user setup.
                apps_bypass.setChecked(setup.getProxyByPass() == 1);
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * This acts on the currently displayed list, which may be filtered: with the query map, only
     * the matching apps are added or removed. notifyDataSetChanged makes every row rebind and
     * reread its proxy state.
     */
    private void setSelectActionToAll(boolean isChecked){
        if(isChecked) {
            AppProxyManager.Instance.addProxyApp(adapter.getAppInfoListDisplay());
        }else{
            AppProxyManager.Instance.removeProxyApp(adapter.getAppInfoListDisplay());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds AppProxyManager's appInfoMap and appInfoList in place from every installed package,
     * sorted by display name. If appInfoMap is null, nothing is cleared or added.
     */
    public void queryAppInfo() {
        List<String> noSysApp = new ArrayList<>();
        noSysApp.add("com.android.vending");
        PackageManager pm = mainActivity.getPackageManager();
        List<ApplicationInfo> packs = pm.getInstalledApplications(0);
        Collections.sort(packs, new ApplicationInfo.DisplayNameComparator(pm));
        if(AppProxyManager.Instance.appInfoMap != null){
            AppProxyManager.Instance.appInfoMap.clear();
            AppProxyManager.Instance.appInfoList.clear();
            for (ApplicationInfo app : packs) {
                String pkg = app.packageName;
                String appLabel = app.loadLabel(pm).toString();
                Drawable appIcon = app.loadIcon(pm);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppLabel(appLabel);
                appInfo.setPkgName(pkg);
                appInfo.setAppIcon(appIcon);

                // For example, a system package named com.android.foo with icon 0 is dropped,
                // while com.android.vending or com.google.foo with the same flags is kept. The
                // empty then-branch means a matching app is simply not added.
                int flags = app.flags;
                // skip icon-less system apps (except the Play Store and Google apps) and this app itself
                if(((app.icon == 0) &&
                        !noSysApp.contains(pkg) &&
                        !pkg.startsWith("com.google") &&
                        (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) ||
                        appInfo.getPkgName().equals(AppConfig.instance.getPackageName())) {
                }else {
                    // The map holds one entry per package name, while the list keeps the sorted
                    // display order that the adapter shows.
                    AppProxyManager.Instance.appInfoMap.put(appInfo.getPkgName(), appInfo);
                    AppProxyManager.Instance.appInfoList.add(appInfo);
                }
            }
        }
    }

    /**
     * Builds the same shared map and list from the activities that answer ACTION_MAIN with
     * CATEGORY_LAUNCHER, leaving out only this app's own package. A package with several launcher
     * activities is added to the list once per activity, while the map keeps only the last one.
     */
    public void queryLauncherAppInfo() {
        PackageManager pm = mainActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packs = pm.queryIntentActivities(intent, 0);
        Collections.sort(packs, new ResolveInfo.DisplayNameComparator(pm));
        if(AppProxyManager.Instance.appInfoMap != null){
            AppProxyManager.Instance.appInfoMap.clear();
            AppProxyManager.Instance.appInfoList.clear();
            for (ResolveInfo app : packs) {
                String pkg = app.activityInfo.packageName;
                String appLabel = app.loadLabel(pm).toString();
                Drawable appIcon = app.loadIcon(pm);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppLabel(appLabel);
                appInfo.setPkgName(pkg);
                appInfo.setAppIcon(appIcon);
                if(!appInfo.getPkgName().equals(AppConfig.instance.getPackageName())) {
                    AppProxyManager.Instance.appInfoMap.put(appInfo.getPkgName(), appInfo);
                    AppProxyManager.Instance.appInfoList.add(appInfo);
                }
            }
        }
    }
}
