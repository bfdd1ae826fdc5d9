/*
 * A donation screen that lets a signed-in user pick an amount and a payment gateway, then hands
 * the server's payment data to the matching payment flow. When the activity-scoped DataModel
 * publishes the user, queryDonateConfig fetches and decrypts the donation config, which fills the
 * preset amount buttons and supplies the currency names and min/max limits. Submitting runs
 * donateCheck, then donateAmount posts the request and passes the decrypted reply to
 * processPayment, which branches on the gateway's factory and name. All feedback goes through
 * sendHandle, which posts a Message to the UI thread where sendMessage shows a toast or dialog.
 * The calls share mBundle, pDialog, resultData and the tag of donate_text_method, which holds the
 * selected gateway index, with -1 meaning none.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.GatewayBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.BrowserActivity;
import com.valrevio.cloudpn.ui.CheckoutActivity;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.QrcodeActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements OnCancelListener so the progress dialog's cancel path can abort the HTTP call held in
 * resultData.
 */
public class DonateFragment extends Fragment implements DialogInterface.OnCancelListener {
    private static final String TAG = "DonateFragment";
    private MainActivity mainActivity = null;
    private OptionsPickerView picker = null;
    private Button donate_submit = null;
    private EditText donate_amount = null;
    private EditText donate_message = null;
    private LinearLayout donate_method = null;
    private TextView donate_text_method = null;
    /**
     * Scratch bundle that callers fill with msg, return, cmd or content before sendHandle;
     * sendMessage swaps in a fresh one after rendering.
     */
    private Bundle mBundle = new Bundle();
    private View root = null;
    private DataModel dataModel = null;
    /**
     * Decrypted server config holding btnConfig, currencyNameCN/EN, amountMin and amountMax. It
     * stays null until queryDonateConfig succeeds, and the observer in onActivityCreated uses that
     * null to decide whether to query.
     */
    private JSONObject donateConfig = null;
    /**
     * The one dialog currently shown; sendHandle and the response handlers dismiss it before a new
     * one replaces it.
     */
    private SweetAlertDialog pDialog = null;
    /**
     * Last request built by apiCall; onCancel cancels the Call kept inside it.
     */
    private ResultData resultData = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        mainActivity = (MainActivity) getActivity();
        // Scoped to the activity, so this fragment gets the same DataModel instance as anything
        // else asking for it from mainActivity.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        root = inflater.inflate(R.layout.fragment_donate, container, false);

        donate_amount = root.findViewById(R.id.donate_edit_amount);

        donate_message = root.findViewById(R.id.donate_edit_message);

        // These three calls together make the message box wrap and grow over several lines instead
        // of scrolling sideways.
        donate_message.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        donate_message.setSingleLine(false);
        donate_message.setHorizontallyScrolling(false);

        donate_method = root.findViewById(R.id.donate_method);
        donate_method.setOnClickListener(v -> selectGateway());

        donate_text_method = root.findViewById(R.id.donate_text_method);
        // -1 marks "no gateway"; initGatewayShow replaces it with an index only when the gateway
        // list is non-empty.
        donate_text_method.setTag(-1);
        donate_submit = root.findViewById(R.id.donate_button_submit);
        donate_submit.setOnClickListener(v -> donateCheck());

        // Only the gateway picker is built here; the amount buttons wait for the config that
        // arrives asynchronously.
        initGatewayShow();
        return root;
    }

    /**
     * Fills the four preset buttons named donate_button_amount_0 to _3. Each button's XML tag
     * names a key in btnConfig. For example, tag "b1" with btnConfig {"b1":50} and currencyNameEN
     * "USD" shows "50 USD". Tapping it writes 50 into the amount field. A button whose amount is
     * missing or not positive is hidden.
     */
    private void initAmountButtons() {
        boolean donateConfigExists = donateConfig != null && donateConfig.containsKey("btnConfig");
        JSONObject btnConfig = null;
        String currencyName = "";
        if (donateConfigExists) {
            btnConfig = donateConfig.getJSONObject("btnConfig");
            // Any language other than "zh" uses the English currency name.
            currencyName = AppConfig.instance.getLanguage().equals("zh") ? donateConfig.getString("currencyNameCN") : donateConfig.getString("currencyNameEN");
        }

        for (int i = 0; i < 4; i++) {
            String bid = "donate_button_amount_" + i;
            // Resolves the button id from its name, so the loop depends on the layout defining
            // exactly these four ids.
            int id = getResources().getIdentifier(bid, "id", AppConfig.instance.getPackageName());
            final Button button = root.findViewById(id);
            // A one-element array, because the click lambda needs an effectively final holder for
            // the amount.
            final int[] amount = {0};
            if (button.getTag() != null && donateConfigExists) {
                String configKey = (String) button.getTag();
                if (btnConfig.containsKey(configKey)) {
                    amount[0] = btnConfig.getIntValue(configKey);
                }
            }
            if (amount[0] > 0) {
                button.setText(amount[0] + " " + currencyName);
                button.setOnClickListener(v -> donate_amount.setText("" + amount[0]));
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private void selectGateway() {
        // A non-negative tag means at least one gateway was loaded; otherwise an error dialog
        // (what 1) reports gateway maintenance instead of opening an empty picker.
        if ((int) donate_text_method.getTag() >= 0) {
            picker.show();
        } else {
            mBundle.putString("msg", getString(R.string.text_payment_gateway_maintenance));
            sendHandle(mBundle, 1);
        }
    }

    private void initGatewayShow() {
        picker = new OptionsPickerView(mainActivity);
        picker.setCancelable(true);
        picker.setTitle(getString(R.string.text_select_payment_method));
        picker.setCancelText(getString(R.string.btn_cancel));
        picker.setSubmitText(getString(R.string.btn_ok));
        // The picker's first-column position is used directly as an index into the gateway list,
        // which lines up because the options are built from the same list in the same order.
        picker.setOnOptionsSelectListener((options1, option2, options3) -> {
            donate_text_method.setTag(options1);
            final String t = AppConfig.instance.getGatewayList().get((int) donate_text_method.getTag()).getPayDisplayNameEN();
            String tag = t;
            if (AppConfig.instance.getLanguage().equals("zh")) {
                tag = AppConfig.instance.getGatewayList().get((int) donate_text_method.getTag()).getPayDisplayName();
            }
            donate_text_method.setText(tag);

        });
        // Collects display names in the current language, in list order, so each position matches
        // the GatewayBean index.
        final ArrayList<String> ops = new ArrayList<>();
        int index = -1;
        int defaultOptions5 = -1;
        for (final GatewayBean bean : AppConfig.instance.getGatewayList()) {
            index++;
            if (AppConfig.instance.getLanguage().equals("zh")) {
                ops.add(bean.getPayDisplayName());
            } else {
                ops.add(bean.getPayDisplayNameEN());
            }
            // the first gateway is preselected unless a later one is marked as default
            if (bean.getDefaultMethod() == 1 ||
                    defaultOptions5 == -1) {
                // Worked case: with defaultMethod values 0,1,0,1, the index becomes 0, then 1,
                // stays at 1, then becomes 3, so the last marked gateway is selected.
                defaultOptions5 = index;
            }
        }
        picker.setPicker(ops);
        // With an empty list the tag stays -1, so selectGateway shows the maintenance message and
        // donateCheck rejects submission.
        if (ops.size() > 0) {
            donate_text_method.setTag(defaultOptions5 > -1 ? defaultOptions5 : 0);
            // Keeps the tag, the visible text and the picker's initial position pointing at the
            // same gateway.
            donate_text_method.setText(ops.get((Integer) donate_text_method.getTag()));
            picker.setSelectOptions((int) donate_text_method.getTag());
        }
    }

    /**
     * Builds the config request from the user's stored credentials. A code of 0 means the call was
     * built; a progress dialog (what 3) is shown and the call is enqueued. On success the
     * encrypted data field is decrypted into donateConfig. Every failure shows the same
     * request_failed error with return=true, so pressing OK navigates away from the screen.
     */
    private void queryDonateConfig() {
        final UserBean userBean = dataModel.getClientData().getValue();
        resultData = apiCall.DonateConfig(userBean.getUserName(),
                userBean.getUserPwd(), 0);

        // A one-element array, so the callbacks can write to it; the check after enqueue runs
        // immediately, so it only sees the synchronous error from the else branch.
        final String[] err = {""};
        if (resultData.getCode() == 0) {
            mBundle.putString("msg", getString(R.string.text_processing));
            sendHandle(mBundle, 3);
            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mBundle.putString("msg", getString(R.string.request_failed));
                    mBundle.putBoolean("return", true);
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            if (json.getIntValue("code") == 0) {

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                donateConfig = JSON.parseObject(EncryptUtil.decrypt(json.getString("data")));
                                // OkHttp delivers callbacks off the main thread, so the button
                                // views are updated through runOnUiThread.
                                mainActivity.runOnUiThread(() -> {
                                    initAmountButtons();
                                });

                            } else {
                                err[0] = json.getString("msg");
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: ", e);
                            err[0] = getString(R.string.processing_failed);
                        }
                    } else {
                        err[0] = getString(R.string.request_failed) + " " + response.code();
                    }

                    // The text in err[0] serves only as a flag; the user always sees the generic
                    // request_failed text.
                    if (!G.isEmptyOrNull(err[0])) {
                        mBundle.putString("msg", getString(R.string.request_failed));
                        mBundle.putBoolean("return", true);
                        sendHandle(mBundle, 1);
                    }
                }
            });
        } else {
            err[0] = resultData.getMsg();
        }

        if (!G.isEmptyOrNull(err[0])) {
            mBundle.putString("msg", getString(R.string.request_failed));
            mBundle.putBoolean("return", true);
            sendHandle(mBundle, 1);
        }
    }


    /**
     * Validates the form, and the first failing rule wins. Limits and the currency name come from
     * donateConfig, so this runs against the config that queryDonateConfig loaded. Example with
     * amountMin 1 and amountMax 500: an empty field gives amount_null, "0" gives the min error,
     * "600" gives the max error, "12.5" passes both limits but fails the format check, and "12"
     * proceeds.
     */
    private void donateCheck() {

        EditText err_text = null;
        String err_message = "";

        boolean err = false;

        String strAmount = donate_amount.getText().toString();
        String strMessage = donate_message.getText().toString().trim();

        String currencyName = AppConfig.instance.getLanguage().equals("zh") ? donateConfig.getString("currencyNameCN") : donateConfig.getString("currencyNameEN");
        int amountMin = donateConfig.getIntValue("amountMin");
        int amountMax = donateConfig.getIntValue("amountMax");

        double amount = 0;
        int intAmount = 0;
        try {
            // Unparseable text leaves amount and intAmount at 0, so it is then judged against
            // amountMin rather than reported as a format error.
            amount = Double.parseDouble(strAmount);
            intAmount = (int) amount;
        } catch (Exception e) {

        }

        if (G.isEmptyOrNull(strAmount)) {
            err = true;
            err_text = donate_amount;
            err_message = getString(R.string.text_donate_amount_null);
        } else if (amount < amountMin) {
            err = true;
            err_text = donate_amount;
            err_message = getString(R.string.text_donate_amount_min_err) + amountMin + currencyName;
        } else if (amount > amountMax) {
            err = true;
            err_text = donate_amount;
            err_message = getString(R.string.text_donate_amount_max_err) + amountMax + currencyName;
        } else if (amount > intAmount) {
            err = true;
            err_text = donate_amount;
            err_message = getString(R.string.text_donate_amount_format_err);
        } else if (strMessage.length() > 100) {
            err = true;
            err_text = donate_message;
            err_message = getString(R.string.text_donate_message_length_err);
        } else if (strMessage.contains("'")) {
            err = true;
            err_text = donate_message;
            err_message = getString(R.string.text_donate_message_format_err);
        } else if (donate_text_method.getTag() == null || (int) donate_text_method.getTag() == -1) {
            err = true;
            err_message = getString(R.string.text_donate_pay_method_err);
        } else if (MainActivity.isRunning) {
            err = true;
            err_message = getString(R.string.please_disconnect_first_setup);
        }

        // err_message is non-empty exactly when err is true. Focus moves to the offending
        // EditText; the gateway and running checks have no field to focus.
        if (!"".equals(err_message)) {
            if (err) {
                if (err_text != null) {
                    EditText view = err_text;
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    view.findFocus();
                }
            }
            Toast.makeText(mainActivity, err_message, Toast.LENGTH_SHORT).show();
        } else {
            // intAmount equals the parsed value here, because fractional input was rejected above.
            donateAmount(intAmount, strMessage);
        }

    }

    /**
     * Chooses a flow from the gateway's payFactory and payName. selected stays false for any
     * combination not handled, which produces the gateway_invalid error. A non-empty msg at the
     * end is shown as an error dialog. This runs inside the OkHttp response callback, not on the
     * main thread.
     */
    private void processPayment(JSONObject data, GatewayBean bean) {
        Log.d(TAG, "processPayment: " + data.keySet());
        Log.d(TAG, "processPayment: " + JSON.toJSONString(bean));

        String msg = "";
        boolean selected = false;

        if (bean.getPayFactory().equals("stripe")) {
            if (bean.getPayName().equals("alipay")) {
                selected = true;
                // The Stripe Alipay flow needs both client_secret and appid from the server reply.
                if (!data.containsKey("client_secret") || !data.containsKey("appid")) {
                    msg = getString(R.string.processing_failed);
                } else {
                    String clientSecret = data.getString("client_secret");
                    String stripeaccount = data.getString("appid");

                    // The second constructor argument is taken from the reply's appid.
                    Stripe stripe = new Stripe(mainActivity, stripeaccount);

                    // Stripe confirms the intent, the lambda passes the signed order string to the
                    // Alipay SDK's payV2, and the callback checks the final intent status.
                    stripe.confirmAlipayPayment(
                            ConfirmPaymentIntentParams.createAlipay(clientSecret),
                            signInfo -> new PayTask(mainActivity).payV2(signInfo, true),
                            new ApiResultCallback<PaymentIntentResult>() {
                                @Override
                                public void onSuccess(@NonNull PaymentIntentResult paymentIntentResult) {
                                    StripeIntent intent = paymentIntentResult.getIntent();
                                    if (intent.getStatus() == StripeIntent.Status.Succeeded) {
                                        mBundle.putString("msg", getString(R.string.text_payment_successful));
                                        // cmd Refresh and return=true make the OK button request
                                        // an info refresh and then navigate back.
                                        mBundle.putString("cmd", "Refresh");
                                        mBundle.putBoolean("return", true);
                                        sendHandle(mBundle, 2);
                                    } else {
                                        mBundle.putString("msg", getString(R.string.text_payment_failed_cancelled));
                                        sendHandle(mBundle, 1);
                                    }
                                }

                                @Override
                                public void onError(@NonNull Exception e) {
                                    mBundle.putString("msg", getString(R.string.processing_failed));
                                    mBundle.putString("content", e.getMessage());
                                    sendHandle(mBundle, 1);
                                }
                            }
                    );

                    msg = "";
                }

            } else if (bean.getPayName().equals("card")) {
                selected = true;
                if (!data.containsKey("client_secret") || !data.containsKey("appid")) {
                    msg = getString(R.string.processing_failed);
                } else {
                    // The whole reply JSON is saved under the key stripe_card before
                    // CheckoutActivity is opened.
                    G.setLocalData(mainActivity, "stripe_card", data.toJSONString());

                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    Intent checkoutIntent = new Intent(mainActivity, CheckoutActivity.class);
                    startActivity(checkoutIntent);
                    msg = "";
                }
            }

        } else if (bean.getPayFactory().equals("paypal")) {
            if (bean.getPayName().equals("paypal")) {
                selected = true;
                if (!data.containsKey("paymentAddress") || !data.containsKey("paymentAddress")) {
                    msg = getString(R.string.processing_failed);
                } else {
                    String url = data.getString("paymentAddress");
                    String paypalid = data.getString("appid");

                    // The payment URL is saved under paymentAddress before BrowserActivity is
                    // opened.
                    G.setLocalData(mainActivity, "paymentAddress", url);

                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    Intent checkoutIntent = new Intent(mainActivity, BrowserActivity.class);
                    startActivity(checkoutIntent);
                    msg = "";
                }
            }
        } else if (bean.getPayFactory().equals("alipay")) {
            if (bean.getPayName().equals("alipay")) {
                selected = true;
                if (!data.containsKey("qr_code")) {
                    msg = getString(R.string.processing_failed);
                } else {
                    String url = data.getString("qr_code");
                    // Saved under paymentAddress before any branch below, so the QrcodeActivity
                    // fallbacks open after it is stored.
                    G.setLocalData(mainActivity, "paymentAddress", url);

                    if (AppConfig.instance.isAlipayInstalled()) {
                        try {
                            String encodeQr = URLEncoder.encode(url, "UTF-8");
                            // The URL-encoded QR URL is appended to the gateway's payEncodeString
                            // to form the URI opened with ACTION_VIEW.
                            Uri uri = Uri.parse(bean.getPayEncodeString() + encodeQr);

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);

                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                                // The follow-up dialog is built on the UI thread. It cannot be
                                // cancelled; confirming sends MSG_PAYMENT_PROCESS to the UI, and
                                // the other button just closes it.
                                mainActivity.runOnUiThread(() -> {
                                    pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.WARNING_TYPE);
                                    pDialog.setContentText(getString(R.string.text_peyment_complete_or_no))
                                            .setConfirmButton(R.string.text_payment_successful, sweetAlertDialog1 -> {
                                                sweetAlertDialog1.dismiss();
                                                MessageUtil.sendMsg2UI(mainActivity, AppConfig.MSG_PAYMENT_PROCESS, "");
                                            }).setCancelButton(R.string.text_payment_failed_cancelled, SweetAlertDialog::dismiss);
                                    pDialog.setCancelable(false);
                                    pDialog.show();
                                });

                            } catch (ActivityNotFoundException e) {
                                Intent checkoutIntent = new Intent(mainActivity, QrcodeActivity.class);
                                startActivity(checkoutIntent);
                            }
                            msg = "";
                        } catch (Exception e) {
                            msg = getString(R.string.processing_failed);
                        }
                    } else {
                        Intent checkoutIntent = new Intent(mainActivity, QrcodeActivity.class);
                        startActivity(checkoutIntent);
                        msg = "";
                    }
                }
            }
        }

        if (selected == false) {
            mBundle.putString("msg", getString(R.string.text_payment_gateway_invalid));
            sendHandle(mBundle, 1);
        } else if (!msg.equals("")) {
            mBundle.putString("msg", msg);
            sendHandle(mBundle, 1);
        }
    }

    /**
     * Posts the donation with the selected gateway's pid. The reply is parsed in two layers: the
     * outer code must be 0, its data field is decrypted, the inner code must be 1, and the inner
     * data string is parsed and passed to processPayment. Any other inner code ends the flow
     * without a message, because err[0] stays empty.
     */
    private void donateAmount(int amount, String message) {
        UserBean userBean = dataModel.getClientData().getValue();
        String userName = userBean.getUserName();
        String userPwd = userBean.getUserPwd();

        // The index comes from the picker tag, which donateCheck has already checked is not -1.
        final GatewayBean gatewayBean = AppConfig.instance.getGatewayList().get((int) donate_text_method.getTag());


        resultData = apiCall.Donate(userName, userPwd, amount, gatewayBean.getPid(), message, 0);
        final String[] err = {""};
        if (resultData.getCode() == 0) {
            mBundle.putString("msg", getString(R.string.text_processing));
            sendHandle(mBundle, 3);
            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mBundle.putString("msg", getString(R.string.request_failed));
                    // Unlike the synchronous error below, this sets no return flag, so the user
                    // stays on the form.
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The progress dialog is closed first, so the payment flow or error dialog
                    // that follows is not shown behind it.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }

                    if (response.isSuccessful()) {
                        try {
                            JSONObject json = JSON.parseObject(response.body().string());
                            if (json.getIntValue("code") == 0) {

                                JSONObject json1 = JSON.parseObject(EncryptUtil.decrypt(json.getString("data")));
                                if (json1.getIntValue("code") == 1) {

                                    JSONObject data = JSON.parseObject(json1.getString("data"));
                                    processPayment(data, gatewayBean);

                                }

                            } else {
                                err[0] = json.getString("msg");
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: ", e);
                            err[0] = getString(R.string.processing_failed);
                        }
                    } else {
                        err[0] = getString(R.string.request_failed) + " " + response.code();
                    }

                    // Asynchronous errors show request_failed without return, so the screen stays
                    // open.
                    if (!G.isEmptyOrNull(err[0])) {
                        mBundle.putString("msg", getString(R.string.request_failed));
                        sendHandle(mBundle, 1);
                    }
                }
            });
        } else {
            err[0] = resultData.getMsg();
        }

        // Only the else branch above can set err[0] before this check runs.
        if (!G.isEmptyOrNull(err[0])) {
            mBundle.putString("msg", getString(R.string.request_failed));
            mBundle.putBoolean("return", true);
            sendHandle(mBundle, 1);
        }
    }

    /**
     * Closes any current dialog and wraps the bundle in a Message with the what code. It posts to
     * the UI thread because callers include OkHttp callback threads and SDK callbacks.
     */
    private void sendHandle(final Bundle bundle, int what) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        final Message message = new Message();
        message.setData(bundle);
        message.what = what;
        mainActivity.runOnUiThread(() -> sendMessage(message));
    }

    /**
     * Renders the Message on the UI thread. The progress case (3) creates its own dialog; codes 1,
     * 2 and 4 pick a dialog type for the shared block below.
     */
    private void sendMessage(final Message message) {
        Log.d(TAG, "sendMessage: " + message.what);
        Bundle bundle = message.getData();
        // 0: toast, 1: error, 2: success, 3: progress, 4: warning
        int type = 0;
        switch (message.what) {
            case 0:
                Toast.makeText(mainActivity, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                type = SweetAlertDialog.ERROR_TYPE;
                break;
            case 2:
                type = SweetAlertDialog.SUCCESS_TYPE;
                break;
            case 3:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();

                            // onCancel runs only when the bundle carries cancel=true; otherwise
                            // the button just closes the dialog.
                            if (bundle.containsKey("cancel") && bundle.getBoolean("cancel")) {
                                onCancel(null);
                            }
                        }).setCancelable(false);
                pDialog.show();
                break;
            case 4:
                type = SweetAlertDialog.WARNING_TYPE;
                break;
            default:
                break;
        }
        // type stays 0 for the toast, progress and unknown codes, so only error, success and
        // warning dialogs are built here.
        if (type != 0) {

            pDialog = new SweetAlertDialog(mainActivity, type);
            pDialog.setTitleText(bundle.getString("msg"))
                    .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();

                        try {
                            // On OK, cmd Refresh sends TIMER_CHECK_INFO_REQUEST to the UI and
                            // return=true calls onSupportNavigateUp; exceptions in either step are
                            // logged and skipped.
                            if (bundle.containsKey("cmd")) {
                                String cmd = bundle.getString("cmd");
                                if (cmd.equals("Refresh")) {
                                    MessageUtil.sendMsg2UI(mainActivity, AppConfig.TIMER_CHECK_INFO_REQUEST, "Refresh");
                                }
                            }

                            if (bundle.containsKey("return")) {
                                boolean goBack = bundle.getBoolean("return");
                                if (goBack) {
                                    mainActivity.onSupportNavigateUp();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "sendMessage: ", e);
                        }
                    }).setCancelable(false);

            if (bundle.containsKey("content")) {
                pDialog.setContentText(bundle.getString("content"));
            }
            pDialog.show();
        }
        // A fresh bundle keeps keys like return, cmd and content from carrying over into the next
        // message.
        mBundle = new Bundle();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Bound to the view lifecycle. The first non-null user while donateConfig is null triggers
        // the query; a failed query leaves donateConfig null, so a later emission tries again.
        dataModel.getClientData().observe(getViewLifecycleOwner(), listUserBean -> {
            if (listUserBean != null && (donateConfig == null)) {
                queryDonateConfig();
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the pending HTTP call and clears it, so a second cancel finds nothing to do;
        // exceptions from cancel are ignored.
        if (resultData.getCall() != null) {
            try {
                resultData.getCall().cancel();
                resultData.setCall(null);
            } catch (Exception e) {
            }
        }
    }
}
