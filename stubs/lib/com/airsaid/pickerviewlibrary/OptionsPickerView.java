/*
 * stubs/: replacement for the picker dialog of com.airsaid:pickerview, which no registry serves.
 * Only the members the app calls: a dialog with one wheel of options, a title, a cancel and a
 * submit button; submit reports the chosen index.
 */
package com.airsaid.pickerviewlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3);
    }

    private final Context context;
    private boolean cancelable = true;
    private String title = "";
    private String cancelText = "Cancel";
    private String submitText = "OK";
    private OnOptionsSelectListener listener;
    private ArrayList<T> items = new ArrayList<>();
    private int selected;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setSubmitText(String text) {
        this.submitText = text;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void setPicker(ArrayList<T> items) {
        this.items = items;
    }

    public void setSelectOptions(int option) {
        this.selected = option;
    }

    public void show() {
        NumberPicker wheel = new NumberPicker(context);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(labels.length - 1, 0));
        if (labels.length > 0) wheel.setDisplayedValues(labels);
        wheel.setValue(Math.min(Math.max(selected, 0), wheel.getMaxValue()));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheel)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(submitText, (dialog, which) -> {
                    selected = wheel.getValue();
                    // This stub has only one wheel, so option2 and option3 always arrive as 0. The
                    // library can also show a second and a third linked wheel and reports the
                    // index chosen on each.
                    if (listener != null) listener.onOptionsSelect(selected, 0, 0);
                })
                .show();
    }
}
