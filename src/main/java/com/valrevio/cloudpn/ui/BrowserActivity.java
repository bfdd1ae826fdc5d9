/*
 * Loads the saved payment address once in onCreate and shows it in an in-app WebView with
 * JavaScript on. Nothing is sent back from this screen.
 */
package com.valrevio.cloudpn.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.util.G;

/**
 * The payment page of a donation (PayPal), from the "paymentAddress" local data that
 * DonateFragment saved, in the app's own WebView.
 */
public class BrowserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        WebView page = findViewById(R.id.browser_payment);
        page.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links the page follows inside this WebView instead of
        // handing them to another browser app.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(G.getLocalData(this, "paymentAddress"));
    }
}
