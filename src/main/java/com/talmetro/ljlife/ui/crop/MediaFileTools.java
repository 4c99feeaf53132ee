/*
 * Turns an image Uri into a file path. A file Uri gives its own path. A document Uri from the
 * external-storage or media provider is mapped through its document id. Any other content Uri is
 * asked for its DATA column through queryData. Null comes back when no route applies or nothing is
 * found.
 */
package com.talmetro.ljlife.ui.crop;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked image's Uri (file, media content or document) to a file path.
 */
public class MediaFileTools {

    /**
     * The document check has to come before the plain content branch, because document Uris use
     * the content scheme too.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type:rest, e.g. primary:DCIM/a.jpg becomes the external
            // storage directory plus /DCIM/a.jpg.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && split.length > 1
                    && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // For a media document such as image:42, the part after the colon is the _id of
                // the row in the external Files table.
                return queryData(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            // Only the first row is read; an empty result, a null cursor or a failed query all end
            // in null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
