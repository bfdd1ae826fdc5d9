/*
 * stubs/: replacement for com.github.jjobes.htmldialog, which no registry serves. A dialog with
 * an HTML title, an HTML page given as text, and an optional negative and positive button.
 */
package com.github.jjobes.htmldialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;

public class HtmlDialog extends DialogFragment {
    public static final String TAG = "HtmlDialog";
    private Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView page = new WebView(getActivity());
        page.loadDataWithBaseURL(null, builder.html, "text/html", "utf-8", null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle(Html.fromHtml(builder.title))
                .setView(page);
        if (builder.showNegative) {
            dialog.setNegativeButton(builder.negativeText, (d, which) -> builder.listener.onNegativeButtonPressed());
        }
        if (builder.showPositive) {
            dialog.setPositiveButton(builder.positiveText, (d, which) -> builder.listener.onPositiveButtonPressed());
        }
        return dialog.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (builder.listener != null) builder.listener.onDialogCancel();
    }

    public void show() {
        show(builder.fragmentManager, TAG);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private String title = "";
        private String html = "";
        private String negativeText = "";
        private String positiveText = "";
        private boolean showNegative;
        private boolean showPositive;
        private HtmlDialogListener listener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHtmlContent(String html) {
            this.html = html;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setListener(HtmlDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowNegativeButton(boolean show) {
            this.showNegative = show;
            return this;
        }

        public Builder setShowPositiveButton(boolean show) {
            this.showPositive = show;
            return this;
        }

        public HtmlDialog build() {
            HtmlDialog dialog = new HtmlDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
