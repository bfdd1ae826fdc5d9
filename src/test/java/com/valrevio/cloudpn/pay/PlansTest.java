/*
 * Buys a service plan through the plans screen against the stub server: first from the account
 * balance, then failing for lack of balance, then through an outside payment that opens a VIEW
 * Intent. buy waits up to 15 s for the plan's name to show, climbs from that text to its list row
 * and taps the row's own buy button, so the name must match only one visible row. Both the server
 * account and the app's AppConfig user data are checked after the purchase.
 */
package com.valrevio.cloudpn.pay;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.Screens.text;
import static com.valrevio.cloudpn.account.AccountTest.openDrawerItem;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static com.valrevio.cloudpn.vpn.SettingsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlansTest extends AppTest {
    /** Taps the Buy button on the row of the plan with this name. */
    static void buy(MainActivity main, String plan) {
        Host.runUntil(() -> text(main.findViewById(R.id.service_vp), plan) != null, 15000);
        View row = text(main.findViewById(R.id.service_vp), plan);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        click(row.findViewById(R.id.buy_button));
    }

    @Test
    public void buysAPlanFromTheBalanceOrOutsideTheApp() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "biz_user", "biz-pass-333");
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_service).isVisible());
        openDrawerItem(main, R.id.nav_service);
        Host.runUntil(() -> main.findViewById(R.id.service_layout_content) != null
                && main.findViewById(R.id.service_layout_content).getVisibility() == View.VISIBLE, 15000);
        // The balance is the pay method chosen by default.
        assertEquals("Account balance", ((android.widget.TextView) main.findViewById(R.id.buy_text_payMethod)).getText().toString());

        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.service_tab)).getTabAt(2).select();
        Host.runFor(500);
        buy(main, "Business yearly");
        Host.runUntil(() -> "订购成功".equals(dialogTitle()), 15000);
        // The yearly purchase leaves 80.0 in the server account, and the local user data now names
        // the plan.
        assertEquals(80.0, server.accounts.get("biz_user").getDoubleValue("userBalance"), 0);
        assertEquals("Business yearly", AppConfig.instance.getUserData().getServiceName());

        openDrawerItem(main, R.id.nav_service);
        Host.runFor(1500);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.service_tab)).getTabAt(2).select();
        Host.runFor(500);
        buy(main, "Business yearly");
        // The same purchase again is more than the balance now holds, so it fails and the dialog
        // content says why.
        Host.runUntil(() -> "订购失败".equals(dialogTitle()), 15000);
        assertEquals("Your balance does not cover the price", dialog().getContentText());
        dialog().dismiss();

        // Method index 1 replaces the balance, so the purchase asks whether payment is done and
        // opens a VIEW Intent whose pay address carries P.
        click(main.findViewById(R.id.buy_paySelect));
        pick(1);
        buy(main, "Business yearly");
        Host.runUntil(() -> "支付是否完成？".equals(dialogTitle()), 15000);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("http://api.records.example/pay/P"));
    }
}
