package com.zenrovel.mosaic.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Objects;

/**
 * Stateless. Turns content and document URIs into file-system paths where the provider exposes
 * one.
 */
public final class FilePathResolver {
    public static final FilePathResolver INSTANCE = new FilePathResolver();

    private FilePathResolver() {
    }


    /**
     * Returns the _data column of the first row matching the query, or null if there is none.
     *
     * @param uri            The Uri to query.
     */
    public final String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // _data is the MediaStore column holding a file-system path. Only the first row is read.
        String column = "_data";
        String[] projection = new String[]{column};
        Cursor cursor = null;

        // A break leaves this block when there is no row, and null is returned. The cursor is
        // closed on every exit, including when the query or getString throws.
        noResult:
        {
            String value;
            try {
                // requireNonNull makes a null uri fail with NullPointerException before the
                // resolver is called.
                cursor = context.getContentResolver().query(Objects.requireNonNull(uri), projection, selection, selectionArgs, (String) null);
                if (cursor == null || !cursor.moveToFirst()) {
                    break noResult;
                }

                int column_index = cursor.getColumnIndexOrThrow(column);
                value = cursor.getString(column_index);
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            }

            cursor.close();
            return value;
        }

        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public final boolean isExternalStorageDocument(Uri uri) {
        return Objects.equals("com.android.externalstorage.documents", uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public final boolean isDownloadsDocument(Uri uri) {
        return Objects.equals("com.android.providers.downloads.documents", uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public final boolean isMediaDocument(Uri uri) {
        return Objects.equals("com.android.providers.media.documents", uri.getAuthority());
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public final String getPath(Context context, Uri uri) {

        // Storage Access Framework document URIs need their provider-specific document id decoded.
        // Other URIs are handled by scheme.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split;
            String type;
            if (isExternalStorageDocument(uri)) {
                // External storage document ids take the form "<volume>:<relative path>". Only the
                // primary volume maps to a path; other volumes fall through to null.
                String docId = DocumentsContract.getDocumentId(uri);
                Objects.requireNonNull(docId);
                // split drops trailing empty parts
                split = docId.split(":");
                type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                Uri contentUri;
                String id;

                if (isDownloadsDocument(uri)) {
                    id = DocumentsContract.getDocumentId(uri);
                    // The download document id is read as a numeric row id and appended to the
                    // public downloads URI.
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                    return getDataColumn(context, contentUri, (String) null, (String[]) null);
                } else if (isMediaDocument(uri)) {
                    id = DocumentsContract.getDocumentId(uri);
                    Objects.requireNonNull(id);
                    // Media document ids take the form "<type>:<row id>". The type picks the
                    // MediaStore table, and the id is matched against _id.
                    split = id.split(":");
                    type = split[0];
                    if (Objects.equals("image", type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if (Objects.equals("video", type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if (Objects.equals("audio", type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = null;
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};
                    return getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else {
            // Plain content URIs are queried directly for their _data column. File URIs already
            // carry the path.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }

            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        // Reached for unrecognised document providers, non-primary external volumes and any other
        // scheme.
        return null;
    }
}
