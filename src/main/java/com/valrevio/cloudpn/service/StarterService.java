/*
 * Turns each start request into a single VPN action, then asks the system to stop the service
 * again. The service holds no state between commands, and the only lasting effect apart from the
 * action is the connection start time that G.EndConnectSecond later reads.
 */
package com.valrevio.cloudpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.Utils;

/**
 * Runs the VPN commands sent with the int extra "cmd": 0 starts WorkService (and records when
 * the connection starts, for the usage total), 1 stops it (stay time over), 2 answers that it is
 * already running.
 */
public class StarterService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, such as one from a restart, or a missing extra gives -1. That falls to
        // the default branch, so the request only stops the service.
        int cmd = intent == null ? -1 : intent.getIntExtra("cmd", -1);
        switch (cmd) {
            case 0:
                G.setLocalData(this, "connectStart", String.valueOf(System.currentTimeMillis()));
                WorkService.startV2Ray(this);
                break;
            case 1:
                Utils.stopVService(this);
                break;
            case 2:
                MessageUtil.sendMsg2UI(this, AppConfig.MSG_STATE_RUNNING, "");
                break;
            default:
                break;
        }
        // stopSelf with this startId stops the service only if no newer start request has arrived
        // since. START_NOT_STICKY keeps the system from recreating the service with a null intent
        // after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
