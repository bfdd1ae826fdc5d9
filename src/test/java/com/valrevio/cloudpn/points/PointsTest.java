/*
 * Covers the points, referral and subscription screens: daily sign-in points, exchanging points
 * for a plan, sharing a referral code and its gifts, subscription links and sessions, and screens
 * left before their replies come. Helpers read a text view, wait until a list has rows and read
 * the clipboard. registerReferred creates a referred account straight at the stub server over
 * HTTP, and holdRequests points the app's API host at a bare ServerSocket so requests hang until
 * it closes. crashes reads the app's crash log, so leaveThenFail can check that a screen's class
 * name never shows up after its request fails once the screen is gone.
 */
package com.valrevio.cloudpn.points;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.navigation.NavigationView;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.CrashHandler;
import com.valrevio.cloudpn.vpn.ConnectTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.Screens.tap;
import static com.valrevio.cloudpn.Screens.text;
import static com.valrevio.cloudpn.account.AccountTest.openDrawerItem;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends AppTest {
    static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The list once the screen has filled it with at least one row. */
    static ListView rows(MainActivity main, int id) {
        // Succeeds only when the list exists, has an adapter and has at least one item; the list
        // is looked up again on return because the lambda's local cannot escape.
        Host.runUntil(() -> {
            ListView list = main.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        }, 15000);
        return main.findViewById(id);
    }

    static String clipboard(MainActivity main) {
        // getPrimaryClip returns null when nothing was copied, so this throws unless a copy
        // happened first.
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Another client registers an account with a referral code, straight at the server. */
    static void registerReferred(String name, String email, String referral) throws Exception {
        // Two plain calls bypass the app: the first asks for a register code by email, the second
        // registers with that code and the referral code as userParent.
        OkHttpClient client = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        client.newCall(new Request.Builder().url("http://127.0.0.1/api/1.0/MainCode")
                .post(RequestBody.create(json, "{\"email\":\"" + email + "\",\"type\":\"register\"}")).build()).execute().close();
        // The code is the body of the last mail in the stub server's outbox, so no other mail may
        // be sent between the two calls.
        String code = server.outbox.get(server.outbox.size() - 1).getString("body");
        JSONObject register = new JSONObject();
        register.put("userName", name);
        register.put("userPwd", "referred-pass");
        register.put("userEmail", email);
        register.put("vcode", code);
        register.put("userParent", referral);
        client.newCall(new Request.Builder().url("http://127.0.0.1/api/1.0/MainRegister")
                .post(RequestBody.create(json, register.toJSONString())).build()).execute().close();
    }

    /** Holds the app's requests unanswered until the returned socket is closed, which fails them. */
    static ServerSocket holdRequests() throws Exception {
        // Port 0 takes any free port. The socket never accepts, so the app's connections sit
        // unanswered until close fails them.
        ServerSocket held = new ServerSocket(0);
        // Replaces the API host on the shared AppConfig.instance; every later request goes there
        // until the host is set again.
        AppConfig.instance.getApi().setHost("http://127.0.0.1:" + held.getLocalPort() + "/");
        return held;
    }

    /** What the app's crash handler has logged. */
    static String crashes() throws Exception {
        File log = new File(CrashHandler.ABSOLUTE_PATH);
        // Returns an empty string when there is no log file, so the contains checks pass.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Leaves the screen that was opened with a request still out, then lets the request fail. */
    static void leaveThenFail(MainActivity main, ServerSocket held, String screen) throws Exception {
        // The request goes out, the screen is left, and only then is the socket closed, so the
        // failure reaches a screen that is gone. The 1000 ms lets that failure be handled, and the
        // screen's class name in the crash log fails the test.
        Host.runFor(300);
        main.onSupportNavigateUp();
        Host.runFor(300);
        held.close();
        Host.runFor(1000);
        assertFalse(screen + " crashed", crashes().contains(screen));
        // Closes any error dialog so it does not cover the next step.
        if (dialog() != null) dialog().dismiss();
    }

    @Test
    public void screensLeftBeforeTheirRepliesCrashNothing() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "biz_user", "biz-pass-333");
        // the sessions screen, left within its one-second wait on an empty list
        click(main.findViewById(R.id.home_subscribe_item));
        Host.runFor(1500);
        // Opens the sessions screen and leaves it after 200 ms, inside its one-second wait.
        click(main.findViewById(R.id.subscribe_action_current));
        Host.runFor(200);
        main.onSupportNavigateUp();
        Host.runFor(1500);
        assertFalse("the sessions screen crashed", crashes().contains("OnlineSessionFragment"));
        main.onSupportNavigateUp();
        Host.runFor(300);
        // the plans screen, left within its wait before the tabs are built
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_service, 0);
        Host.runFor(100);
        main.onSupportNavigateUp();
        Host.runFor(800);

        // subscription, donations and referrals, each left while its request is out
        ServerSocket held = holdRequests();
        click(main.findViewById(R.id.home_subscribe_item));
        leaveThenFail(main, held, "SubscribeFragment");
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.home_tab)).getTabAt(3).select();
        Host.runFor(500);
        // A fresh socket each time, since leaveThenFail closed the previous one.
        held = holdRequests();
        click(main.findViewById(R.id.home_donateList_item));
        leaveThenFail(main, held, "DonationListFragment");
        held = holdRequests();
        openDrawerItem(main, R.id.nav_share);
        leaveThenFail(main, held, "ShareFragment");
    }

    @Test
    public void dailySignInEarnsPointsOnceADay() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        click(main.findViewById(R.id.home_points_item));
        Host.runFor(500);
        // basic_user starts at 20.00 points; one sign-in adds 5, leaving 25.0 on the server.
        assertEquals("20.00", shown(main, R.id.points_text_value));
        click(main.findViewById(R.id.points_action_sign));
        // The title is built as the sign_finished text, ": +5.0" and the points unit.
        Host.runUntil(() -> (main.getString(R.string.sign_finished) + ": +5.0" + main.getString(R.string.text_points)).equals(dialogTitle()), 15000);
        assertEquals(25.0, server.accounts.get("basic_user").getDoubleValue("userPoints"), 0);

        dialog().dismiss();
        click(main.findViewById(R.id.points_action_sign));
        // A second sign-in on the same day is refused and the points stay at 25.0.
        Host.runUntil(() -> "You have already signed in today".equals(dialogTitle()), 15000);
        assertEquals(25.0, server.accounts.get("basic_user").getDoubleValue("userPoints"), 0);

        // 25 points do not buy the 100-point plan
        dialog().dismiss();
        // Pauses the test thread in real time before the exchange tap.
        Thread.sleep(550);
        tap(main.findViewById(R.id.layout_points_exchange), "Base 7 days");
        Host.runUntil(() -> "Not enough points".equals(dialogTitle()), 15000);
    }

    @Test
    public void exchangesPointsForAPlan() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "biz_user", "biz-pass-333");
        // Keeps the traffic from before the exchange so the exact amount added can be checked.
        long traffic = AppConfig.instance.getUserData().getServiceData();
        click(main.findViewById(R.id.home_points_item));
        Host.runFor(500);
        Thread.sleep(550);
        tap(main.findViewById(R.id.layout_points_exchange), "Pro 7 days");
        Host.runUntil(() -> main.getString(R.string.exchange_successful).equals(dialogTitle()), 15000);
        // Lets the refreshed values land on screen before they are read.
        Host.runFor(300);
        // After the exchange the screen shows 750.00, the traffic has grown by exactly 20000000000
        // and the service type is 2.
        assertEquals("750.00", shown(main, R.id.points_text_value));
        assertEquals(traffic + 20000000000L, AppConfig.instance.getUserData().getServiceData());
        assertEquals(2, AppConfig.instance.getUserData().getServiceType());
    }

    @Test
    public void shareShowsTheCodeAndItsReferralsAndTheirGifts() throws Exception {
        // Registered before launch, so the share screen's total is 1 when it loads.
        registerReferred("referred_one", "referred1@mail.records.example", "PRO1002");
        MainActivity main = Host.launch();
        signIn(main, "pro_user", "pro-pass-22");
        openDrawerItem(main, R.id.nav_share);
        Host.runUntil(() -> "1".equals(shown(main, R.id.share_text_total)), 15000);
        assertEquals("PRO1002", shown(main, R.id.share_text_code));
        click(main.findViewById(R.id.share_action_copy));
        assertEquals("PRO1002", clipboard(main));
        click(main.findViewById(R.id.share_button_now));
        // The chooser Intent wraps the real share Intent under EXTRA_INTENT, whose text must hold
        // both the store listing and the code.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("play.google.com/store/apps/details?id=com.valrevio.cloudpn") && shared.contains("PRO1002"));

        if (dialog() != null) dialog().dismiss();
        click(main.findViewById(R.id.share_action_browse));
        // The browse list must hold exactly one gift, and tapping it shows the referred account's
        // name.
        ListView gifts = rows(main, R.id.message_list);
        assertEquals(1, gifts.getAdapter().getCount());
        tap(gifts, "Referral gift 1GB");
        Host.runUntil(() -> text(gifts, "referred_one") != null, 15000);
    }

    @Test
    public void subscriptionShowsLimitsLinkAndSessions() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "pro_user", "pro-pass-22");
        ConnectTest.connect(main);
        dialog().dismiss();
        click(main.findViewById(R.id.home_subscribe_item));
        Host.runUntil(() -> "1".equals(shown(main, R.id.subscribe_text_ipu)), 15000);
        assertEquals("3", shown(main, R.id.subscribe_text_ipn));
        assertEquals("http://api.records.example/sub/free?token=tok-pro-1002", shown(main, R.id.subscribe_text_free));
        // The ordinary action copies the free link that the screen shows.
        click(main.findViewById(R.id.subscribe_action_ordinary));
        assertEquals("http://api.records.example/sub/free?token=tok-pro-1002", clipboard(main));

        // A refresh through action_3 keeps the count at 1.
        shadowOf(main).clickMenuItem(R.id.action_3);
        Host.runFor(1500);
        assertEquals("1", shown(main, R.id.subscribe_text_ipu));

        click(main.findViewById(R.id.subscribe_action_current));
        ListView sessions = rows(main, R.id.message_list);
        // Tapping the session row shows the user's name among the rows.
        tap(sessions, "127.0.0.1");
        Host.runFor(300);
        assertNotNull(text(sessions, "pro_user"));
    }

    @Test
    public void standardSubscriptionIsForDonorsAndListsVmessLinks() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        click(main.findViewById(R.id.home_subscribe_item));
        Host.runFor(1500);
        // basic_user's level is too low for the standard list, so only the level-limit dialog
        // shows.
        click(main.findViewById(R.id.subscribe_action_standard));
        Host.runFor(300);
        assertEquals(main.getString(R.string.text_account_level_limit), dialogTitle());
        dialog().dismiss();

        // signed out meanwhile, back on this screen, a refresh asks for nothing
        click(main.findViewById(R.id.nav_button_logout_register));
        Host.runFor(500);
        main.onSupportNavigateUp();
        Host.runFor(500);
        Thread.sleep(550);
        // Signed out, the refresh must raise no dialog at all.
        shadowOf(main).clickMenuItem(R.id.action_3);
        Host.runFor(300);
        assertEquals(null, dialog());
        main.onSupportNavigateUp();
        Host.runFor(500);
        signIn(main, "pro_user", "pro-pass-22");
        click(main.findViewById(R.id.home_subscribe_item));
        Host.runFor(1500);
        click(main.findViewById(R.id.subscribe_action_standard));
        ListView links = rows(main, R.id.donation_subscribe_list);
        assertNotNull(text(links, "http://api.records.example/subscribe/?token=tok-pro-1002"));

        tap(links, "Pro London");
        String link = clipboard(main);
        JSONObject vmess = JSON.parseObject(new String(Base64.decode(link.substring("vmess://".length()), Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("Pro London", vmess.getString("ps"));
        assertEquals("127.0.0.1", vmess.getString("add"));
        assertEquals(20004, vmess.getIntValue("port"));
        assertEquals("london.records.example", vmess.getString("host"));
        assertEquals("/ws/tok-pro-1002", vmess.getString("path"));
        assertEquals("e2c4a6b8-1d3f-4a5c-9e7b-3f5d7c9e1a63", vmess.getString("id"));
        assertEquals("", vmess.getString("tls"));
    }
}
