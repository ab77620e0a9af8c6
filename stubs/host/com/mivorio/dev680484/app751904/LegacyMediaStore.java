package com.mivorio.dev680484.app751904;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the media store of the older Android that the wallpaper code was written for,
 * which Robolectric's host (sdk 35) does not have: its images take the _data column (the file's
 * path), are found by it, and get content://media/external/images/media/&lt;id&gt;. Registered
 * for MediaStore.AUTHORITY by the start and the tests.
 */
public class LegacyMediaStore extends ContentProvider {

    private static final String IMAGES = "images";

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {

        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + IMAGES + " (" + MediaStore.Images.Media._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MediaStore.Images.Media.DATA + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // The uri is ignored, so an id appended to it narrows nothing, unlike Android's media
        // store, which limits an item uri to that row; delete and update do the same.
        return database.query(IMAGES, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long id = database.insert(IMAGES, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {

        return "image/*";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return database.delete(IMAGES, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return database.update(IMAGES, values, selection, selectionArgs);
    }
}
