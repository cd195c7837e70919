/*
 * Shows a modal text prompt titled with the hint and hands the entered text to the callback. Only
 * the OK button calls the callback, with surrounding whitespace trimmed. Cancel just closes the
 * dialog, so the caller hears nothing in that case.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.ixneren.common.ProgressCallback;

public class InputDialog {
    public static void showInputDialog(Context context, String hint, final ProgressCallback<String> callback) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(hint);

        // Single-line plain text field, final so the OK listener can read it at click time.
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = input.getText().toString().trim();
                callback.onProgress(result);
            }});

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            } });

        builder.show();
    }

}
