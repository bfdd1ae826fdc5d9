/*
 * Robolectric tests of manual sign-in, plus the signIn helper other tests use to reach a signed-in
 * state. The helper waits for the API host and opens sign-in from the drawer header. It fills
 * name, password and the remember switch, submits, waits for the success dialog and confirms it.
 * The tests then check AppConfig's user data, the drawer header, saved config, the refresh alarm
 * and the node list.
 */
package com.valrevio.cloudpn.account;

import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class SignInTest extends AppTest {
    /** Opens sign-in from the drawer header, signs in by hand and confirms the success dialog. */
    public static void signIn(MainActivity main, String name, String password) {
        // Defaults remember to false, so the password is not kept in saved config.
        signIn(main, name, password, false);
    }

    public static void signIn(MainActivity main, String name, String password, boolean remember) {
        // Sign-in goes to the API host, so the helper waits up to 15000 ms for its address.
        Host.runUntil(() -> AppConfig.instance.getApi().getHostAddr() != null, 15000);
        main.findViewById(R.id.nav_button_login).performClick();
        Host.runFor(300);
        ((EditText) main.findViewById(R.id.login_edit_userName)).setText(name);
        ((EditText) main.findViewById(R.id.login_edit_userPwd)).setText(password);
        ((Switch) main.findViewById(R.id.login_switch_remember)).setChecked(remember);
        main.findViewById(R.id.login_button_login).performClick();
        String ok = main.getString(R.string.login_successful);
        Host.runUntil(() -> ok.equals(dialogTitle()), 15000);
        // Confirming and then letting 500 ms pass leaves the post-sign-in screen in place before
        // the caller goes on.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runFor(500);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInByHand() throws Exception {
        MainActivity main = Host.launch();
        signIn(main, "pro_user", "pro-pass-22");

        assertEquals("pro_user", AppConfig.instance.getUserData().getUserName());
        assertEquals("pro_user", text(main, R.id.nav_text_userName));
        // The drawer shows the package name for this account, and the header button turns into
        // sign-out.
        assertEquals(main.getString(R.string.text_package_pro), text(main, R.id.nav_text_service));
        assertEquals(main.getString(R.string.text_menu_logout), text(main, R.id.nav_button_logout_register));
        // the password is not saved unless the user asked to remember it
        assertEquals("pro_user", G.getConfigData(main).getUserName());
        assertEquals("", G.getConfigData(main).getUserPwd());
        // getNextScheduledAlarm consumes the alarm from the shadow queue while proving one was
        // set.
        assertNotNull("the refresh timer", org.robolectric.Shadows.shadowOf((android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // the pro line came with the account
        assertNotNull(AppConfig.instance.getSocksList().stream().filter(n -> n.getNodeName().equals("Pro London")).findFirst().orElse(null));
    }

    @Test
    public void emptyPasswordAndWrongPasswordAreRefused() throws Exception {
        MainActivity main = Host.launch();
        Host.runUntil(() -> AppConfig.instance.getApi().getHostAddr() != null, 15000);
        main.findViewById(R.id.nav_button_login).performClick();
        Host.runFor(300);
        ((EditText) main.findViewById(R.id.login_edit_userName)).setText("pro_user");
        main.findViewById(R.id.login_button_login).performClick();
        Host.runFor(300);
        // A name with no password is refused with a toast, and no dialog is awaited.
        assertEquals(main.getString(R.string.invalid_account_and_password), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.login_edit_userPwd)).setText("not-the-password");
        // Pauses 600 ms of real time, not host time, before pressing the same button again.
        Thread.sleep(600);
        main.findViewById(R.id.login_button_login).performClick();
        Host.runUntil(() -> "Wrong account or password".equals(dialogTitle()), 15000);
        // A wrong password leaves no user data behind.
        assertNull(AppConfig.instance.getUserData());

        // a request that can't be built is told in a toast, and no progress dialog stays behind
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The space in the host name keeps a valid URL from being formed.
        AppConfig.instance.getApi().setHost("http://bad host/");
        Thread.sleep(600);
        main.findViewById(R.id.login_button_login).performClick();
        Host.runFor(300);
        // After that failure, no dialog is showing.
        assertNull(dialog());
    }
}
