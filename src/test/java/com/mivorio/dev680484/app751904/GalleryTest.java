/*
 * Robolectric tests for the Gallery130380 screen. Before each test the legacy media store provider
 * is registered, the gallery is started, and its recycler is taken once the looper drains. The
 * tests check that every thumbnail asset is loaded and cached, that a late load skips a re-tagged
 * view, and that a tap opens the viewer at the tapped index. They also check that the long-press
 * menu shares through the provider, or saves the photo under Pictures and offers it in an
 * attach-data chooser, waiting for the storage permission. The other test classes reuse the static
 * helpers.
 */
package com.mivorio.dev680484.app751904;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo grid and the actions of its long-press menu: share and set as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The asset folder of the gallery's photos. Thumbnail and provider paths are both built by
     * appending a file name to it.
     */
    static final String FOLDER = "Gallery130380/gallery_751904_680484_130380/";
    /**
     * Group ids of the long-press menu items. contextItem looks items up by group, not by item id.
     */
    static final int WALLPAPER = 1;
    static final int SHARE = 3;

    private Application app;
    private Gallery130380 gallery;
    private RecyclerView grid;

    @Before
    public void startGallery() {

        app = RuntimeEnvironment.getApplication();
        // Registered before the gallery starts, so MediaStore calls made during a test reach
        // LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        gallery = Robolectric.buildActivity(Gallery130380.class).setup().get();
        idle();
        grid = (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    static void idle() {

        // Runs the tasks already due on the main looper, such as ImageLoadTask's onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item of the given group that a long press on the view offers. */
    static MenuItem contextItem(android.view.View view, int group) {

        // Building the menu directly runs the view's context-menu creation, as a long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // Fails the test when no item has that group, instead of returning null.
        throw new AssertionError("no item of group " + group);
    }

    static byte[] asset(String name) throws Exception {

        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FOLDER + name)) {
            return in.readAllBytes();
        }
    }

    static File wallpaperFolder() {

        // The folder under public Pictures where wallpapers are saved. Names in it start at
        // wallpaper.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Kawaii Wallpaper");
    }

    /** Asserts the attach-data chooser of the media store row that holds the file. */
    static void assertSetAsChooser(Intent chooser, File file) {

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attach intent must carry the read grant, or the receiving app could not open the
        // content URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The attach URI's last segment is the media store row id. That row's DATA column must
        // hold the saved file's path.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(attach.getData(),
                new String[] {MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=?",
                new String[] {attach.getData().getLastPathSegment()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getAbsolutePath(), row.getString(0));
        }
    }

    @Test
    public void gridShowsEveryThumbnailFromTheAssets() throws Exception {

        String[] thumbnails = app.getResources().getStringArray(R.array.Gallery130380_photo_index_files);
        assertEquals(thumbnails.length, grid.getChildCount());
        // Waits up to 200 rounds of 10 ms, about 2 seconds, for the first thumbnail's tag to
        // become null. Each round drains the looper so finished loads are delivered.
        for (int i = 0; i < 200 && grid.getChildAt(0).findViewById(R.id.thumbnail).getTag() != null; i++) {
            Thread.sleep(10);
            idle();
        }
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
            assertNotNull("thumbnail " + i, drawable);
            // Thumbnails are decoded at 120 pixels wide and shown in square views.
            assertEquals(120, drawable.getBitmap().getWidth());
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
            // a second bind takes the cached drawable
            assertTrue(drawable == ImageCache.getInstance(app).getOrLoad(FOLDER + thumbnails[i], null));
        }
    }

    @Test
    public void lateLoadLeavesARecycledViewAlone() throws Exception {

        // A view tagged with another path stands for a row that was rebound while its load ran.
        ImageView recycled = new ImageView(gallery);
        ImageLoadTask task = new ImageLoadTask(recycled, FOLDER + "photo_1.jpg");
        recycled.setTag(FOLDER + "photo_2.jpg");
        // get() waits for doInBackground, then idle() delivers onPostExecute, which must skip the
        // view because its tag names photo_2.
        task.execute().get();
        idle();
        assertNull(recycled.getDrawable());
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {

        grid.getChildAt(2).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery130380_Content.class.getName(), started.getComponent().getClassName());
        // The viewer gets the tapped position, here the third child's 2, as index_position.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressSharesThePhotoThroughTheProvider() {

        // Child 1 is photo_2.jpg, so the shared stream must point at that asset under the
        // provider's authority.
        gallery.onContextItemSelected(contextItem(grid.getChildAt(1), SHARE));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.mivorio.dev680484.app751904.provider.FileAssetProvider/"
                + FOLDER + "photo_2.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressSavesTheWallpaperAndOffersIt() throws Exception {

        // With the permission already granted, the save happens at once without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        gallery.onContextItemSelected(contextItem(grid.getChildAt(0), WALLPAPER));
        File first = new File(wallpaperFolder(), "wallpaper.jpg");
        // Child 0 is photo_1.jpg, and the saved file must hold its bytes unchanged.
        assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(first.toPath()));
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity(), first);

        // a later save takes the next free name
        gallery.onContextItemSelected(contextItem(grid.getChildAt(2), WALLPAPER));
        // wallpaper.jpg exists now, so the next save is numbered wallpaper1.jpg.
        File second = new File(wallpaperFolder(), "wallpaper1.jpg");
        assertArrayEquals(asset("photo_3.jpg"), Files.readAllBytes(second.toPath()));
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity(), second);
    }

    @Test
    public void wallpaperWaitsForThePermission() throws Exception {

        gallery.onContextItemSelected(contextItem(grid.getChildAt(1), WALLPAPER));
        // Without the permission, the gallery asks for it with request code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        shadowOf(gallery).getNextStartedActivity(); // the system's permission request
        // Nothing is written before the grant: the folder is either missing or empty.
        assertFalse(wallpaperFolder().exists() && wallpaperFolder().list().length > 0);

        // a denial does nothing
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial, no chooser or other activity is started.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // a grant resumes the wallpaper step for the chosen photo
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant carries only the permission, so the gallery must have kept the chosen photo,
        // photo_2.jpg from child 1.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File saved = new File(wallpaperFolder(), "wallpaper.jpg");
        assertArrayEquals(asset("photo_2.jpg"), Files.readAllBytes(saved.toPath()));
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity(), saved);
    }

    @Test
    public void toastFollowsTheAppsOwnWallpaperChange() {

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a change made elsewhere stays silent
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertNull(ShadowToast.getLatestToast());

        // no app takes the chooser and there is no wallpaper picker: WallpaperManager sets it
        shadowOf(app).checkActivities(true);
        gallery.onContextItemSelected(contextItem(grid.getChildAt(0), WALLPAPER));
        // The shadow records the bitmap set as the system wallpaper.
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(app)).getBitmap(
                android.app.WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // After the app's own change, the broadcast must produce the "Wallpaper set" toast.
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
