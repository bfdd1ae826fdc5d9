/*
 * Test helpers that find views by the text they show and tap them. The dialog helpers read
 * Robolectric's most recent dialog.
 */
package com.valrevio.cloudpn;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Reading and touching what the screen shows, as a person would. */
public class Screens {
    /** The showing SweetAlert dialog, or null. */
    public static SweetAlertDialog dialog() {
        return sweet();
    }

    private static SweetAlertDialog sweet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric keeps the latest dialog even after it is dismissed, hence the isShowing
        // check. A showing dialog of another type also gives null.
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? (SweetAlertDialog) dialog : null;
    }

    public static String dialogTitle() {
        SweetAlertDialog dialog = dialog();
        return dialog == null ? null : dialog.getTitleText();
    }

    /** The first shown view whose text contains the given text, or null. */
    public static TextView text(View root, String text) {
        // Searches depth-first, children in order. A view that is invisible or gone is skipped
        // together with everything inside it, so hidden text never matches.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // The match uses contains, not equals: "Tokyo" finds the view showing "Free Tokyo".
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a view, after the app's fast-click guard has passed. */
    public static void click(View view) {
        try {
            // Waits 550 ms, longer than the 500 ms window of G.isFastClick, before the click.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            // An interruption fails the test rather than tapping too early.
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Presses a dialog's button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL). */
    public static void press(Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
    }

    /** Taps the clickable view that holds the given text. */
    public static void tap(View root, String text) {
        View view = text(root, text);
        if (view == null) throw new AssertionError("not on screen: " + text);
        while (!view.isClickable()) view = (View) view.getParent();
        // The loop above climbs from the matched text to its nearest clickable ancestor, such as
        // the row that holds it, so the tap reaches the handler.
        view.performClick();
    }
}
