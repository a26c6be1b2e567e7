/*
 * Builds every alert dialog the SDK shows; ConfirmDialog gets its builder here.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Creates the SDK's dialogs.
 */
public class DialogManager {

    private DialogManager() {
        // No instance.
    }

    public static AlertDialog.Builder createAlertDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }
}
