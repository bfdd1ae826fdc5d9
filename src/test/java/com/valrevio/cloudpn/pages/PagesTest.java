/*
 * Robolectric tests of the app's informational screens: the log viewer and crash log, the about
 * page, help pages in the in-app browser, the chat, channel and website links, and the
 * battery-optimisation row. Helpers read the URL last loaded into the browser WebView, read the
 * log text, choose an options item after a pause, and switch to the home links tab. Tests move
 * between screens with onSupportNavigateUp. Other apps are simulated by installing packages in the
 * shadow package manager and checked through the next started activity's intent.
 */
package com.valrevio.cloudpn.pages;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.CrashHandler;
import com.valrevio.cloudpn.util.G;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import im.crisp.client.ChatActivity;
import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.account.AccountTest.openDrawerItem;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTest {
    static String loaded(MainActivity main) {
        // Waits 500 ms first so the page opened by the last click has been loaded; the shadow
        // reports the latest URL passed to loadUrl.
        Host.runFor(500);
        return shadowOf((WebView) main.findViewById(R.id.browser)).getLastLoadedUrl();
    }

    static String logText(MainActivity main) {
        return ((TextView) main.findViewById(R.id.logcat_edit_text)).getText().toString();
    }

    static void menu(MainActivity main, int id) throws InterruptedException {
        // Pauses 550 ms of real time before each menu click, as the sign-in test does between
        // repeated presses.
        Thread.sleep(550);
        shadowOf(main).clickMenuItem(id);
        Host.runFor(300);
    }

    static void linksTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(2).select();
        Host.runFor(500);
    }

    @Test
    public void logsShowTheAppLogAndTheCrashLogAndClear() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "biz_user", "biz-pass-333");
        // An uncaught exception on its own thread is what the crash log is expected to record;
        // join returns once the thread has died.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("worker failed on purpose");
        });
        crashing.start();
        crashing.join();
        openDrawerItem(main, R.id.nav_logcat);
        Host.runFor(500);
        assertTrue(logText(main).contains("MainActivity: onCreate"));
        // action_1 shows the crash log, action_2 the general log, and action_3 deletes the crash
        // file.
        menu(main, R.id.action_1);
        assertTrue(logText(main).contains("IllegalStateException: worker failed on purpose"));

        menu(main, R.id.action_3);
        assertFalse(new File(CrashHandler.ABSOLUTE_PATH).exists());
        menu(main, R.id.action_1);
        // With the crash file gone, action_1 shows the no-crash message instead of log text.
        assertEquals(main.getString(R.string.msg_logcat_not_accident), logText(main));
        // Clearing the app log makes action_2 show the empty-log message.
        G.ClearLogcat(main);
        menu(main, R.id.action_2);
        assertEquals(main.getString(R.string.msg_logcat_not_general), logText(main));
    }

    @Test
    public void aboutShowsTheAppAndOpensItsPages() throws Exception {
        MainActivity main = Host.launch();
        openDrawerItem(main, R.id.nav_about);
        assertEquals("CloudPN", ((TextView) main.findViewById(R.id.about_app)).getText().toString());
        click(main.findViewById(R.id.about_privacy));
        assertEquals("file:///android_asset/privacy_policy.html", loaded(main));
        // Returns to the about screen before the next link is tried.
        main.onSupportNavigateUp();
        Host.runFor(300);
        click(main.findViewById(R.id.about_terms));
        assertEquals("file:///android_asset/terms_of_service.html", loaded(main));

        // a link that no app on the device opens is dropped
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = main.findViewById(R.id.browser);
        // true means the browser client took the link instead of loading it, and the failure to
        // start it does not escape.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link("nosuchapp://open")));
    }

    /** The request a page makes when it follows a link. */
    static WebResourceRequest link(String url) {
        // A request for a top-level GET made from a user gesture, with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void drawerAndHomeOpenThePagesTheyName() throws Exception {
        MainActivity main = Host.launch();
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(1).select();
        Host.runFor(500);
        click(main.findViewById(R.id.home_windows_item));
        assertEquals("file:///android_asset/usage/windows.html", loaded(main));
        main.onSupportNavigateUp();
        Host.runFor(300);
        click(main.findViewById(R.id.home_ios_item));
        assertEquals("file:///android_asset/usage/ios.html", loaded(main));
        main.onSupportNavigateUp();
        Host.runFor(300);
        linksTab(main);
        click(main.findViewById(R.id.home_faqs_item));
        assertEquals("file:///android_asset/faqs_en.html", loaded(main));

        openDrawerItem(main, R.id.nav_terms);
        assertEquals("file:///android_asset/terms_of_service.html", loaded(main));
        openDrawerItem(main, R.id.nav_privacy);
        assertEquals("file:///android_asset/privacy_policy.html", loaded(main));
    }

    @Test
    public void chatOpensThePageFilledForTheUserOrTheChatService() throws Exception {
        MainActivity main = Host.launch();
        linksTab(main);
        click(main.findViewById(R.id.home_chat_item));
        // Signed out, the chat URL carries the app UUID and a page value of no followed by
        // .CloudPN. Signed in, the page value is the user's email, percent-encoded so that @
        // becomes %40, followed by .CloudPN.
        assertEquals("http://api.records.example/chat?client=" + AppConfig.instance.getAppUUID() + "&page=no.CloudPN", loaded(main));
        main.onSupportNavigateUp();
        Host.runFor(300);
        signIn(main, "pro_user", "pro-pass-22");
        linksTab(main);
        click(main.findViewById(R.id.home_chat_item));
        assertEquals("http://api.records.example/chat?client=" + AppConfig.instance.getAppUUID() + "&page=pro%40mail.records.example.CloudPN", loaded(main));
        // a page that names only the device
        main.onSupportNavigateUp();
        Host.runFor(300);
        // A template with only the {uuid} placeholder yields the UUID alone, with no page
        // parameter added.
        AppConfig.instance.setChatPage("http://api.records.example/chat?client={uuid}");
        linksTab(main);
        click(main.findViewById(R.id.home_chat_item));
        assertEquals("http://api.records.example/chat?client=" + AppConfig.instance.getAppUUID(), loaded(main));

        main.onSupportNavigateUp();
        Host.runFor(300);
        // Once a Crisp site id is set, chat starts the Crisp ChatActivity instead of the browser.
        AppConfig.instance.setCrispId("crisp-site-1");
        linksTab(main);
        click(main.findViewById(R.id.home_chat_item));
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The started intent is built into a real activity to check that the site id and the
        // signed-in user's email reach its views.
        ChatActivity shown = org.robolectric.Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertTrue(com.valrevio.cloudpn.Screens.text(shown.getWindow().getDecorView(), "crisp-site-1") != null);
        assertTrue(com.valrevio.cloudpn.Screens.text(shown.getWindow().getDecorView(), "pro@mail.records.example") != null);
    }

    @Test
    public void telegramAndWebsiteOpenWhenTheyCan() throws Exception {
        MainActivity main = Host.launch();
        linksTab(main);
        click(main.findViewById(R.id.home_telegram_item));
        // Without the Telegram package, the row shows a dialog instead of starting anything.
        assertEquals("Telegram is not installed on this device", dialog().getContentText());
        dialog().dismiss();

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        click(main.findViewById(R.id.home_telegram_item));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With Telegram installed, the channel link goes to that package explicitly.
        assertEquals("https://t.me/cloudpn_channel", opened.getDataString());
        assertEquals("org.telegram.messenger", opened.getPackage());

        click(main.findViewById(R.id.home_web_item));
        // The website row hands the configured home page to another app; with the home page set to
        // null it shows the maintenance dialog instead.
        assertEquals("http://api.records.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AppConfig.instance.setHomePage(null);
        click(main.findViewById(R.id.home_web_item));
        Host.runFor(300);
        assertEquals(main.getString(R.string.other_maintenance), dialogTitle());
    }

    @Test
    public void batteryRowAsksForTheExemptionAndHides() throws Exception {
        MainActivity main = Host.launch();
        linksTab(main);
        View row = main.findViewById(R.id.home_battery_item);
        assertEquals(View.VISIBLE, row.getVisibility());
        click(row);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The request names this package through a package: URI, and the row hides as soon as it
        // is sent.
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:com.valrevio.cloudpn", asked.getDataString());
        assertEquals(View.GONE, row.getVisibility());

        // the same after the activity is recreated, as on a rotation, with the notice closed
        com.valrevio.cloudpn.Screens.press(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        Host.runFor(300);
        main.recreate();
        Host.runFor(500);
        // recreate builds a new MainActivity while main still points to the old one, so the
        // shadow's controller field is read by reflection to reach the new instance.
        MainActivity again = (MainActivity) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).get();
        linksTab(again);
        click(again.findViewById(R.id.home_battery_item));
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The new instance also starts the request and hides its own row.
        assertEquals(View.GONE, again.findViewById(R.id.home_battery_item).getVisibility());
    }
}
