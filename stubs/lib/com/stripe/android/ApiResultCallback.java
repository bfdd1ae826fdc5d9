/*
 * stubs/: stand-in for the Stripe Android SDK, a payment service that is not rebuilt here.
 */
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
