/*
 * Launches the app as a launcher would, under Robolectric, and prints the first screen's title and
 * list entries. It looks up the MAIN/LAUNCHER activity through the package manager instead of
 * naming a class, builds it with that same intent, and drains the main looper so posted work has
 * run before the views are read.
 */
package com.mivorio.dev680484.app751904;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the manifest's MAIN/LAUNCHER activity, and prints what its
 * screen shows. README: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {

        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws IndexOutOfBoundsException if no activity in the package matches; if
        // several match, the first one resolved is started.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getTitle());
        RecyclerView entries = (RecyclerView) activity.findViewById(R.id.recycler);
        // Only the children the RecyclerView has laid out are printed, which may be fewer than its
        // adapter holds.
        for (int i = 0; i < entries.getChildCount(); i++) {
            System.out.println("  entry: " + ((TextView) entries.getChildAt(i)).getText());
        }
    }
}
