/*
 * stubs/: the host's part of a run, as Android would do it, under Robolectric: it starts the
 * stubs the app needs, launches the manifest's launcher activity and lets the main looper and
 * the app's own threads run until the app has started the next activity, which it then shows.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** The app's services that the host has created and not yet destroyed, by class name. */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The activity the host shows; when it asks for VPN consent, the user grants it. */
    public static Activity shown;

    /** Runs the main looper (and lets other threads work) until done, or fails after the timeout. */
    public static void runUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            grantVpnConsent();
            runServices();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The system's VPN consent screen (VpnService.prepare's intent), answered with OK. */
    private static void grantVpnConsent() {
        if (shown == null) return;
        ShadowActivity.IntentForResult asked = shadowOf(shown).peekNextStartedActivityForResult();
        if (asked != null && asked.intent.getComponent() == null && asked.intent.getAction() == null) {
            shadowOf(shown).getNextStartedActivityForResult();
            ShadowVpnService.setPrepareResult(null);
            // The consent is always granted with RESULT_OK, whereas on a device the user can
            // cancel the system dialog and the activity then receives RESULT_CANCELED.
            shadowOf(shown).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
    }

    /** Starts what the app asked to start and destroys what stopped itself, as Android would. */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
                // Every start is delivered with startId 1. Android gives each start of a running
                // service a new, increasing startId, so a stopSelf(startId) check against the
                // latest id behaves differently here.
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
    }

    /** Lets the looper and the app's threads run for a while. */
    public static void runFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Starts the launcher activity and returns the activity it goes on to, shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() throws Exception {
        Stubs.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Robolectric.buildActivity(first, launcher).setup();
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000);
        Class<? extends Activity> second = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(second, next[0]).setup();
        shown = controller.get();
        runFor(300);
        return (T) shown;
    }
}
