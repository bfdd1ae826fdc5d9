/*
 * Drives the app's donation screens under Robolectric against the stub server held in `server`,
 * checking the form's field checks, each payment gateway's path and the list of paid donations.
 * openDonate launches, signs in, switches to the fourth home tab and opens the donate page,
 * returning only once the form is filled in. donate then chooses a gateway by index, types an
 * amount and submits. started polls the application's queue of started activities and checks the
 * next one's class, and the tests hand its Intent to Robolectric.buildActivity so the checkout,
 * browser or QR screen can be driven directly. Orders are read from, and marked paid on, the
 * inherited stub server.
 */
package com.valrevio.cloudpn.pay;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.stripe.android.Stripe;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.BrowserActivity;
import com.valrevio.cloudpn.ui.CheckoutActivity;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.QrcodeActivity;
import com.valrevio.cloudpn.util.G;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.Screens.text;
import static com.valrevio.cloudpn.account.AccountTest.type;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static com.valrevio.cloudpn.vpn.SettingsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonateTest extends AppTest {
    /**
     * Waits up to 15000 ms for the first preset amount button to exist and show text, which is the
     * sign the form has been filled; callers can then read the presets and type at once.
     */
    static MainActivity openDonate(String user, String password) throws Exception {
        MainActivity main = Host.launch();
        signIn(main, user, password);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.home_tab)).getTabAt(3).select();
        Host.runFor(500);
        click(main.findViewById(R.id.home_donateJoin_item));
        Host.runUntil(() -> main.findViewById(R.id.donate_button_amount_0) != null
                && ((TextView) main.findViewById(R.id.donate_button_amount_0)).getText().length() > 0, 15000);
        return main;
    }

    /** Chooses the gateway at index, a whole amount, and submits. */
    static void donate(MainActivity main, int gateway, String amount) {
        // Opens the method chooser, and pick selects by position in the list it shows, so the
        // indexes 1 to 4 used by the tests follow that list's order.
        click(main.findViewById(R.id.donate_method));
        pick(gateway);
        type(main, R.id.donate_edit_amount, amount);
        click(main.findViewById(R.id.donate_button_submit));
    }

    static Intent started(Class<?> activity) {
        // A one-element array lets the lambda store the Intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns from the queue, so each call uses
        // up one start; the 15 s poll covers starts that come only after a server reply.
        Host.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 15000);
        // Fails when the next start is another screen, so calls must follow the order in which the
        // app opens screens.
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void donateFormChecksEachField() throws Exception {
        MainActivity main = openDonate("basic_user", "basic-pass-1");
        // The second preset button reads "10 USD"; the third, tapped at the end, fills in 20.
        assertEquals("10 USD", ((Button) main.findViewById(R.id.donate_button_amount_1)).getText().toString());
        // Each row is amount, message and expected toast. An empty amount gives the null-amount
        // text. "1" is below the minimum, so the toast is the min error followed by "2USD". "501"
        // gives the max error with "500USD". "5.5" fails the format because only whole amounts
        // pass. 101 x's exceed the message length, and the apostrophe fails the message format.
        String[][] cases = {
                {"", "", main.getString(R.string.text_donate_amount_null)},
                {"1", "", main.getString(R.string.text_donate_amount_min_err) + "2USD"},
                {"501", "", main.getString(R.string.text_donate_amount_max_err) + "500USD"},
                {"5.5", "", main.getString(R.string.text_donate_amount_format_err)},
                {"5", "x".repeat(101), main.getString(R.string.text_donate_message_length_err)},
                {"5", "it's", main.getString(R.string.text_donate_message_format_err)},
        };
        for (String[] c : cases) {
            type(main, R.id.donate_edit_amount, c[0]);
            type(main, R.id.donate_edit_message, c[1]);
            click(main.findViewById(R.id.donate_button_submit));
            // The amount is the assertion message, so a failure names its row.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        // Tapping a preset copies its bare number into the amount field.
        click(main.findViewById(R.id.donate_button_amount_2));
        assertEquals("20", ((EditText) main.findViewById(R.id.donate_edit_amount)).getText().toString());
    }

    @Test
    public void stripeAlipayAndCardStayUnpaidUntilPaid() throws Exception {
        MainActivity main = openDonate("basic_user", "basic-pass-1");
        // Gateway 2 with 10 ends without a payment, which the app reports with the
        // cancelled-payment dialog title.
        donate(main, 2, "10");
        Host.runUntil(() -> main.getString(R.string.text_payment_failed_cancelled).equals(dialogTitle()), 15000);

        donate(main, 3, "12");
        // Gateway 3 starts CheckoutActivity, which is built from the captured Intent so its fields
        // can be typed into.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, started(CheckoutActivity.class)).setup().get();
        ((EditText) checkout.findViewById(R.id.checkout_edit_number)).setText("4242424242424241");
        ((EditText) checkout.findViewById(R.id.checkout_edit_month)).setText("12");
        ((EditText) checkout.findViewById(R.id.checkout_edit_year)).setText("2030");
        ((EditText) checkout.findViewById(R.id.checkout_edit_cvc)).setText("123");
        // The number ending in 1 is refused as invalid before any payment is tried.
        checkout.findViewById(R.id.checkout_button_pay).performClick();
        assertTrue(((TextView) checkout.findViewById(R.id.checkout_text_result)).getText().toString().endsWith("Your card number is invalid"));
        ((EditText) checkout.findViewById(R.id.checkout_edit_number)).setText("4242424242424242");
        // The number ending in 2 passes the card check, yet with the paid switch off the result is
        // still the cancelled text.
        checkout.findViewById(R.id.checkout_button_pay).performClick();
        assertEquals(main.getString(R.string.text_payment_failed_cancelled), ((TextView) checkout.findViewById(R.id.checkout_text_result)).getText().toString());

        // setTestPaid is static on Stripe, so the finally turns it off again; otherwise later
        // payments in other tests would succeed.
        Stripe.setTestPaid(true);
        try {
            checkout.findViewById(R.id.checkout_button_pay).performClick();
        } finally {
            Stripe.setTestPaid(false);
        }
        // A paid checkout finishes itself, and the main screen then shows the payment-successful
        // title.
        assertTrue(checkout.isFinishing());
        Host.runUntil(() -> main.getString(R.string.text_payment_successful).equals(dialogTitle()), 15000);
    }

    @Test
    public void paypalOpensItsPageAndAlipayShowsAQrCode() throws Exception {
        MainActivity main = openDonate("basic_user", "basic-pass-1");
        // Gateway 1 starts BrowserActivity, and the web view must load exactly the address the app
        // stored under "paymentAddress".
        donate(main, 1, "15");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, started(BrowserActivity.class)).setup().get();
        String address = G.getLocalData(main, "paymentAddress");
        // The letter after the pay path is D here, while PlansTest expects P for a plan purchase.
        assertTrue(address.startsWith("http://api.records.example/pay/D"));
        assertEquals(address, shadowOf((WebView) browser.findViewById(R.id.browser_payment)).getLastLoadedUrl());

        // Pauses the test thread in real time before the second order.
        Thread.sleep(600);
        // Gateway 4 starts QrcodeActivity, which shows the new stored address, the one that
        // replaced the browser's, and draws a bitmap for it.
        donate(main, 4, "16");
        QrcodeActivity qrcode = Robolectric.buildActivity(QrcodeActivity.class, started(QrcodeActivity.class)).setup().get();
        assertEquals(G.getLocalData(main, "paymentAddress"), ((TextView) qrcode.findViewById(R.id.qrcode_text_address)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) qrcode.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap());
    }

    @Test
    public void donationListShowsPaidDonationsSortedByAmount() throws Exception {
        MainActivity main = openDonate("pro_user", "pro-pass-22");
        // Two gateway-1 orders of 30 and 7 create unpaid server orders; each started call uses up
        // its browser start so the queue stays in step.
        donate(main, 1, "30");
        started(BrowserActivity.class);
        Thread.sleep(600);
        donate(main, 1, "7");
        started(BrowserActivity.class);
        String first = null, second = null;
        // Picks out both order numbers by amount and user; if several orders matched, the last one
        // iterated would win.
        for (JSONObject order : server.orders.values()) {
            if (order.getIntValue("sAmount") == 30 && "pro_user".equals(order.getString("userName"))) first = order.getString("orderNo");
            if (order.getIntValue("sAmount") == 7 && "pro_user".equals(order.getString("userName"))) second = order.getString("orderNo");
        }
        main.onSupportNavigateUp();
        Host.runFor(500);
        click(main.findViewById(R.id.home_donateList_item));
        Host.runFor(1500);
        ListView list = main.findViewById(R.id.donation_list);
        // Unpaid orders are not listed: no row shows 30.00 yet.
        assertNull(text(list, "30.00"));

        // Marks 7 paid before 30. The list's first row is then the 7, and after the action_3 menu
        // item it is the 30, the larger amount.
        server.markPaid(second);
        server.markPaid(first);
        main.onSupportNavigateUp();
        Host.runFor(500);
        click(main.findViewById(R.id.home_donateList_item));
        // Reopens the list and waits until a 30.00 row appears, meaning the paid orders have
        // loaded.
        Host.runUntil(() -> main.findViewById(R.id.donation_list) != null && text(main.findViewById(R.id.donation_list), "30.00") != null, 15000);
        ListView newestFirst = main.findViewById(R.id.donation_list);
        assertEquals(7, ((JSONObject) newestFirst.getAdapter().getItem(0)).getIntValue("sAmount"));
        Thread.sleep(550);
        shadowOf(main).clickMenuItem(R.id.action_3);
        Host.runFor(300);
        ListView sorted = main.findViewById(R.id.donation_list);
        assertEquals(30, ((JSONObject) sorted.getAdapter().getItem(0)).getIntValue("sAmount"));
    }

    @Test
    public void aboutDonatingAndThePointsDonateRowOpen() throws Exception {
        MainActivity main = Host.launch();
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.home_tab)).getTabAt(3).select();
        Host.runFor(500);
        // The about row opens while signed out and shows its text in the nav host fragment.
        click(main.findViewById(R.id.home_donateAbout_item));
        Host.runFor(500);
        assertNotNull(text(main.findViewById(R.id.nav_host_fragment), "Donations keep the free lines running"));

        main.onSupportNavigateUp();
        Host.runFor(500);
        signIn(main, "basic_user", "basic-pass-1");
        click(main.findViewById(R.id.home_points_item));
        Host.runFor(500);
        // After signing in, the points screen's donate row leads to the donate page, as the action
        // bar title shows.
        click(main.findViewById(R.id.layout_points_donate));
        Host.runFor(800);
        assertEquals(main.getString(R.string.text_donate), main.getSupportActionBar().getTitle().toString());
        assertFalse(main.isFinishing());
    }
}
