/*
 * Robolectric tests of session lifetime: automatic sign-in from saved config, the background
 * refresh driven by an AlarmManager alarm, and the message list with its unread badge. alarms
 * wraps the system alarm service in its Robolectric shadow. fireRefreshAlarm sends the next
 * scheduled alarm's PendingIntent, so a refresh runs on demand. The tests then watch AppConfig's
 * user data, saved local data and the alarm queue for the outcome.
 */
package com.valrevio.cloudpn.account;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ConfigBean;
import com.valrevio.cloudpn.bean.MessageBean;
import com.valrevio.cloudpn.bean.table.MessageItem;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.vpn.ConnectTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.press;
import static com.valrevio.cloudpn.Screens.tap;
import static com.valrevio.cloudpn.Screens.text;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {
    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the refresh alarm the app scheduled, as the system would when it is due. */
    static void fireRefreshAlarm(MainActivity main) throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's queue, so each fire consumes
        // one; the checks use peekNextScheduledAlarm, which leaves the queue as it is.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(main).getNextScheduledAlarm();
        assertNotNull("no refresh scheduled", alarm);
        alarm.operation.send();
    }

    @Test
    public void signsInAutomaticallyAtStart() throws Exception {
        ConfigBean saved = new ConfigBean();
        saved.setUserName("pro_user");
        saved.setUserPwd("pro-pass-22");
        saved.setRemember(true);
        saved.setAutoLogin(true);
        // Saved before launch so that start-up finds remembered credentials with auto sign-in on.
        G.setConfigData(RuntimeEnvironment.getApplication(), saved);

        MainActivity main = Host.launch();
        // Closes the dialog shown at launch with its positive button before waiting up to 20000 ms
        // for the sign-in.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Host.runUntil(() -> AppConfig.instance.getUserData() != null, 20000);
        Host.runFor(500);
        assertEquals("pro_user", SignInTest.text(main, R.id.nav_text_userName));
        // An automatic sign-in leaves the home title showing, not the sign-in screen.
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backgroundRefreshKeepsMessagesAndEndsARevokedSession() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "refresh_user", "refresh-pass-6");
        fireRefreshAlarm(main);
        // Message version 6 marks the refresh as done; the messages are then saved under msg_ plus
        // the user name.
        Host.runUntil(() -> AppConfig.instance.getUserData().getUserMessage().getMsgVersion() == 6, 15000);
        MessageBean kept = JSON.parseObject(G.getLocalData(main, "msg_refresh_user"), MessageBean.class);
        assertEquals(2, kept.getMessages().size());
        // A successful refresh schedules the next alarm.
        assertNotNull("rescheduled", alarms(main).peekNextScheduledAlarm());

        ConnectTest.connect(main);
        // Changing the password on the server makes the app's copy stale, so the next refresh's
        // sign-in fails.
        server.accounts.get("refresh_user").put("userPwd", G.Str2MD5L("changed-elsewhere"));
        fireRefreshAlarm(main);
        // The failed refresh stops the VPN, toasts that the session ended, and schedules no
        // further alarm.
        ConnectTest.waitStopped(main);
        assertTrue(ShadowToast.showedToast("Your session has ended, please sign in again"));
        assertNull("polling stopped", alarms(main).peekNextScheduledAlarm());
    }

    @Test
    public void messagesListOpenAndDeleteWithTheBadgeCount() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        com.valrevio.cloudpn.util.MessageUtil.sendMsg2UI(main, 103, "Refresh");
        Host.runUntil(() -> AppConfig.instance.getUserData().getUserMessage().getMessages().size() == 2, 15000);
        Host.runFor(500);
        // Two messages are held, yet both the badge and the list show one.
        assertEquals("1", ((android.widget.TextView) main.findViewById(R.id.badge_count)).getText().toString());

        // The clickable view that opens the list is the badge icon's parent, not the icon.
        click((android.view.View) main.findViewById(R.id.badge_icon).getParent());
        Host.runFor(800);
        ListView list = main.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        tap(list, "Maintenance on Sunday");
        Host.runFor(300);
        assertNotNull(text(list, "The Seoul line restarts"));
        MessageItem shown = AppConfig.instance.getUserData().getUserMessage().getMessages().stream().filter(m -> m.getMid() == 101).findFirst().get();
        // Opening the item marks mid 101 read, with read set to 1.
        assertEquals(1, shown.getRead());

        list.findViewById(R.id.msg_del).performClick();
        Host.runFor(300);
        assertEquals(0, list.getAdapter().getCount());
        // Deleting removes the message both from the list and from the saved local data.
        assertFalse(G.getLocalData(main, "msg_basic_user").contains("Maintenance on Sunday"));
    }
}
