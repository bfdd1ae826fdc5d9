/*
 * Two broadcast channels that differ only in action. Each carries an int "key" naming the message
 * and a string "content", and receivers read them by those extra names.
 */
package com.valrevio.cloudpn.util;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts between the screens and the VPN service. Both receivers are registered as not
 * exported, so every broadcast names the app's own package.
 */
public class MessageUtil {
    public static void sendMsg2UI(Context context, int key, String content) {
        send(context, AppConfig.BROADCAST_ACTION_ACTIVITY, key, content);
    }

    public static void sendMsg2Service(Context context, int key, String content) {
        send(context, AppConfig.BROADCAST_ACTION_SERVICE, key, content);
    }

    private static void send(Context context, String action, int key, String content) {
        Intent intent = new Intent(action);
        // Naming the package limits delivery to this app's own receivers, so other apps never get
        // these messages.
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", key);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }
}
