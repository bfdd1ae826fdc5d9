/*
 * Drives the home, setup, apps and line screens of a launched MainActivity and checks what each
 * choice leaves in the user's setup, in local data and in the VPN builder's app lists. pick finds
 * the latest dialog's NumberPicker through wheel, turns it and submits; text reads a label;
 * install registers a package with Robolectric's package manager. Choices are made before
 * ConnectTest.connect, and VPN output is read only after it.
 */
package com.valrevio.cloudpn.vpn;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.Host;
import stubs.ShadowVpnBuilder;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.Screens.press;
import static com.valrevio.cloudpn.Screens.tap;
import static com.valrevio.cloudpn.account.AccountTest.openDrawerItem;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * Searches depth first, in child order, and returns the first NumberPicker found, or null when
     * the tree holds none.
     */
    static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Turns the option picker to the option at index and submits it. */
    public static void pick(int index) {
        // Only the most recently shown dialog is used, so pick must follow the click that opens
        // the picker; if it holds no NumberPicker, wheel gives null and setValue throws
        // NullPointerException.
        Dialog picker = ShadowDialog.getLatestDialog();
        wheel(picker.getWindow().getDecorView()).setValue(index);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        Host.runFor(300);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The label goes in nonLocalizedLabel, so the package manager returns it as is, styled text
     * included, with no resource lookup.
     */
    static void install(String pkg, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void homeSettingsChooseModeAndStayForTheNextConnect() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        click(main.findViewById(R.id.home_mode_item));
        pick(0);
        assertEquals(main.getString(R.string.text_proxy_model_global), text(main, R.id.home_mode_text));
        click(main.findViewById(R.id.home_stay_item));
        // Stay index 2 is expected to read "2 hours" and to be saved as 120 minutes in the
        // signed-in user's apps_ entry.
        pick(2);
        assertEquals("2 hours", text(main, R.id.home_stay_text));
        assertTrue(G.getLocalData(main, "apps_basic_user").contains("\"proxyMinute\":120"));

        ConnectTest.connect(main);
        // Connecting is expected to carry the chosen stay into ProxyStayMinute and global mode
        // into V2RayJson, which then has no China rule.
        assertEquals("120", G.getLocalData(main, "ProxyStayMinute"));
        assertFalse(G.getLocalData(main, "V2RayJson").contains("geoip:cn"));
    }

    @Test
    public void setupScreenSetsModeAndOpensApps() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        openDrawerItem(main, R.id.nav_setup);
        click(main.findViewById(R.id.setup_item_proxyModel));
        pick(1);
        assertEquals("智能分流", text(main, R.id.setup_text_proxyModel));
        assertEquals(1, AppConfig.instance.getUserData().getUserSetup().getProxyModel());
        click(main.findViewById(R.id.setup_item_battery));
        // The battery item is expected to start the system request to ignore battery
        // optimizations, read from the next started activity.
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        click(main.findViewById(R.id.setup_item_proxyApps));
        Host.runFor(500);
        assertEquals(main.getString(R.string.text_menu_apps), main.getSupportActionBar().getTitle().toString());

        // signed out meanwhile, back on this screen, a picked mode changes nothing
        main.onSupportNavigateUp();
        Host.runFor(500);
        // Logging out here is what leaves getUserData null for the check after the later pick.
        click(main.findViewById(R.id.nav_button_logout_register));
        Host.runFor(500);
        main.onSupportNavigateUp();
        Host.runFor(500);
        click(main.findViewById(R.id.setup_item_proxyModel));
        pick(0);
        assertNull(AppConfig.instance.getUserData());
    }

    @Test
    public void appsScreenChoosesTheAppsTheVpnBypassesOrAllows() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        // a label given as styled text
        android.text.SpannableString game = new android.text.SpannableString("Game");
        game.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, 4, 0);
        install("org.sample.game", game);
        MainActivity main = Host.launch();
        signIn(main, "basic_user", "basic-pass-1");
        click(main.findViewById(R.id.home_apps_item));
        // The app list is polled for up to 15000 ms until it is shown.
        Host.runUntil(() -> main.findViewById(R.id.apps_list_app) != null && main.findViewById(R.id.apps_list_app).getVisibility() == View.VISIBLE, 15000);
        RecyclerView list = main.findViewById(R.id.apps_list_app);

        ((EditText) main.findViewById(R.id.apps_edit_appName)).setText("MA");
        Host.runFor(500);
        // Only Mail and Maps are expected for the uppercase filter MA, so the match ignores case.
        assertEquals(2, list.getAdapter().getItemCount());
        ((Switch) main.findViewById(R.id.apps_all_select)).setChecked(true);
        ((EditText) main.findViewById(R.id.apps_edit_appName)).setText("");
        Host.runFor(500);
        // Select-all ran while only Mail and Maps were shown; given the expected result it picked
        // just those two, so these taps add Game and drop Maps, leaving Mail and Game.
        tap(list, "org.sample.game");
        Host.runFor(200);
        tap(list, "com.example.maps");
        ((Switch) main.findViewById(R.id.apps_bypass)).setChecked(true);
        main.onSupportNavigateUp();
        Host.runFor(500);
        assertEquals(main.getString(R.string.text_proxy_apps_complete), text(main, R.id.home_apps_text));

        ConnectTest.connect(main);
        // In bypass mode the chosen apps are expected as the disallowed list, in this order, with
        // no allowed list set.
        assertEquals(List.of("com.example.mail", "org.sample.game"), ShadowVpnBuilder.disallowedApplications());
        assertNull(ShadowVpnBuilder.allowedApplications());

        click(main.findViewById(R.id.home_button_connect));
        ConnectTest.waitStopped(main);
        AppConfig.instance.getUserData().getUserSetup().setProxyByPass(0);
        ConnectTest.connect(main);
        // In allow mode the same picks plus the app's own package are expected as allowed, Maps
        // stays out, and no disallowed list is set.
        assertTrue(ShadowVpnBuilder.allowedApplications().containsAll(List.of("com.example.mail", "org.sample.game", main.getPackageName())));
        assertFalse(ShadowVpnBuilder.allowedApplications().contains("com.example.maps"));
        assertNull(ShadowVpnBuilder.disallowedApplications());
    }

    @Test
    public void lineMenuRefreshesTheLines() throws Exception {
        MainActivity main = Host.launch();
        // with no lines loaded, the screen says so
        AppConfig.instance.getSocksList().clear();
        click(main.findViewById(R.id.home_line_item));
        Host.runFor(1000);
        assertEquals("未加载线路", dialogTitle());
        com.valrevio.cloudpn.Screens.dialog().dismiss();
        // action_3 is the menu item that refreshes the lines; the test then waits up to 20000 ms
        // for the refreshed dialog title.
        shadowOf(main).clickMenuItem(R.id.action_3);
        String refreshed = main.getString(R.string.text_line_refreshed);
        Host.runUntil(() -> refreshed.equals(dialogTitle()), 20000);
        // After a refresh the selection is expected back at index 0 and the base lines stored
        // under baseNodes.
        assertEquals(0, AppConfig.instance.getSelectIndex());
        assertTrue(G.getLocalData(main, "baseNodes").contains("Base Frankfurt"));
    }
}
