/*
 * Resolves a picked file's Uri to a path by trying, in order: the plain path of a file Uri, a path
 * built from an external-storage document id, then the provider's "_data" column. If none of these
 * applies, it falls back to the Uri's own path.
 */
package com.pelvatro.dataModels;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns a picked file's Uri into a file system path.
 */
public class FilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A document on shared storage, e.g. "primary:SuperBibleBackup/backup.txt".
        if (DocumentsContract.isDocumentUri(context, uri) && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Only the part after the last colon is kept; an id without a colon is used whole.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return Environment.getExternalStorageDirectory() + "/" + split[split.length - 1];
        }
        // try-with-resources closes the cursor whichever way the block ends.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Reached when the query fails, returns null or returns no rows.
        return uri.getPath();
    }
}
