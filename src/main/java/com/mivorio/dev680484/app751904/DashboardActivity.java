/*
 * Abstract base for dashboard screens that, on creation, either turns off the action bar's up
 * button or finds this activity's position in the list returned by getActivityClasses. Subclasses
 * decide through shouldHideActionBar and shouldShowAds which branch runs and whether a content ad
 * is placed. The options menu inflates the dashboard menu and adds an always-shown share item,
 * which is handled here; other items go to OptionsMenuHandler first and then to the superclass.
 * onDestroy clears the drawables of the held image view, if one is set.
 */
package com.mivorio.dev680484.app751904;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    private ImageView imageView;

    /**
     * Index into getActivityClasses(). -1 means this activity was not found there.
     */
    int selectedIndex = -1;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // handle action bar
        if(shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        } else if(selectedIndex == -1) {
            String[] activities = getActivityClasses();
            String currentActivity = getClass().getName();
            // Entries are names relative to the package: with package p.q, the entry "Main"
            // matches the class p.q.Main.
            String packPrefix = getPackageName() + '.';
            for(int i = 0, N = activities.length; i < N; i++) {
                if(currentActivity.equals(packPrefix + activities[i])) {
                    selectedIndex = i;
                    // Stopping here keeps the first matching index when an entry appears more than
                    // once.
                    break;
                }
            }
        }
        if(shouldShowAds()) {
            AdHelper.setupContentAd(this,
                    (LinearLayout) findViewById(R.id.contentAdLayout));
        }
        // This runs for every dashboard created, whether or not a content ad was placed above.
        AdHelper.onScreenCreated();
    }

    /**
     * Return true if an ad should be placed in the content ad layout.
     */
    protected abstract boolean shouldShowAds();

    /**
     * Return true if the action bar should be adjusted instead of looking up the
     * navigation index of this activity.
     */
    protected abstract boolean shouldHideActionBar();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // The share item is still added when no inflater is available, so the menu is never left
        // without it.
        if(inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // add the share action
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // clear drawables
        ImageView view = imageView;
        // Drawables are dropped and the field cleared only when a view is held, so a repeated call
        // does nothing.
        if(view != null) {
            view.setImageDrawable(null);
            view.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share is checked before OptionsMenuHandler, so that handler never receives the share id.
        if(R.id.share == item.getItemId()) {
            // trigger share
            startActivity(FeatureFlags.createShareIntent(this));
            return true;
        }
        // A true result from the handler consumes the item; otherwise the superclass gets it.
        if(OptionsMenuHandler.onOptionsItemSelected(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }
}
