/*
 * stubs/: stand-in for the Stripe Android SDK, a payment service that is not rebuilt here. No
 * payment reaches Stripe: an Alipay payment succeeds only when the Alipay authenticator answers
 * paid (resultStatus 9000), which the PayTask stand-in does only when a test sets it.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.util.Map;

public class Stripe {
    public Stripe(Context context, String publishableKey) {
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
