/*
 * stubs/: stand-in for the Stripe Android SDK, a payment service that is not rebuilt here. No
 * payment reaches Stripe: an Alipay payment succeeds only when the Alipay authenticator answers
 * paid (resultStatus 9000), which the PayTask stand-in does only when a test sets it; a valid
 * card is charged only when a test's own call to setTestPaid says so, else it stays unpaid.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.util.Map;

public class Stripe {
    private static boolean testPaid;

    /**
     * Context and publishableKey are ignored, so any key is accepted, unlike the Stripe SDK, which
     * rejects a blank key.
     */
    public Stripe(Context context, String publishableKey) {
    }

    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public void confirmPayment(ConfirmPaymentIntentParams params, ApiResultCallback<PaymentIntentResult> callback) {
        String error = params.cardError();
        if (error != null) {
            callback.onError(new IllegalArgumentException(error));
            return;
        }
        StripeIntent.Status status = testPaid ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(params.getClientSecret(), status)));
    }

    public void confirmAlipayPayment(ConfirmPaymentIntentParams params, AlipayAuthenticator authenticator,
                                     ApiResultCallback<PaymentIntentResult> callback) {
        try {
            Map<String, String> answer = authenticator.onAuthenticationRequest(params.getClientSecret());
            StripeIntent.Status status = "9000".equals(answer.get("resultStatus"))
                    ? StripeIntent.Status.Succeeded : StripeIntent.Status.Canceled;
            callback.onSuccess(new PaymentIntentResult(new PaymentIntent(params.getClientSecret(), status)));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
