/*
 * Checks whether the device has a connected active network, and shows a one-button alert that can
 * close the calling activity.
 */
package com.lanvanix.horror_audio_book.condetector;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

public class ConnectionDetector {

    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        // getActiveNetworkInfo gives null when there is no default network, and that counts as not
        // connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows title and message with an OK button; OK finishes the activity when exit is true. */
    public void AlertDialogToOutOrExit(final Activity activity, String title, String message, final boolean exit) {
        // The dialog is built on the given activity, not on the stored context, so it belongs to
        // that activity's window.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With exit false, OK only dismisses the dialog and the activity stays
                        // open.
                        if (exit) activity.finish();
                    }
                })
                .show();
    }
}
