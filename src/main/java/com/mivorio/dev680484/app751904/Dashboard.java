/*
 * Answers the base screens' hooks for the launcher: the action bar is hidden, the title is the app
 * name, and the rated answer is read from stored preferences.
 */
package com.mivorio.dev680484.app751904;

/**
 * The launcher: the dashboard of the app's screens, with a content ad and no Up arrow.
 */
public class Dashboard extends DashboardActivity {

    private static final MivorioActivity.AppState appState = new MivorioActivity.AppState();

    @Override
    protected boolean shouldShowAds() {

        return true;
    }

    @Override
    protected boolean shouldHideActionBar() {

        return true;
    }

    @Override
    protected boolean showAds() {

        // With this false, setupActivity never calls initAds, whatever isAppRated returns.
        return false;
    }

    @Override
    protected String getActivityTitle() {

        return getString(R.string.app_name);
    }

    @Override
    protected boolean isAppRated() {

        // Reads the key "rated_none", so the answer stays false until true is stored under that
        // key.
        return appState.check(this, "none");
    }
}
