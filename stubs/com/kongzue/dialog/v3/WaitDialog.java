/* Stand-in for DialogV3's WaitDialog (com.kongzue.dialog, not served): one progress dialog at a time. */
package com.kongzue.dialog.v3;

import android.app.ProgressDialog;
import android.content.Context;

import com.kongzue.dialog.util.BaseDialog;

public class WaitDialog extends BaseDialog {
    private static WaitDialog current;

    public static WaitDialog show(Context context, String message) {
        dismiss();
        current = new WaitDialog();
        current.dialog = ProgressDialog.show(context, null, message, true, false);
        return current;
    }

    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
            current = null;
        }
    }
}
