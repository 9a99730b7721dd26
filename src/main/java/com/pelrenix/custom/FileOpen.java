/*
 * Hands a file to another app for viewing by wrapping it in a content URI from the app's
 * FileProvider and granting read access on the intent.
 */
package com.pelrenix.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileOpen {
    /**
     * Opens the file in a viewer app, through the app's FileProvider, with the MIME type that its
     * extension gives.
     */
    public static void openFile(Context context, File file) throws IOException {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        // Lower-cases the text after the last dot, so "song.MP3" gives "mp3"; a name with no dot
        // yields the whole name.
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
