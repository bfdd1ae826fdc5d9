/*
 * stubs/: the start command's runner (README): runs the app from its launcher with the stubs
 * and prints what the screen shows. Run it with: mvn -q test -Dtest=AppStart
 */
package stubs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

public class AppStart {
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            AppCompatActivity activity = Host.launch();
            Host.runFor(1500);
            StringBuilder screen = new StringBuilder("\n==== " + activity.getClass().getSimpleName() + " ====\n");
            Toolbar toolbar = activity.findViewById(com.valrevio.cloudpn.R.id.toolbar);
            screen.append("Title: ").append(toolbar.getTitle()).append('\n');
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                if (toolbar.getMenu().getItem(i).isVisible()) screen.append("Menu: ").append(toolbar.getMenu().getItem(i).getTitle()).append('\n');
            }
            NavigationView nav = activity.findViewById(com.valrevio.cloudpn.R.id.nav_view);
            screen.append("Drawer header:");
            texts(nav.getHeaderView(0), screen);
            screen.append("\nDrawer menu:");
            for (int i = 0; i < nav.getMenu().size(); i++) {
                if (nav.getMenu().getItem(i).isVisible()) screen.append(" [").append(nav.getMenu().getItem(i).getTitle()).append(']');
            }
            screen.append("\nScreen:");
            texts(activity.findViewById(com.valrevio.cloudpn.R.id.nav_host_fragment), screen);
            TabLayout tabs = activity.findViewById(com.valrevio.cloudpn.R.id.home_tab);
            screen.append("\nTabs:");
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) screen.append(" [").append(tabs.getTabAt(i).getText()).append(']');
            screen.append("\nFooter: ").append(((TextView) activity.findViewById(com.valrevio.cloudpn.R.id.main_softVersion)).getText());
            screen.append("\nLines:");
            for (com.valrevio.cloudpn.bean.table.NodeBean node : com.valrevio.cloudpn.util.AppConfig.instance.getSocksList()) {
                screen.append(" [").append(node.getNodeName()).append(" ").append(node.getDelay()).append(" ms]");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append("\nDialog:");
                texts(dialog.getWindow().getDecorView(), screen);
            }
            System.out.println(screen.append('\n'));
        }
    }

    static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? " (" : " \"").append(((TextView) view).getText()).append(view instanceof Button ? ")" : "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
