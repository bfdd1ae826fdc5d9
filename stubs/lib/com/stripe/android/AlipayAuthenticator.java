/*
 * stubs/: stand-in for the Stripe Android SDK, a payment service that is not rebuilt here.
 */
package com.stripe.android;

import java.util.Map;

public interface AlipayAuthenticator {
    Map<String, String> onAuthenticationRequest(String data);
}
