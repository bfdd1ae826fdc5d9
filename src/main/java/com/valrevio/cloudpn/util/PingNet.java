/*
 * Opens a plain socket and closes it at once, timing only the connect with the monotonic
 * nanosecond clock. No data is sent or read.
 */
package com.valrevio.cloudpn.util;

import com.valrevio.cloudpn.bean.ResultData;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Latency of a line: the time a TCP connection to it takes. Blocking, so callers run it off the
 * UI thread.
 */
public class PingNet {
    /** code is the connect time in ms (at least 1), or -1 when no connection was made within timeoutSecond. */
    public static ResultData pingSocket(String host, int port, int timeoutSecond) {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            // The timeout converts seconds to milliseconds, so 3 gives 3000. A value of 0 makes
            // connect wait without a limit.
            socket.connect(new InetSocketAddress(host, port), (int) TimeUnit.SECONDS.toMillis(timeoutSecond));
            long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            // A connect under a millisecond would round to 0, so it is raised to 1 and every
            // success stays above 0.
            return new ResultData((int) Math.max(ms, 1));
        } catch (Exception e) {
            ResultData result = new ResultData(-1);
            // String.valueOf turns a null message into the text "null" instead of leaving the
            // message null.
            result.setMsg(String.valueOf(e.getMessage()));
            return result;
        }
    }
}
