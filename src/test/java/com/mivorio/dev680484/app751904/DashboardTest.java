/*
 * Robolectric tests that start the launcher Dashboard and check several things: its title and
 * missing Up arrow, its single entry and what a tap starts, the share menu's chooser, Up on the
 * gallery, the Glide module read from the manifest, the column count by screen width, and that the
 * recycler drops its adapter once detached. startDashboard runs the whole start lifecycle and then
 * drains the main looper, so posted work is done before the asserts.
 */
package com.mivorio.dev680484.app751904;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher dashboard, its grid and entries, Up and Glide's set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Dashboard startDashboard() {

        // setup() drives create, start, post-create, resume and visible in order, so the recycler
        // is attached before the checks.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Borrowed from GalleryTest: draining the main looper runs the tasks posted during
        // start-up.
        GalleryTest.idle();
        return dashboard;
    }

    private static RecyclerView entries(Dashboard dashboard) {

        return (RecyclerView) dashboard.findViewById(R.id.recycler);
    }

    @Test
    public void dashboardShowsOneEntryPerActivityWithoutUp() {

        Dashboard dashboard = startDashboard();

        assertEquals("Wallpaper Gallery", dashboard.getTitle().toString());
        ActionBar actionBar = dashboard.getSupportActionBar();
        // Masking the display options with DISPLAY_HOME_AS_UP leaves 0 only when the Up arrow is
        // off.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView entries = entries(dashboard);
        // The child count equals the item count here because all the rows fit after layout. One
        // child means activity_000_classes names one activity.
        assertEquals(1, entries.getChildCount());
        // The row shows the activity's manifest label, not its class name.
        assertEquals("Gallery", ((TextView) entries.getChildAt(0)).getText().toString());
    }

    @Test
    public void entryStartsItsActivity() {

        Dashboard dashboard = startDashboard();
        entries(dashboard).getChildAt(0).performClick();

        // getNextStartedActivity pops the recorded intents in order, so each call sees the next
        // one started.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery130380.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void shareMenuTellsOfTheAppAndItsStorePage() {

        Dashboard dashboard = startDashboard();
        shadowOf(dashboard).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the wrapped send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Wallpaper Gallery"));
        // The text ends with the store page of this package, built from the package id passed to
        // share_app_text.
        assertTrue(text, text.endsWith("details?id=com.mivorio.dev680484.app751904"));
    }

    @Test
    public void upOnTheGalleryGoesBack() {

        Gallery130380 gallery = Robolectric.buildActivity(Gallery130380.class).setup().get();
        ActionBar actionBar = gallery.getSupportActionBar();
        // On the gallery the Up bit is set, unlike on the dashboard.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        shadowOf(gallery).clickMenuItem(android.R.id.home);
        // Up becomes a back press, and with nothing else in the task the gallery finishes.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void glideAppliesTheModuleOfTheManifest() throws Exception {

        // ManifestParser reads the GlideModule entries from the manifest. Exactly one must be
        // there, and it must be GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        // getDecodeFormat is not public, so reflection is used to read the format the module
        // chose.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void gridWidensOnAWideScreen() {

        // At 800dp wide the grid grows from PREFERRED_COLUMNS to 3 columns.
        GridLayoutManager grid = (GridLayoutManager) entries(startDashboard()).getLayoutManager();
        assertEquals(3, grid.getSpanCount());
    }

    @Test
    public void gridKeepsItsColumnsOnANarrowScreen() {

        GridLayoutManager grid = (GridLayoutManager) entries(startDashboard()).getLayoutManager();
        // With the default qualifiers the span count stays at PREFERRED_COLUMNS, which is 2.
        assertEquals(MivorioRecyclerActivity.PREFERRED_COLUMNS, grid.getSpanCount());
    }

    @Test
    public void recyclerDropsItsAdapterWhenItLeavesTheWindow() {

        RecyclerView entries = entries(startDashboard());
        ((ViewGroup) entries.getParent()).removeView(entries);
        // Removing the recycler from its parent detaches it from the window, and its adapter must
        // then be null.
        assertNull(entries.getAdapter());
    }
}
