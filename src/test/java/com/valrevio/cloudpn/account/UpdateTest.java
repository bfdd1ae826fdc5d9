/*
 * Robolectric tests of what the app shows from the server's version info and notices: notices in
 * sequence at start, the update check, a forced upgrade and the rate entry. withVersions and the
 * notices test edit the shared server data and restore it in finally blocks, so later tests see
 * the original values even when an assertion fails.
 */
package com.valrevio.cloudpn.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.AppTest;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.G;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

import static com.valrevio.cloudpn.Screens.dialog;
import static com.valrevio.cloudpn.Screens.dialogTitle;
import static com.valrevio.cloudpn.Screens.press;
import static com.valrevio.cloudpn.account.AccountTest.openDrawerItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
    /** Runs the test with the server's version info changed, then puts it back. */
    static void withVersions(double min, double latest, Runnable test) {
        // versions is the live object inside server.data, so the puts change what the server
        // returns.
        JSONObject versions = server.data.getJSONObject("versionInfo");
        // A copy is taken before the edits; the restore puts this copy back as a fresh versionInfo
        // instead of undoing each put.
        JSONObject saved = (JSONObject) versions.clone();
        versions.put("minVersion", min);
        versions.put("latestVersion", latest);
        try {
            test.run();
        } finally {
            server.data.put("versionInfo", saved);
        }
    }

    @Test
    public void noticesShowOneByOneThenTheWelcome() throws Exception {
        JSONArray notices = server.data.getJSONArray("notices");
        JSONObject second = new JSONObject();
        second.put("mid", 2);
        second.put("msgTitle", "New lines");
        second.put("msgContent", "Seoul is open.");
        second.put("createTime", "2026-12-02 09:00:00");
        notices.add(second);
        try {
            MainActivity main = Host.launch();
            // Launch shows the notices one after another: the first is closed with its negative
            // button, the next with its positive, and then the welcome dialog follows.
            press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
            Host.runFor(500);
            press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            Host.runFor(500);
            assertEquals("Welcome to CloudPN", dialogTitle());
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.runFor(500);
            // Once the welcome is confirmed, an app with no one signed in shows the register
            // screen.
            assertEquals(main.getString(R.string.text_menu_register), main.getSupportActionBar().getTitle().toString());
        } finally {
            // Removes the added notice so the shared list is back to how other tests expect it.
            notices.remove(second);
        }
    }

    @Test
    public void updateCheckSaysLatestOrOffersTheNewVersion() throws Exception {
        MainActivity main = Host.launch();
        openDrawerItem(main, R.id.nav_update);
        // With the server's unchanged version info, the check reports that this is the latest
        // version.
        Host.runUntil(() -> main.getString(R.string.latest_version).equals(dialogTitle()), 15000);

        // A latest version of 1.5 turns the check into a download offer whose positive button
        // leads to the store.
        withVersions(1.0, 1.5, () -> {
            openDrawerItem(main, R.id.nav_update);
            Host.runUntil(() -> main.getString(R.string.download_upgrade).equals(dialogTitle()), 15000);
            assertEquals(main.getString(R.string.download_urlstore), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        });
    }

    @Test
    public void versionBelowTheMinimumMustUpgrade() throws Exception {
        // A minimum of 2.0 forces the upgrade dialog at launch, titled with the minimum appended
        // to the prompt.
        withVersions(2.0, 2.0, () -> {
            try {
                MainActivity main = Host.launch();
                assertEquals(main.getString(R.string.please_upgrade) + "2.0", dialogTitle());
                dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                Host.runFor(300);
                assertEquals(main.getString(R.string.download_upgrade_start), dialogTitle());
            } catch (Exception e) {
                // Host.launch throws checked exceptions, which a Runnable cannot, so they are
                // rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void rateItemOpensTheStoreWhenInstalled() throws Exception {
        MainActivity main = Host.launch();
        openDrawerItem(main, R.id.nav_comment);
        // Without the store package, the rate item only explains, in a dialog, that the store is
        // missing.
        assertEquals(main.getString(R.string.not_install_store), dialog().getContentText());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a package of that name in the shadow package manager is what lets the rate
        // item start the store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        openDrawerItem(main, R.id.nav_comment);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.valrevio.cloudpn", opened.getDataString());
        assertEquals("com.android.vending", opened.getPackage());
        // Opening the store records that the app was rated, as G.isComment reports.
        assertTrue(G.isComment(main));
    }
}
