package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.MutexLock;

/**
 * A dialog that only its buttons close, shown from a worker thread that waits for the choice.
 */
final class ConfirmDialog {

    private ConfirmDialog() { }

    /**
     * Shows title (may be null) and message with a positive button and, when negName is not
     * null, a negative one; returns the result of the button pressed. posAction (may be null)
     * runs on the UI thread when the positive button is pressed.
     */
    static NZResult<Void> show(final Activity activity, String title, String message,
            String posName, final NZResult<Void> posResult, final Runnable posAction,
            String negName, final NZResult<Void> negResult) {
        final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock();

        final AlertDialog.Builder builder = DialogManager.createAlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(posName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (posAction != null) {
                    posAction.run();
                }
                dialogLock.setContent(posResult);
                dialogLock.unlock();
            }
        });
        if (negName != null) {
            builder.setNegativeButton(negName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogLock.setContent(negResult);
                    dialogLock.unlock();
                }
            });
        }
        builder.setCancelable(false);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });

        dialogLock.lock();
        return dialogLock.getContent();
    }
}
