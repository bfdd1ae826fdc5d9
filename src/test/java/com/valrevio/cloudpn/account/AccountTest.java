/*
 * Robolectric tests of account flows in MainActivity: signing out, registering with a mailed code,
 * resetting a forgotten password, changing it, and the account view. Shared helpers type into a
 * field, fire a navigation drawer item, press a dialog's positive button, and fetch the newest
 * mail the test server holds for an address. That last helper lets a test finish a mail step with
 * whatever the app caused to be sent. The tests read and edit the server's accounts and outbox
 * directly to set up or check each flow. Other test classes reuse type and openDrawerItem.
 */
package com.valrevio.cloudpn.account;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.click;
import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.account.SignInTest.signIn;
import static com.valrevio.cloudpn.account.SignInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {
    /**
     * Requests focus first, as a user's tap would, then replaces the field's whole text.
     */
    public static void type(MainActivity main, int id, String text) {
        EditText field = main.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * Performs the menu item's action without opening the drawer, then lets 500 ms pass so the
     * chosen screen is shown.
     */
    public static void openDrawerItem(MainActivity main, int id) {
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        Host.runFor(500);
    }

    /**
     * Walks the outbox from newest to oldest, so the latest mail to the address wins. For example,
     * after a reset code and then a new-password mail, it returns the password. Throws
     * AssertionError when nothing matches.
     */
    static String lastMailBody(String to) {
        for (int i = server.outbox.size() - 1; i >= 0; i--) {
            if (server.outbox.get(i).getString("to").equals(to)) return server.outbox.get(i).getString("body");
        }
        throw new AssertionError("no mail to " + to);
    }

    /**
     * Call only once a dialog is known to be showing; after the press it lets 500 ms pass.
     */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(500);
    }

    @Test
    public void signsOutFromTheDrawerHeader() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "pro_user", "pro-pass-22");
        // While connected, the sign-out button must ask for a disconnect first and leave the user
        // signed in.
        com.valrevio.cloudpn.vpn.ConnectTest.connect(main);
        click(main.findViewById(R.id.nav_button_logout_register));
        Host.runFor(500);
        assertEquals(main.getString(R.string.please_disconnect_first), dialogTitle());
        assertEquals("pro_user", AppConfig.instance.getUserData().getUserName());

        // The connect button toggles, so a second click stops the connection; waitStopped returns
        // once it is down.
        click(main.findViewById(R.id.home_button_connect));
        com.valrevio.cloudpn.vpn.ConnectTest.waitStopped(main);
        click(main.findViewById(R.id.nav_button_logout_register));
        Host.runFor(500);
        // Once disconnected, the same button signs out. User data is cleared, the drawer shows
        // anonymous, auto sign-in is off, and no node with service type 1 or more remains.
        assertNull(AppConfig.instance.getUserData());
        assertEquals(main.getString(R.string.text_account_anonymous), text(main, R.id.nav_text_userName));
        assertFalse(G.getConfigData(main).isAutoLogin());
        assertTrue(AppConfig.instance.getSocksList().stream().noneMatch(n -> n.getServiceType() >= 1));
    }

    @Test
    public void registersWithTheMailedCodeAndSignsIn() throws Exception {
        MainActivity main = Host.launch();
        Host.runUntil(() -> AppConfig.instance.getApi().getHostAddr() != null, 15000);
        click(main.findViewById(R.id.nav_button_logout_register));
        Host.runFor(500);
        type(main, R.id.register_edit_userName, "fresh_user_7");
        type(main, R.id.register_edit_userPwd, "fresh-pass-7");
        Host.runUntil(() -> main.findViewById(R.id.register_button_register).isEnabled(), 15000);
        // The repeat password deliberately differs, so the code request is refused locally with a
        // toast.
        type(main, R.id.register_edit_userPwd2, "fresh-pass-8");
        type(main, R.id.register_edit_userEmail, "fresh7@mail.records.example");
        click(main.findViewById(R.id.register_text_getCode));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        type(main, R.id.register_edit_userPwd2, "fresh-pass-7");
        click(main.findViewById(R.id.register_text_getCode));
        // The code is not shown in the app; the confirmation names the address, and the code
        // itself is read from the server's outbox.
        Host.runUntil(() -> dialog() != null && "A code was sent to fresh7@mail.records.example".equals(dialog().getContentText()), 15000);
        confirm();
        // The whole mail body is the code, so it is typed as is.
        type(main, R.id.register_edit_code, lastMailBody("fresh7@mail.records.example"));
        click(main.findViewById(R.id.register_button_register));
        Host.runUntil(() -> "Registered, welcome fresh_user_7".equals(dialogTitle()), 15000);
        confirm();

        // After registering, the app lands on sign-in with the new name filled in; signing in
        // shows service type -1 for a fresh account.
        assertEquals(main.getString(R.string.text_menu_sign_in), main.getSupportActionBar().getTitle().toString());
        assertEquals("fresh_user_7", ((EditText) main.findViewById(R.id.login_edit_userName)).getText().toString());
        click(main.findViewById(R.id.login_button_login));
        Host.runUntil(() -> main.getString(R.string.login_successful).equals(dialogTitle()), 15000);
        assertEquals(-1, AppConfig.instance.getUserData().getServiceType());
    }

    @Test
    public void resetsAForgottenPasswordByMail() throws Exception {
        MainActivity main = Host.launch();
        Host.runUntil(() -> AppConfig.instance.getApi().getHostAddr() != null, 15000);
        click(main.findViewById(R.id.nav_button_login));
        Host.runFor(300);
        click(main.findViewById(R.id.login_text_forget));
        Host.runFor(300);
        type(main, R.id.forget_edit_userEmail, "reset@mail.records.example");
        click(main.findViewById(R.id.forget_text_getCode));
        Host.runUntil(() -> main.findViewById(R.id.forget_text_wait).getVisibility() == View.VISIBLE, 15000);
        type(main, R.id.forget_edit_code, lastMailBody("reset@mail.records.example"));
        click(main.findViewById(R.id.forget_button_reset));
        Host.runUntil(() -> "A new password was mailed to reset@mail.records.example".equals(dialogTitle()), 15000);
        confirm();
        String mailed = lastMailBody("reset@mail.records.example");

        // The server stores the mailed password as the same lowercase MD5 that G.Str2MD5L makes,
        // so the client and server hashes must agree.
        assertEquals(G.Str2MD5L(mailed), server.accounts.get("reset_user").getString("userPwd"));
        type(main, R.id.login_edit_userName, "reset_user");
        type(main, R.id.login_edit_userPwd, "reset-pass-4");
        click(main.findViewById(R.id.login_button_login));
        // After the reset, the account's old password is refused.
        Host.runUntil(() -> "Wrong account or password".equals(dialogTitle()), 15000);
        confirm();
        type(main, R.id.login_edit_userPwd, mailed);
        click(main.findViewById(R.id.login_button_login));
        Host.runUntil(() -> main.getString(R.string.login_successful).equals(dialogTitle()), 15000);
    }

    @Test
    public void changesThePasswordAndKeepsTheSession() throws Exception {
        MainActivity main = Host.launch();
        // remember is true so the new password is saved in config, which the check below relies
        // on.
        signIn(main, "change_user", "change-pass-5", true);
        openDrawerItem(main, R.id.nav_setPassword);
        type(main, R.id.setPassword_edit_userPwd, "brand-new-5");
        type(main, R.id.setPassword_edit_userPwd2, "brand-new-6");
        click(main.findViewById(R.id.setPassword_button_change));
        // A mismatched repeat is caught locally before any change is made.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(main, R.id.setPassword_edit_userPwd2, "brand-new-5");
        click(main.findViewById(R.id.setPassword_button_change));
        Host.runUntil(() -> "Password changed".equals(dialogTitle()), 15000);
        confirm();

        // Both sides move together: the server holds the new hash, and the saved config holds the
        // new plain password.
        assertEquals(G.Str2MD5L("brand-new-5"), server.accounts.get("change_user").getString("userPwd"));
        assertEquals("brand-new-5", G.getConfigData(main).getUserPwd());
        // the next refresh still signs in and brings the account's news
        server.accounts.get("change_user").put("userPoints", 77);
        // Points set on the server only reach the app if this refresh signs in with the new
        // password.
        com.valrevio.cloudpn.util.MessageUtil.sendMsg2UI(main, 103, "Refresh");
        Host.runUntil(() -> AppConfig.instance.getUserData().getUserPoints() == 77, 15000);
        // The refresh leaves another alarm scheduled.
        assertTrue(org.robolectric.Shadows.shadowOf((android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null);
    }

    @Test
    public void accountViewShowsTheAccountAndRefreshes() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "biz_user", "biz-pass-333");
        openDrawerItem(main, R.id.nav_user);
        assertEquals("biz_user - " + main.getString(R.string.text_account_agent), text(main, R.id.user_text_userName));
        // Balance is shown with two decimals, and data as a unit-suffixed amount.
        assertEquals("200.00", text(main, R.id.user_text_userBalance));
        assertEquals("1TB", text(main, R.id.user_text_serviceData));

        // With 250000000000 bytes used, 1TB minus 250GB is shown as 750GB, which fits decimal
        // units of 1000GB per TB.
        server.accounts.get("biz_user").put("useData", 250000000000L);
        // Options item action_3 reloads the account view from the server.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.action_3);
        Host.runUntil(() -> "750GB".equals(text(main, R.id.user_text_serviceData)), 15000);
    }
}
