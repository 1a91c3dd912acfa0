/*
 * Wraps an AlertDialog.Builder in a fluent Builder whose setters each forward to the framework
 * builder and return this for chaining. create builds the dialog without showing it, while
 * showDialog builds and shows it in one step. Buttons take either a string resource or plain text,
 * and the confirm and cancel variants fill the positive and negative buttons.
 */
package com.ralvovio.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A message dialog: title, message or view, and a confirm and a cancel button. */
public class MessageDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitleRes(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder setTitleText(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessageText(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textRes, listener);
            return this;
        }

        /**
         * Fills the same slot as setPositiveButton, so whichever of the two is called last sets
         * the button.
         */
        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /**
         * The listener receives key events while the dialog has focus, the back key among them.
         */
        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {
            builder.setOnKeyListener(listener);
            return this;
        }

        public AlertDialog create() {
            return builder.create();
        }

        public AlertDialog showDialog() {
            return builder.show();
        }
    }
}
