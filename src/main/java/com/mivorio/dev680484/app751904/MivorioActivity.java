/*
 * Subclasses supply the layout, title, activity list and the ad and rating answers through
 * abstract hooks. They call setupActivity from their own creation, or setMaterialTheme, which
 * applies the detail theme first. setupActivity runs the hooks in a fixed order: layout, then
 * title and Up arrow, then ads. Up presses go to OptionsMenuHandler before the default handling.
 */
package com.mivorio.dev680484.app751904;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: lays out the screen, titles it, turns the Up arrow on and places ads
 * unless the app is rated.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Whether the app is rated in a market. The answer is kept in the app's SharedPreferences and
     * is false until known.
     */
    public static class AppState {

        static final String PREFERENCES = "app_state";

        /**
         * A missing preferences file or an unknown key both give false, the default. Passing
         * "none" reads the key "rated_none".
         */
        public boolean check(Activity activity, String market) {

            return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getBoolean("rated_" + market, false);
        }
    }

    protected abstract boolean showAds();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract boolean isAppRated();

    /**
     * Sets the content view.
     */
    protected abstract void initLayout();

    /**
     * Places the screen's ads: subclasses show their banner after calling this, which has nothing
     * of its own to set up.
     */
    public void initAds() {

    }

    /**
     * The theme of the detail screens: the unpinned style without a background image.
     */
    protected int getDetailTheme() {

        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setupActivity() {

        // The layout is set before anything else, so the title, action bar and ads apply to the
        // screen's final content view.
        initLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme provides none, so the Up arrow is enabled only
        // when a bar exists.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Ads are placed only when the subclass asks for them and isAppRated is false. A rated app
        // never reaches initAds.
        if(showAds() && !isAppRated()) {
            initAds();
        }
    }

    protected void setMaterialTheme() {

        // The theme must be set before setupActivity inflates the layout, or the views would be
        // built with the previous theme.
        setTheme(getDetailTheme());
        setupActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items that OptionsMenuHandler does not claim fall back to the framework's default
        // handling.
        return OptionsMenuHandler.onOptionsItemSelected(this, item)
                || super.onOptionsItemSelected(item);
    }
}
