/*
 * Shows the app's start dialog on a given activity. The positive button only dismisses the dialog,
 * while the negative button also finishes the activity. The dialog is left cancelable, so the back
 * key closes it without finishing the activity.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sylavia.xwifi.mcdonalds.R;

public class DialogUtils {

    /**
     * The start dialog: OK closes it, cancel closes the activity as well.
     */
    public static void showDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.dialog_message)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
