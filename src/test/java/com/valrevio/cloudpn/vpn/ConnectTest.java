/*
 * Drives the connect button, the line screen and the WorkService lifecycle under Robolectric, with
 * a shadow VPN builder that records its config and can refuse. connect taps the button and waits
 * up to 40 s for the connection-success dialog. waitStopped waits for the stop toast and for
 * WorkService to leave Host.services, then checks the static MainActivity.isRunning flag that the
 * service and the activity share. Tests that change static state (the API host,
 * ShadowVpnBuilder.refuse, MainActivity.isRunning) set it back, or leave it as a running service
 * would.
 */
package com.valrevio.cloudpn.vpn;

import android.app.Notification;
import android.widget.TextView;

import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.service.WorkService;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.Host;
import stubs.ShadowVpnBuilder;

import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTest {
    /** Taps connect and waits for the connection test's success. */
    public static void connect(MainActivity main) {
        com.valrevio.cloudpn.Screens.click(main.findViewById(R.id.home_button_connect));
        String ok = main.getString(R.string.connection_successful);
        // 40 s leaves room for the line check and the service start.
        Host.runUntil(() -> ok.equals(dialogTitle()), 40000);
    }

    public static void waitStopped(MainActivity main) {
        String stopped = main.getString(R.string.service_stop);
        // Both must hold, since the toast alone can come before the service is gone.
        Host.runUntil(() -> stopped.equals(ShadowToast.getTextOfLatestToast()) && !Host.services.containsKey(WorkService.class.getName()), 20000);
        assertFalse(MainActivity.isRunning);
    }

    @Test
    public void connectsTheFastestFreeLineSignedOut() throws Exception {
        MainActivity main = Host.launch();
        connect(main);

        assertTrue(MainActivity.isRunning);
        // Signed out, the chosen node has service type -1.
        assertEquals(-1, AppConfig.instance.getProxy().getNode().getServiceType());
        assertEquals(main.getString(R.string.btn_connected), ((TextView) main.findViewById(R.id.home_button_connect)).getText().toString());
        assertTrue(ShadowVpnBuilder.lastConfig.toString().contains("26.26.26.1/30"));
        // Reads the service from its controller in Host.services; its first notification action is
        // the stop button.
        Notification notification = shadowOf(Host.services.get(WorkService.class.getName()).get()).getLastForegroundNotification();
        assertEquals(main.getString(R.string.notification_action_stop), notification.actions[0].title.toString());
    }

    static long progressShowing() {
        // Counts the progress-type SweetAlert dialogs still showing among all that were shown, to
        // prove none is left spinning under an error.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof SweetAlertDialog
                && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE).count();
    }

    @Test
    public void failedConnectsEndInTheirErrorAlone() throws Exception {
        MainActivity main = Host.launch();
        // the line's check can't be sent: its error replaces every progress dialog
        String host = AppConfig.instance.getApi().getHost();
        // A space is not allowed in a host name, so the request fails before it is sent.
        AppConfig.instance.getApi().setHost("http://bad host/");
        com.valrevio.cloudpn.Screens.click(main.findViewById(R.id.home_button_connect));
        Host.runUntil(() -> dialog() != null && dialog().getAlertType() == SweetAlertDialog.ERROR_TYPE, 20000);
        Host.runFor(300);
        // After 300 ms no progress dialog may remain next to the error.
        assertEquals(0, progressShowing());
        dialog().dismiss();
        // Restores the shared host for the second half.
        AppConfig.instance.getApi().setHost(host);

        // the device refuses the interface, so the core fails: the failure shows, the service stops
        ShadowVpnBuilder.refuse = true;
        try {
            com.valrevio.cloudpn.Screens.click(main.findViewById(R.id.home_button_connect));
            String failed = main.getString(R.string.service_start_failed);
            Host.runUntil(() -> failed.equals(dialogTitle()), 40000);
            // The service must leave Host.services within 5 s of the failure title.
            Host.runUntil(() -> !Host.services.containsKey(WorkService.class.getName()), 5000);
            assertFalse(MainActivity.isRunning);
        } finally {
            ShadowVpnBuilder.refuse = false;
        }
    }

    @Test
    public void connectsTheLineChosenOnTheLineScreen() throws Exception {
        MainActivity main = Host.launch();
        main.findViewById(R.id.home_line_item).performClick();
        Host.runFor(1500);
        // Tapping the free group lists its lines, whose rows then show ping latency in ms.
        tap(main.findViewById(R.id.line_list), main.getString(R.string.text_line_free));
        Host.runFor(1500);
        // the pings' latency shows on the rows
        org.junit.Assert.assertNotNull(com.valrevio.cloudpn.Screens.text(main.findViewById(R.id.line_list), "ms"));
        tap(main.findViewById(R.id.line_list), "Free Tokyo");
        Host.runFor(300);
        // Free Tokyo is stored as select index 2, and the home line text then starts with its
        // name.
        assertEquals(2, AppConfig.instance.getSelectIndex());
        main.onSupportNavigateUp();
        Host.runFor(500);
        assertTrue(((TextView) main.findViewById(R.id.home_line_text)).getText().toString().startsWith("Free Tokyo"));

        connect(main);
        assertEquals("Free Tokyo", AppConfig.instance.getProxy().getNode().getNodeName());
        // The recorded VPN config names the node as its session.
        assertTrue(ShadowVpnBuilder.lastConfig.toString().contains("session=Free Tokyo"));
    }

    @Test
    public void lineScreenWhileTheServiceRunsOnlyWarns() throws Exception {
        MainActivity main = Host.launch();
        com.valrevio.cloudpn.account.SignInTest.signIn(main, "basic_user", "basic-pass-1");
        main.findViewById(R.id.home_line_item).performClick();
        Host.runFor(1500);
        tap(main.findViewById(R.id.line_list), main.getString(R.string.text_line_free));
        Host.runFor(500);
        tap(main.findViewById(R.id.line_list), "Free Tokyo");
        // Kept so that later taps can be shown not to change the choice.
        int chosen = AppConfig.instance.getSelectIndex();
        main.onSupportNavigateUp();
        Host.runFor(500);
        connect(main);
        dialog().dismiss();
        // A second tap on the connect button disconnects.
        com.valrevio.cloudpn.Screens.click(main.findViewById(R.id.home_button_connect));
        waitStopped(main);

        // on the line screen, the service started again as the system restarts it
        com.valrevio.cloudpn.Screens.click(main.findViewById(R.id.home_line_item));
        Host.runFor(1500);
        // Starts the service from outside while the line screen is open.
        com.valrevio.cloudpn.util.Utils.startVService(main, 0);
        Host.runUntil(() -> MainActivity.isRunning, 5000);
        tap(main.findViewById(R.id.line_list), main.getString(R.string.text_line_auto));
        Host.runFor(300);
        // Choosing auto while running only warns; closing the warning leaves the index as it was.
        assertEquals(main.getString(R.string.please_disconnect_first), dialog().getContentText());
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(chosen, AppConfig.instance.getSelectIndex());
        tap(main.findViewById(R.id.line_list), main.getString(R.string.text_line_free));
        Host.runFor(500);
        tap(main.findViewById(R.id.line_list), "Free Seoul");
        Host.runFor(300);
        assertEquals(main.getString(R.string.please_disconnect_first), dialog().getContentText());
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(500);
        // Still on the line screen, with the index unchanged after the second warning.
        assertEquals(main.getString(R.string.text_menu_line), main.getSupportActionBar().getTitle().toString());
        assertEquals(chosen, AppConfig.instance.getSelectIndex());
    }

    @Test
    public void paidLineSignedOutAsksToSignIn() throws Exception {
        MainActivity main = Host.launch();
        main.findViewById(R.id.home_line_item).performClick();
        Host.runFor(1500);
        // The base group's line needs an account, so signed out the anonymous-account title shows
        // and the index stays 0.
        tap(main.findViewById(R.id.line_list), main.getString(R.string.text_line_base));
        Host.runFor(500);
        tap(main.findViewById(R.id.line_list), "Base Frankfurt");
        Host.runFor(300);
        assertEquals(main.getString(R.string.text_account_anonymous), dialogTitle());
        assertEquals(0, AppConfig.instance.getSelectIndex());
    }

    @Test
    public void disconnectsFromTheButtonAndCountsTheTime() throws Exception {
        MainActivity main = Host.launch();
        connect(main);
        // Runs 1100 ms so that at least one whole second is counted.
        Host.runFor(1100);
        com.valrevio.cloudpn.Screens.click(main.findViewById(R.id.home_button_connect));
        waitStopped(main);
        assertTrue(G.getUseSecond(main) >= 1);
        assertEquals(main.getString(R.string.btn_disconnected), ((TextView) main.findViewById(R.id.home_button_connect)).getText().toString());
    }

    @Test
    public void notificationStopAndStayTimeEndTheConnection() throws Exception {
        MainActivity main = Host.launch();
        connect(main);
        Notification notification = shadowOf(Host.services.get(WorkService.class.getName()).get()).getLastForegroundNotification();
        // Sending the stop action's PendingIntent ends the service just as the button does.
        notification.actions[0].actionIntent.send();
        waitStopped(main);

        connect(main);
        // the stay time is over: the next speed tick asks StarterService (cmd 1) to stop
        ReflectionHelpers.setField(Host.services.get(WorkService.class.getName()).get(), "stayTime", System.currentTimeMillis() - 1);
        waitStopped(main);
    }

    @Test
    public void serviceAnswersItsStateAndARepeatedStart() throws Exception {
        MainActivity main = Host.launch();
        connect(main);
        // With the flag cleared, message 1 makes the running service set it again, showing it
        // answers with its state.
        MainActivity.isRunning = false;
        MessageUtil.sendMsg2Service(main, 1, "");
        Host.runUntil(() -> MainActivity.isRunning, 5000);

        MainActivity.isRunning = false;
        // A repeated start while running also sets the flag again, and the service stays
        // registered.
        com.valrevio.cloudpn.util.Utils.startVService(main, 0);
        Host.runUntil(() -> MainActivity.isRunning, 5000);
        assertTrue(Host.services.containsKey(WorkService.class.getName()));
    }
}
