/*
 * stubs/: stand-in for the Alipay SDK's PayTask, a payment service that is not rebuilt here. It
 * answers every payment as cancelled by the user (resultStatus 6001), unpaid; only a test's own
 * call to setTestPaid makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean testPaid;

    public PayTask(Activity activity) {
    }

    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    /**
     * Ignores orderInfo and shows no Alipay screen, unlike the SDK, which pays through it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testPaid ? "9000" : "6001");
        result.put("memo", testPaid ? "" : "cancelled");
        result.put("result", "");
        return result;
    }
}
