/*
 * Serves files packaged in the app's assets through content URIs, taking the URI path without its
 * leading slash as the asset path. onCreate must run first, because it caches the AssetManager
 * that every read uses. The two asset-opening methods return a descriptor from openFd and report
 * any I/O failure as FileNotFoundException with a localized message. query answers with a one-row
 * cursor holding the name, the size when known, a fixed JPEG type and a data column. Insert,
 * update and delete change nothing.
 */
package com.mivorio.dev680484.app751904;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider that serves files from the app's assets by path.
 *
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Assigned in onCreate; null before that.
     */
    private AssetManager assetManager;

    /**
     * Get error message
     *
     * @param uri The uri.
     * @return Error message.
     */
    private static String getErrorMessage(Uri uri) {

        // The failing uri is passed as the format argument of the string resource.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file,
                uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public String getType(Uri uri) {

        // The same type is reported for every uri, whatever the asset.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public boolean onCreate() {

        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        final String assetPath = uri.getPath().substring(1);
        String message;
        if (null == assetPath) {
            message = getErrorMessage(uri);
            throw new FileNotFoundException(message);
        }
        try {
            // An asset that openFd cannot open as a descriptor, such as a compressed one, throws
            // IOException, which is reported as file not found.
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            message = getErrorMessage(uri);
            throw new FileNotFoundException(message);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {

        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {

        // The path is mapped as in openAssetFile; mimeTypeFilter and opts are not consulted.
        final String assetPath = uri.getPath().substring(1);
        String message;
        if (null == assetPath) {
            message = getErrorMessage(uri);
            throw new FileNotFoundException(message);
        }
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            message = getErrorMessage(uri);
            throw new FileNotFoundException(message);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        final String assetPath = uri.getPath().substring(1);
        // A size of 0 also stands for any asset that could not be opened.
        long assetSize;
        if (null == assetPath) {
            assetSize = 0;
        } else {
            try {
                AssetFileDescriptor afd = assetManager.openFd(assetPath);
                if (null == afd) {
                    assetSize = 0;
                } else {
                    assetSize = afd.getLength();
                    // The descriptor is opened only to read its length, so it is closed right
                    // away, and a failed close is ignored.
                    try {
                        afd.close();
                    } catch (IOException e) {
                        // go on
                    }
                }
            } catch (IOException e) {
                assetSize = 0;
            }
        }
        String[] columns;
        // When the size is 0, the _size column is left out rather than reported, so the row holds
        // three values instead of four.
        if(0 == assetSize) {
            columns = new String[] {"_display_name", "mime_type", "_data"};
        } else {
            columns = new String[] {"_display_name", "_size", "mime_type", "_data"};
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        // Both _display_name and _data hold the last path segment, for example a.jpg for
        // /img/a.jpg.
        cursor.addRow((0 == assetSize)
                ? new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[] {uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }
}
