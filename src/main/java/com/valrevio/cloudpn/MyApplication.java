/*
 * Sets up process-wide state before any screen runs: it installs the crash handler and then
 * initialises the shared AppConfig instance, in that order, once per process.
 */
package com.valrevio.cloudpn;

import android.app.Application;

import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.CrashHandler;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The crash log path must be known before Init, which deletes it on a version change.
        CrashHandler.init(this);
        AppConfig.instance.Init(this);
    }
}
