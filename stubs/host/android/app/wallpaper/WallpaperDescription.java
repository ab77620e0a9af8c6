package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's WallpaperManager shadow names in
 * its method signatures, and that the sdk 35 android-all jar lacks: without it WallpaperManager
 * can't load under Robolectric. Nothing calls it on sdk 35.
 */
public final class WallpaperDescription {

}
