// Stand-in for material-dialogs 0.8.x (com.afollestad.materialdialogs).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogWrapper {

    /** The framework's AlertDialog.Builder. */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
