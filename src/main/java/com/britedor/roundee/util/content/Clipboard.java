/*
 * Copies plain text to the system clipboard, using the old text API below Honeycomb and a labelled
 * plain-text clip otherwise. Returns false only when the context, the text or the clipboard
 * service is missing.
 */
package com.britedor.roundee.util.content;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class Clipboard {
    public static boolean copy(Context context, String text) {
        if (context != null && text != null) {
            ClipboardManager clipboardManger = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManger != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    clipboardManger.setText(text);

                } else {
                    clipboardManger.setPrimaryClip(ClipData.newPlainText("COPY_TEXT", text));
                }
                return true;
            }
        }
        return false;
    }
}
