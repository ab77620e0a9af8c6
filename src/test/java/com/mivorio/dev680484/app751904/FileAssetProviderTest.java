/*
 * Tests the manifest's FileAssetProvider through the app's ContentResolver, as another app would
 * use it. A URI made of the authority plus an asset path must stream the asset's bytes, report
 * image/jpeg, and answer a query with display name, size and MIME type. An unknown asset must fail
 * to open and must have no size column.
 */
package com.mivorio.dev680484.app751904;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Another app reads a shared photo through the manifest's FileAssetProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * The path after this prefix is the asset path, for example GalleryTest.FOLDER followed by
     * photo_3.jpg.
     */
    private static final String AUTHORITY = "content://com.mivorio.dev680484.app751904.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesTheAssetItsSizeAndType() throws Exception {

        Uri uri = Uri.parse(AUTHORITY + GalleryTest.FOLDER + "photo_3.jpg");
        // Read straight from the assets, to compare with what the provider serves.
        byte[] asset = GalleryTest.asset("photo_3.jpg");

        try (InputStream in = resolver.openInputStream(uri)) {
            // The bytes must match exactly, so the provider passes the asset through unchanged.
            assertArrayEquals(asset, in.readAllBytes());
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name is only the last path segment, without the folder.
            assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
            // _size must equal the asset's length in bytes.
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
        }
    }

    @Test
    public void unknownAssetIsNotFound() throws Exception {

        Uri uri = Uri.parse(AUTHORITY + GalleryTest.FOLDER + "missing.jpg");
        try {
            resolver.openInputStream(uri).close();
            fail();
        } catch (FileNotFoundException e) {
            // The message must name the whole URI.
            assertEquals("Unable to open file " + uri, e.getMessage());
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // A missing asset still yields a cursor, but without a _size column, so getColumnIndex
            // returns -1.
            assertEquals(-1, cursor.getColumnIndex("_size"));
        }
    }
}
