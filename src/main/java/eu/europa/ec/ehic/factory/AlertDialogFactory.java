/*
 * Builds the app's error alert dialogs from a fixed set of integer ids. showDialog maps each known
 * id to a title, a message and an OK label taken from string resources, then hands them to
 * createSimpleDialog, which assembles the dialog through an AlertDialog.Builder. Every known id
 * gives a cancelable dialog with one button, and that button reports to the caller's click
 * listener. The arguments bundle is never read. An unknown id yields null, so callers must check
 * the result before using it.
 */
package eu.europa.ec.ehic.factory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelsavia.commons.log.Log;

import eu.europa.ec.ehic.R;

/**
 * {@link AlertDialog} factory.
 */
public class AlertDialogFactory {

    // Defines identifiers for error messages
    public static final int DIALOG_ERROR_NETWORK = 25300;
    /**
     * The ids run consecutively from 25300, but not in the order of their names. Each must stay
     * distinct, since showDialog's switch matches on these values.
     */
    public static final int DIALOG_ERROR_CONTENT_UNAVAILABLE_FOR_COUNTRY = 25301;
    public static final int DIALOG_SD_NOT_MOUNTED = 25302;
    public static final int DIALOG_ERROR_CONTENT_UNAVAILABLE_FOR_LANGUAGE = 25303;


    /**
     * The returned dialog is created here but not shown. All four known ids share the generic
     * error title and OK label and differ only in the message.
     */
    public static Dialog showDialog(Context context, int id, DialogInterface.OnClickListener clickListener,
                                    Bundle arguments) {

        Dialog alertDialog;
        switch (id) {
            case DIALOG_ERROR_NETWORK:
                alertDialog = createSimpleDialog(context, context.getString(R.string.title_generic_error),
                        context.getString(R.string.label_error_connection),
                        context.getString(R.string.action_generic_ok), null, null, true, clickListener);
                break;

            case DIALOG_SD_NOT_MOUNTED:
                alertDialog = createSimpleDialog(context, context.getString(R.string.title_generic_error),
                        context.getString(R.string.label_error_external_storage_not_mounted),
                        context.getString(R.string.action_generic_ok), null, null, true, clickListener);
                break;

            // The two content-unavailable cases also write a verbose log line before building
            // their dialog.
            case DIALOG_ERROR_CONTENT_UNAVAILABLE_FOR_COUNTRY:
                Log.v(AlertDialogFactory.class.getName(), "Unavailable in your country");
                alertDialog = createSimpleDialog(context, context.getString(R.string.title_generic_error),
                        context.getString(R.string.dialog_content_error_content_unavailable_for_country),
                        context.getString(R.string.action_generic_ok), null, null, true, clickListener);
                break;

            case DIALOG_ERROR_CONTENT_UNAVAILABLE_FOR_LANGUAGE:
                Log.v(AlertDialogFactory.class.getName(), "Unavailable in your language");
                alertDialog = createSimpleDialog(context, context.getString(R.string.title_generic_error),
                        context.getString(R.string.dialog_content_error_content_unavailable_for_language),
                        context.getString(R.string.action_generic_ok), null, null, true, clickListener);
                break;


            // Any other id, for example 25304, falls through to here and returns null.
            default:
                alertDialog = null;
                break;
        }


        return alertDialog;
    }

    /**
     * Each null text skips its builder step, so a null label leaves that button off the dialog.
     * All buttons share the one listener, which tells them apart by the which argument it
     * receives.
     */
    private static Dialog createSimpleDialog(Context context, String title, String message, String positiveButton,
                                             String negativeButton, String neutralButton, boolean cancelable,
                                             DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, clickListener);
        }

        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, clickListener);
        }

        if (neutralButton != null) {
            builder.setNeutralButton(neutralButton, clickListener);
        }

        // With cancelable true, the back key can dismiss the dialog without any button's listener
        // being called.
        builder.setCancelable(cancelable);
        return builder.create();
    }

}
