/*
 * stubs/: stand-in for the Stripe Android SDK, a payment service that is not rebuilt here.
 */
package com.stripe.android.model;

public interface StripeIntent {
    enum Status {
        Canceled("canceled"), Processing("processing"), RequiresAction("requires_action"),
        RequiresConfirmation("requires_confirmation"), RequiresPaymentMethod("requires_payment_method"),
        /**
         * Stripe's Status enum also has RequiresCapture ("requires_capture"), which this stub
         * leaves out.
         */
        Succeeded("succeeded");

        private final String code;

        Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    Status getStatus();
}
