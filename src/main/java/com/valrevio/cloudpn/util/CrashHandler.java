/*
 * init must run once at start-up: it fixes the log path under the app's files directory and wraps
 * the handler that was installed before. Each crash report is appended to the same file, then
 * passed on.
 */
package com.valrevio.cloudpn.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Writes every uncaught exception to ABSOLUTE_PATH, which LogcatFragment shows as the crash log,
 * then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static String ABSOLUTE_PATH;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void init(Context context) {
        ABSOLUTE_PATH = new File(context.getFilesDir(), "crash.log").getAbsolutePath();
        // The instanceof check stops a second init from wrapping a CrashHandler in another one,
        // which would write every crash twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The time and thread name head the stack trace. The extra newline separates reports,
        // because the file is opened in append mode and collects every crash.
        String report = G.getTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + thread.getName() + "\n" + G.printException(e) + "\n";
        // A failed write is swallowed so that the crash still reaches the earlier handler.
        try (FileOutputStream out = new FileOutputStream(ABSOLUTE_PATH, true)) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
