/*
 * Static helpers with no state of their own beyond a private preferences file, an app log file and
 * the last-click time. Local data, the login config, usage time and the rating flags are all
 * strings under fixed keys in that file. The log methods share the class lock.
 */
package com.valrevio.cloudpn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.bean.ConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers: the app's local data, the saved login config, the app log, usage time, the
 * rating flags and small formatting helpers.
 */
public class G {
    /**
     * All local data is stored as strings in this one private preferences file, always opened
     * through the application context.
     */
    private static final String PREFS = "localData";
    private static final String LOG_FILE = "logcat.log";
    private static final long FAST_CLICK_MS = 500;
    /**
     * Shared by every caller, so a tap on any guarded control within 500 ms of the last guarded
     * tap counts as fast.
     */
    private static long lastClick;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }

    /** Returns "" when the key was never written. */
    public static String getLocalData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setLocalData(Context context, String key, String value) {
        // commit blocks until the value is written, so it survives a crash right after this
        // returns.
        prefs(context).edit().putString(key, value).commit();
    }

    /** Never null: a new ConfigBean when none is saved. */
    public static ConfigBean getConfigData(Context context) {
        String json = getLocalData(context, "configData");
        // JSON that parses to null also gives a new bean, as an empty value does.
        ConfigBean config = isEmptyOrNull(json) ? null : JSON.parseObject(json, ConfigBean.class);
        return config == null ? new ConfigBean() : config;
    }

    /** The password is saved only when the user chose to remember it. */
    public static void setConfigData(Context context, ConfigBean config) {
        // Converting to a JSONObject first lets the password field be dropped before the text is
        // saved.
        JSONObject json = (JSONObject) JSON.toJSON(config);
        if (!config.isRemember()) json.remove("userPwd");
        setLocalData(context, "configData", json.toJSONString());
    }

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Every call updates lastClick, even a rejected one. Taps at 0, 300 and 600 ms give false,
        // true, true, because each is measured against the one before it.
        boolean fast = now - lastClick < FAST_CLICK_MS;
        lastClick = now;
        return fast;
    }

    public static String Str2MD5L(String s) {
        try {
            // Produces the lowercase hex of the MD5 of the UTF-8 bytes, 32 characters long. Any
            // exception gives an empty string instead.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String StringToBase64(String s, int flags) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), flags);
    }

    public static String FormatDouble(String pattern, double value) {
        // A null pattern means two decimals in the default locale: 3.14159 becomes 3.14.
        return new DecimalFormat(pattern == null ? "0.00" : pattern).format(value);
    }

    public static String getTimeStr(Date date, String pattern) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date getStrToDate(String text, String pattern) {
        try {
            // Text that does not parse gives null instead of an exception, so callers must check
            // the result.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date getDateAfterDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries the overflow into months and years: 30 January plus 3 days is 2
        // February. Negative days go back in time.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Locale getSystemLocale(Context context) {
        // getLocales exists only from Android N; older versions have just the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String printException(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** Logs and appends the line to the app log that GetLogcat reads. */
    public static synchronized void WriteLogcat(Context context, String tag, String msg) {
        Log.d(tag, msg);
        // Without a context the line goes to the system log only.
        if (context == null) return;
        // Each line is stamped with month, day and time to the millisecond, followed by the tag.
        String line = getTimeStr(new Date(), "MM-dd HH:mm:ss.SSS") + " " + tag + ": " + msg + "\n";
        // Appends run under the class lock, which GetLogcat and ClearLogcat also hold, so a read
        // never sees half a line. A failed write is ignored.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOG_FILE), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    /** The app log, "" when empty. */
    public static synchronized String GetLogcat(Context context) {
        try {
            File file = new File(context.getFilesDir(), LOG_FILE);
            // Reads the whole file into memory as one string.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized void ClearLogcat(Context context) {
        // The file is deleted rather than truncated; the next WriteLogcat creates it again.
        new File(context.getFilesDir(), LOG_FILE).delete();
    }

    public static void DeleteAccident(String path) {
        // Deletes any file at the given path; a null path does nothing.
        if (path != null) new File(path).delete();
    }

    /** Adds the seconds since StarterService recorded the connection start to the usage total. */
    public static void EndConnectSecond(Context context) {
        String start = getLocalData(context, "connectStart");
        if (isEmptyOrNull(start)) return;
        // The start is stored as epoch milliseconds. A start 90500 ms ago adds 90 seconds, with
        // the partial second dropped. A negative span, after the clock was set back, adds 0.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - Long.parseLong(start));
        setLocalData(context, "useSecond", String.valueOf(getUseSecond(context) + Math.max(seconds, 0)));
        // Clearing the start means a second call without a new start adds nothing.
        setLocalData(context, "connectStart", "");
    }

    public static long getUseSecond(Context context) {
        String total = getLocalData(context, "useSecond");
        // A total that was never written counts as 0.
        return isEmptyOrNull(total) ? 0 : Long.parseLong(total);
    }

    public static boolean isComment(Context context) {
        // The flag is the string "1" once set; any other value counts as not rated.
        return "1".equals(getLocalData(context, "comment"));
    }

    public static void setComment(Context context) {
        setLocalData(context, "comment", "1");
    }

    /** "Next time": the rating prompt waits another day. */
    public static void laterComment(Context context) {
        // Stores an epoch time one day ahead, 86400000 ms, which isCanComment compares with the
        // clock.
        setLocalData(context, "commentLater", String.valueOf(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
    }

    public static boolean isCanComment(Context context) {
        String later = getLocalData(context, "commentLater");
        // True when no later time was stored or that time has passed. After laterComment at time
        // T, this stays false until T + 86400000 ms.
        return isEmptyOrNull(later) || System.currentTimeMillis() > Long.parseLong(later);
    }
}
