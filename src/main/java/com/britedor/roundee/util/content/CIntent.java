package com.britedor.roundee.util.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.britedor.roundee.util.type.MediaType;

import java.io.File;

public class CIntent {

    /**
     * Asks the media scanner to index the file, so galleries list it.
     */
    public static void scanFile(Context context, String path) {
        if (context != null && path != null) {
            // The intent is sent as a broadcast, so the method returns without waiting for the
            // scan to finish.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }

    /**
     * Opens the file in a viewer: video/* for VIDEO, image/* otherwise.
     */
    public static void viewCallery(Context context, MediaType mediaType, String filePath) {
        if (context != null && filePath != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), mediaType == MediaType.VIDEO ? "video/*" : "image/*");
            // No viewer is checked for beforehand, so if none can handle the MIME type,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(intent);
        }
    }
}
