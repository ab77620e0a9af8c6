/*
 * Exercises the full-screen viewer activity under Robolectric, opened at position 1 as if that
 * photo had been tapped in the grid. Each test starts from the activity built in the @Before step,
 * with LegacyMediaStore registered and the main looper drained through GalleryTest.idle. Pages are
 * read back through the adapter and menus are driven through the activity's shadow. Started
 * intents are taken one at a time from getNextStartedActivity, so the order of the checks matters.
 * Folder, assets and context-menu ids come from GalleryTest.
 */
package com.mivorio.dev680484.app751904;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen viewer: pages, the captions toggle, share and set as wallpaper from its
 * menus.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Kept so a test can recreate the activity; viewer must be read again after recreate, because
     * the old instance is destroyed.
     */
    private ActivityController<Gallery130380_Content> controller;
    private Gallery130380_Content viewer;

    @Before
    public void openViewerAtThePhotoTapped() {

        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery130380_Content.class)
                .putExtra("index_position", 1);
        controller = Robolectric.buildActivity(Gallery130380_Content.class, intent).setup();
        viewer = controller.get();
        GalleryTest.idle();
    }

    /**
     * For a page the pager already holds, instantiateItem gives back its existing fragment, so the
     * view checked is the live page.
     */
    private View page(int position) {

        Fragment fragment = (Fragment) viewer.pagerAdapter.instantiateItem(viewer.viewPager, position);
        return fragment.getView();
    }

    private static int captionVisibility(View page) {

        return page.findViewById(R.id.caption_panel).getVisibility();
    }

    @Test
    public void startsAtTheTappedPhotoWithItsTitleAndCaption() {

        // Page 1 is the second of three photos, whose file the share test expects to be
        // photo_2.jpg.
        assertEquals(3, viewer.pagerAdapter.getCount());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        View page = page(1);
        assertEquals("Mint", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A fresh mint wallpaper", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, captionVisibility(page));
    }

    @Test
    public void captionsToggleReachesEveryLivePageAndSurvivesRecreation() {

        shadowOf(viewer).clickMenuItem(R.id.captions);
        // idleFor also runs main-looper work posted with a delay, up to one second, which a plain
        // idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // All three pages are live around position 1, so the toggle must reach the neighbours as
        // well as the current page.
        for (int position = 0; position < 3; position++) {
            assertEquals("page " + position, View.GONE, captionVisibility(page(position)));
        }

        // recreate destroys and rebuilds the activity, so this check proves the hidden-captions
        // choice carries over to the new instance.
        viewer = controller.recreate().get();
        GalleryTest.idle();
        assertEquals(View.GONE, captionVisibility(page(viewer.viewPager.getCurrentItem())));

        // Toggling again shows the captions, so the item flips the setting rather than only
        // hiding.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, captionVisibility(page(1)));
    }

    @Test
    public void shareFromTheOptionsAndTheLongPressMenu() {

        // The authority is the package name plus provider.FileAssetProvider, and the path is the
        // asset folder plus page 1's file.
        Uri expected = Uri.parse("content://com.mivorio.dev680484.app751904.provider.FileAssetProvider/"
                + GalleryTest.FOLDER + "photo_2.jpg");
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the page registers its photo for the activity's context menu
        viewer.onContextItemSelected(GalleryTest.contextItem(page(1).findViewById(R.id.photo), GalleryTest.SHARE));
        // Each getNextStartedActivity call consumes one intent, so this is the chooser from the
        // long-press, not the one from the options menu.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperAfterTheRationaleAndTheGrant() throws Exception {

        // With the rationale flag set, asking for the permission first shows an explanation
        // dialog, and its positive button goes on to the request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        viewer.onContextItemSelected(GalleryTest.contextItem(page(1).findViewById(R.id.photo), GalleryTest.WALLPAPER));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryTest.idle();
        // The same request code 2 is passed to onRequestPermissionsResult below.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(viewer).getNextStartedActivity(); // the system's permission request

        // Robolectric delivers no permission result by itself, so the grant is applied to the app
        // and the callback is called by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        File saved = new File(GalleryTest.wallpaperFolder(), "wallpaper.jpg");
        // The saved wallpaper must be byte-for-byte the page's asset before the set-as chooser is
        // checked.
        assertArrayEquals(GalleryTest.asset("photo_2.jpg"), Files.readAllBytes(saved.toPath()));
        GalleryTest.assertSetAsChooser(shadowOf(viewer).getNextStartedActivity(), saved);
    }

    @Test
    public void upGoesBack() {

        // android.R.id.home is the id the Up button sends as a menu item.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
