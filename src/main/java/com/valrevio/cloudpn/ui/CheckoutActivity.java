/*
 * Reads the saved order once in onCreate, keeping its client secret and a Stripe client built with
 * the order's key. Each tap on Pay then reads the card fields, confirms the payment intent and
 * reports the outcome. Success goes to the main screen by broadcast and closes this screen; a
 * failure shows in the result text and leaves the screen open for another try.
 */
package com.valrevio.cloudpn.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;

/**
 * Card payment of a donation through Stripe. The donation's "client_secret" and "appid" come
 * from the "stripe_card" local data that DonateFragment saved; a paid card tells MainActivity
 * (payment successful) and closes.
 */
public class CheckoutActivity extends AppCompatActivity {
    /**
     * Built in onCreate with the order's "appid" as its key, and reused by every pay() call on
     * this screen.
     */
    private Stripe stripe;
    private String clientSecret;
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        JSONObject order = JSON.parseObject(G.getLocalData(this, "stripe_card"));
        clientSecret = order.getString("client_secret");
        stripe = new Stripe(getApplicationContext(), order.getString("appid"));
        result = findViewById(R.id.checkout_text_result);
        findViewById(R.id.checkout_button_pay).setOnClickListener(v -> pay());
    }

    /**
     * Reads an EditText by id and trims spaces at both ends, so " 12 " parses as month 12.
     */
    private String field(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void pay() {
        int month, year;
        // Month and year must parse as whole numbers. For example "ab" throws
        // NumberFormatException, shows only the invalid-card text, and Stripe is never called. The
        // number and CVC are not checked here and go to Stripe as typed.
        try {
            month = Integer.parseInt(field(R.id.checkout_edit_month));
            year = Integer.parseInt(field(R.id.checkout_edit_year));
        } catch (NumberFormatException e) {
            result.setText(R.string.text_card_invalid);
            return;
        }
        ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams.createWithCard(clientSecret,
                field(R.id.checkout_edit_number), month, year, field(R.id.checkout_edit_cvc));
        // The callback runs once Stripe answers. It writes to this instance's result view and
        // finishes this instance.
        stripe.confirmPayment(params, new ApiResultCallback<PaymentIntentResult>() {
            @Override
            public void onSuccess(@NonNull PaymentIntentResult paymentIntentResult) {
                // Only the Succeeded status counts as paid. Any other status of a returned intent,
                // for example a cancelled one, shows the failed-or-cancelled text and keeps the
                // screen open.
                if (paymentIntentResult.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                    // The broadcast is sent before finish, so the main screen hears of the payment
                    // even though this screen is closing.
                    MessageUtil.sendMsg2UI(CheckoutActivity.this, AppConfig.MSG_PAYMENT_SUCCESS, "");
                    finish();
                } else {
                    result.setText(R.string.text_payment_failed_cancelled);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                // Errors from the request end here. The exception's own message is appended after
                // the localised failure text.
                result.setText(getString(R.string.processing_failed) + ": " + e.getMessage());
            }
        });
    }
}
