/*
 * Hosts a JavaScript-enabled WebView that loads each address posted to the DataModel's browser
 * URL, after filling in the {uuid} and {email} placeholders. Navigation from inside a loaded page
 * goes to outside apps instead of the WebView. A loading mask covers the WebView until
 * onPageFinished reveals it, five seconds later for addresses that contain chatra. The DataModel
 * comes from the activity, so other screens can set what this one shows.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class BrowserFragment extends Fragment {
    private static final String TAG = "BrowserFragment";
    private MainActivity mainActivity;
    private WebView browser;
    private DataModel dataModel;
    private FrameLayout mask_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        View root = inflater.inflate(R.layout.fragment_browser, container, false);
        mask_loading = root.findViewById(R.id.browser_mask_loading);
        browser = root.findViewById(R.id.browser);
        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        browser.setWebViewClient(new WebViewClient(){
            // Returning true stops the WebView from navigating. Every link the page follows is
            // handed to another app through ACTION_VIEW; a link that no app can handle is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted: " +url);
           }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: "+url);
                if(url.contains("chatra")) {
                    // The sleep happens on a separate thread so the WebView callback is not
                    // blocked; the thread then hops back to the UI thread to change the views.
                    Thread waiting = new Thread(()->{
                        try{
                            TimeUnit.SECONDS.sleep(5);
                            mainActivity.runOnUiThread(() -> {
                                mask_loading.setVisibility(View.GONE);
                                browser.setVisibility(View.VISIBLE);

                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });
                    waiting.start();
                }else{

                    // onPageFinished already runs on the UI thread, where runOnUiThread runs the
                    // action at once.
                    mainActivity.runOnUiThread(() -> {
                        mask_loading.setVisibility(View.GONE);
                        browser.setVisibility(View.VISIBLE);
                    });
                }
            }
        });
        // The observer is tied to the view lifecycle, so it stops with this view, and it receives
        // the latest URL when the view becomes active.
        dataModel.getBrowserURL().observe(getViewLifecycleOwner(), str ->{
            Log.d(TAG, "onCreateView: "+str);
            if(!G.isEmptyOrNull(str)){
                String uuid = AppConfig.instance.getAppUUID();
                String email = "no.CloudPN";
                if(str.contains("{email}")) {
                    if(dataModel.getClientData().getValue() != null){
                        UserBean bean = dataModel.getClientData().getValue();
                        try {
                            email = URLEncoder.encode(bean.getUserEmail() +".CloudPN", "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // {uuid} is filled in from AppConfig for every URL, and a URL with neither
                // placeholder loads unchanged.
                str = str.replace("{uuid}", uuid).replace("{email}", email);
                browser.loadUrl(str);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }
}
