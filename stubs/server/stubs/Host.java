/*
 * stubs/: the host's part of a run, as Android would do it, under Robolectric: it starts the
 * stubs the app needs, launches the manifest's launcher activity and lets the main looper and
 * the app's own threads run until the app has started the next activity, which it then shows.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    /** Runs the main looper (and lets other threads work) until done, or fails after the timeout. */
    public static void runUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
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
        runFor(300);
        return (T) controller.get();
    }
}
