/*
 * stubs/: stand-in for the Stripe Android SDK, a payment service that is not rebuilt here.
 */
package com.stripe.android.model;

public class ConfirmPaymentIntentParams {
    private final String clientSecret;
    /** The card, for a card payment: number, expiry month and year, CVC. */
    final String cardNumber;
    final int expMonth;
    final int expYear;
    final String cvc;

    private ConfirmPaymentIntentParams(String clientSecret, String cardNumber, int expMonth, int expYear, String cvc) {
        this.clientSecret = clientSecret;
        this.cardNumber = cardNumber;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    /**
     * Stripe's createAlipay also attaches Alipay payment-method parameters, but this stub keeps
     * only the client secret and leaves the card fields unset.
     */
    public static ConfirmPaymentIntentParams createAlipay(String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret, null, 0, 0, null);
    }

    public static ConfirmPaymentIntentParams createWithCard(String clientSecret, String cardNumber, int expMonth, int expYear, String cvc) {
        return new ConfirmPaymentIntentParams(clientSecret, cardNumber, expMonth, expYear, cvc);
    }

    /** Why the card cannot be charged (number by the Luhn check, expiry, CVC), or null. */
    public String cardError() {
        if (cardNumber == null || !cardNumber.matches("\\d{12,19}")) return "Your card number is incomplete";
        int sum = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            int digit = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        if (sum % 10 != 0) return "Your card number is invalid";
        java.util.Calendar now = java.util.Calendar.getInstance();
        int current = now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH);
        if (expMonth < 1 || expMonth > 12 || expYear * 12 + expMonth - 1 < current) return "Your card has expired";
        if (cvc == null || !cvc.matches("\\d{3,4}")) return "Your card's security code is incomplete";
        return null;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
