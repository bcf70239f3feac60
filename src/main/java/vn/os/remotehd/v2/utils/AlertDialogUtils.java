/*
 * Shows a modal message dialog with an OK button and, when asked, a Cancel button, and reports the
 * press to an optional listener.
 */
package vn.os.remotehd.v2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtils {

    public static void showInfoDialog(Context context, String title, String message, boolean showCancel,
                                      final IOnDialogClickListener listener) {
        // Not cancelable, so back and outside touches do nothing; the dialog closes only through
        // its buttons, and with showCancel false OK is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed: the button then only closes the dialog.
                        if (listener != null) listener.onClickOk();
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onClickCancel();
                }
            });
        }
        builder.show();
    }
}
