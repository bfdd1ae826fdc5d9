/*
 * stubs/: replacement for com.github.jjobes.htmldialog, which no registry serves.
 */
package com.github.jjobes.htmldialog;

public abstract class HtmlDialogListener {
    public abstract void onNegativeButtonPressed();

    public abstract void onPositiveButtonPressed();

    public void onDialogCancel() {
    }
}
