/*
 * Start-up tests against the stub server. A launch must resolve the API address, load the lines in
 * a fixed order and show the home screen. A saved host record of three colon-separated parts must
 * either set the address and domains, or be refused and erased. A server refusal must end in an
 * error dialog, with or without a message.
 */
package com.valrevio.cloudpn;

import android.app.Dialog;
import android.widget.TextView;

import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class StartTest extends AppTest {
    @Test
    public void launchOpensHomeWithTheServersLines() throws Exception {
        MainActivity main = Host.launch();

        // The API must record the loopback address and, as its host, the stub URL with a trailing
        // slash.
        assertEquals(InetAddress.getByName("127.0.0.1"), AppConfig.instance.getApi().getHostAddr());
        assertEquals("http://api.records.example/", AppConfig.instance.getApi().getHost());
        List<String> names = new ArrayList<>();
        for (NodeBean node : AppConfig.instance.getSocksList()) names.add(node.getNodeName());
        // the displayed free and base lines, grouped by service type, named in order
        assertEquals(List.of("Free Seoul", "Free Tokyo", "Base Frankfurt"), names);
        // The expected text has two spaces between the name and the version.
        assertEquals("CloudPN  V1.0", ((TextView) main.findViewById(R.id.main_softVersion)).getText().toString());
        // Nothing is connected yet, so the connect button shows the disconnected label and the
        // line text shows the automatic choice.
        assertEquals(main.getString(R.string.btn_disconnected), ((TextView) main.findViewById(R.id.home_button_connect)).getText().toString());
        assertEquals(main.getString(R.string.text_line_auto), ((TextView) main.findViewById(R.id.home_line_text)).getText().toString());
        // notices is static on MainActivity and filled during launch; AppTest clears it after each
        // test.
        assertEquals("Welcome", MainActivity.notices.get(0).getMsgTitle());
    }

    /** Lets the start's own lookup finish, then gives the app an API with no address yet. */
    private void freshApi() {
        // Polls for up to 15000 ms. The new API object then starts without an address, which the
        // tests below rely on.
        Host.runUntil(() -> AppConfig.instance.getApi().getHostAddr() != null, 15000);
        AppConfig.instance.setApi(new com.valrevio.cloudpn.bean.API());
    }

    @Test
    public void hostRecordSetsAddressAndDomains() throws Exception {
        freshApi();
        // The parts are the address, the domain used for the http host with a trailing slash, and
        // the domain kept as the host domain.
        AppConfig.instance.setHostAddr("10.1.2.3:direct.records.example:tunnel.records.example");
        assertEquals(InetAddress.getByName("10.1.2.3"), AppConfig.instance.getApi().getHostAddr());
        assertEquals("http://direct.records.example/", AppConfig.instance.getApi().getHost());
        assertEquals("tunnel.records.example", AppConfig.instance.getApi().getHostDomain());
    }

    @Test
    public void malformedHostRecordIsRefusedAndForgotten() {
        freshApi();
        // One record has only two parts and the other an address of three octets; both must throw.
        for (String record : new String[]{"10.1.2.3:only-one.example", "10.1.2:a.example:b.example"}) {
            // The record is saved first so the test can see setHostAddr erase it when it refuses
            // the record.
            com.valrevio.cloudpn.util.G.setLocalData(AppConfig.instance.getAppContext(), AppConfig.SERVER_ADDR_INFO, record);
            try {
                AppConfig.instance.setHostAddr(record);
                fail("accepted " + record);
            } catch (Exception expected) {
                assertEquals("", com.valrevio.cloudpn.util.G.getLocalData(AppConfig.instance.getAppContext(), AppConfig.SERVER_ADDR_INFO));
            }
        }
        // Refused records leave the fresh API with no address.
        assertNull(AppConfig.instance.getApi().getHostAddr());
    }

    @Test
    public void refusedDeviceInfoShowsTheServersMessage() throws Exception {
        assertEquals("Closed for maintenance", refusal("Closed for maintenance"));
        // a refusal that gives no message still ends in the error dialog
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_failed) + " 1", refusal(null));
    }

    /** Starts the app while the server refuses it with this message; the error dialog's title. */
    private String refusal(String message) {
        // A null message is stored as well, for the refusal without text.
        server.data.put("closedMessage", message);
        try {
            // The dialog from before the launch is remembered, so a leftover dialog is not
            // mistaken for the new one.
            Dialog before = ShadowDialog.getLatestDialog();
            Robolectric.buildActivity(LaunchActivity.class).setup();
            // Polls for up to 30000 ms until a different SweetAlert dialog is showing.
            Host.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 30000);
            SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
            return dialog.getTitleText();
        } finally {
            // Removed in finally, so a failed assertion does not leave the refusal for the next
            // call or test.
            server.data.remove("closedMessage");
        }
    }
}
