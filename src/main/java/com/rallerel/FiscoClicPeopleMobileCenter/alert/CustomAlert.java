/*
 * Shows an AlertDialog with the given title, message and one OK button; a null listener lets OK
 * simply dismiss it.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.alert;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class CustomAlert {

    private final Context context;

    public CustomAlert(Context context) {
        this.context = context;
    }

    public void showFailedAlertLong(String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", onOk)
                .show();
    }
}
