/*
 * Shows a swipeable pager of photos bundled as app assets. Each page has a caption that can be
 * toggled, and the current photo can be shared or set as the wallpaper. The asset names in the
 * photo-files string array drive the adapter's page count, each page's fragment, and the paths
 * that the share and wallpaper actions use. Setting a wallpaper first asks for storage write
 * permission. It then copies the asset into the public Pictures folder, registers the copy with
 * the media store and offers an attach chooser, with direct wallpaper writes as a fallback. The
 * captionsVisible flag is shared by the menu, the page callbacks and saved state, and
 * wallpaperPending links a direct write to the toast shown when the wallpaper-changed broadcast
 * arrives.
 */
package com.mivorio.dev680484.app751904;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery130380_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Held statically, so every instance of this screen shares one state object; isAppRated
	 * queries it.
	 */
	private static MivorioActivity.AppState appState = new MivorioActivity.AppState();

	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;

	int lastPosition = -1;

	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean useIntentPosition = true;
	/**
	 * Off when FeatureFlags reports a restricted build; it gates the wallpaper menu entries and
	 * the whole of setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isRestricted();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write. It is cleared when that write fails, or by
	 * the receiver after it shows the success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsEnabled; onCreate then overwrites it from saved state when there is any.
	 */
	private boolean captionsVisible = captionsEnabled;
	private ImageCache imageCache = null;

	private Uri prepareImageUri(int position, boolean wallpaper) {
		Uri imageUri = null;
		String path = getPhotoPath(position);
		if (path != "") {
			Uri uri = Uri.parse(path);
			if (uri == null) {
				return null;
			}

			String fileName = uri.getLastPathSegment();
			// Takes everything from the last dot onward, for example ".png" for "cat.png".
			String extension = fileName.substring(fileName.lastIndexOf("."));

			String imageName;
			if (wallpaper) {
				if (fileName != null && !"".equals(fileName)) {
					extension = fileName.substring(fileName.lastIndexOf("."));
					imageName = "wallpaper";
				} else {
					imageName = "wallpaper";
					extension = ".jpg";
				}
			} else {
				if (fileName == null || "".equals(fileName)) {
					extension = ".jpg";
					imageName = "image";
				} else {
					imageName = fileName;
				}
			}

			File downloadFolder;
			// From API 8 the system's public Pictures directory is used; older devices build the
			// same path by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				downloadFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kawaii Wallpaper");
			else
				downloadFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Kawaii Wallpaper");

			if (!downloadFolder.exists()) {
				// Creates the folder and any missing parents before a unique name is chosen inside
				// it.
				downloadFolder.mkdirs();
			}

			String downloadPath = downloadFolder.getAbsolutePath();
			if (downloadPath != null) {
				downloadPath = uniqueFileUri(downloadPath, imageName, extension);
			}

			File downloadedFile = null;
			if (downloadPath != null) {
				imageUri = Uri.parse(downloadPath);
				if (imageUri != null) {
					downloadedFile = new File(imageUri.getPath());
				}
			}

			if (downloadedFile != null) {
				// An IOException here is logged and shown, and no uri is returned.
				try {
					// openFd only works on assets stored uncompressed; otherwise it throws an
					// IOException, which the catch below handles.
					AssetFileDescriptor afd = getResources().getAssets().openFd(path);
					copyAsset(afd, downloadedFile);
					// Tells the media scanner about the new file so that gallery apps and the
					// media store can see it.
					Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
					sendBroadcast(updateIntent);
				} catch (IOException e) {
					e.printStackTrace();
					imageUri = null;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		return imageUri;
	}

	// Appends a counter to the name until no file with that name exists
	private static String uniqueFileUri(String downloadPath, String fileName, String extension) {
		String imageName = fileName + extension;
		int copyNumber = 0;
		File file = new File(downloadPath, imageName);
		while (file.exists()) {
			copyNumber++;
			imageName = fileName + copyNumber + extension;
			file = new File(downloadPath, imageName);
		}
		return "file://" + downloadPath + File.separator + imageName;
	}

	/**
	 * Positions outside the adapter range are ignored, such as position + 1 on the last page
	 * during a scroll. instantiateItem returns the fragment the adapter already holds for that
	 * position, or builds one through getItem.
	 */
	private void updateFragment(int position, boolean captionsVisible, boolean animate) {
		if ((position >= 0) && (position < pagerAdapter.getCount())) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if (fragment != null) {
				fragment.setCaptions(captionsVisible, animate);
			}
		}
	}

	/**
	 * Streams the asset into outFile in 8 KB chunks. Both streams are closed in the finally block,
	 * and an IOException is printed and rethrown so prepareImageUri can report the failure.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File outFile)
			throws IOException {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		byte[] buffer = new byte[8192];

		try {
			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds a chooser around an ACTION_SEND jpeg intent. Its stream is a content uri under the
	 * app's FileAssetProvider authority, with the asset path appended. It returns null when
	 * sharing is off or the position has no photo.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String path = getPhotoPath(position);
			if (path != "") {
				Uri contentUri = Uri
						.parse("content://com.mivorio.dev680484.app751904.provider.FileAssetProvider/"
								+ path);
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
			} else {
				shareIntent = null;
			}
			if (shareIntent != null) {
				shareIntent = Intent.createChooser(shareIntent,
						getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	/**
	 * Maps a pager position to an asset path by prefixing the gallery folder to the name in the
	 * string array. For example, position 0 with name "a.jpg" gives
	 * "Gallery130380/gallery_751904_680484_130380/a.jpg". Out-of-range positions give "", which
	 * callers treat as "no photo".
	 */
	private String getPhotoPath(int position) {
		Resources res = getResources();
		String[] paths = res.getStringArray(R.array.Gallery130380_photo_files);
		if (position >= 0 && position < paths.length) {
			String name = paths[position];
			if (name != "") {
				return "Gallery130380/gallery_751904_680484_130380/" + name;
			}
		}
		return "";
	}


	/**
	 * Takes one of two routes. Before Gingerbread, when WallpaperSupport is not supported, the
	 * asset is streamed straight into WallpaperManager. Otherwise the saved copy from
	 * prepareImageUri is found in the media store (or inserted there) and handed to an
	 * ACTION_ATTACH_DATA chooser so the user picks the app that applies it.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// Older devices set the wallpaper directly from the asset
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.isSupported()) {
				String path = getPhotoPath(position);
				if (path != "") {
					InputStream stream = null;
					try {
						// Set before setStream so that the wallpaper-changed broadcast caused by
						// this write finds it true and shows the success toast.
						wallpaperPending = true;
						stream = getResources().getAssets()
								.open(path);
						WallpaperManager manager = WallpaperManager
								.getInstance(this);
						manager.setStream(stream);
					} catch (IOException ioe) {
						wallpaperPending = false;
						Toast toast = Toast.makeText(this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG);
						toast.show();
					} finally {
						if (stream != null) try { stream.close(); } catch (IOException e) { }
					}
				}
				// Returning here keeps old devices off the chooser route below.
				return;
			}
			if (wallpaperEnabled) {
				String path = getPhotoPath(position);
				if (path != "") {
					// wallpaperEnabled is true at this point, so the copy is named "wallpaper"
					// plus a counter and extension.
					Uri contentImageUri = prepareImageUri(position, wallpaperEnabled);
					// Stops when no saved copy could be produced.
					if (contentImageUri == null) return;
					String contentImageUriPath = new File(contentImageUri.getPath())
							.getAbsolutePath();
					Uri outputImageUri = null;
					// Look up the saved copy in the media store, adding it if missing
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { contentImageUriPath }, null);
					// An existing row's id becomes a content uri such as EXTERNAL_CONTENT_URI/42.
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						outputImageUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(id));
					} else {
						// A row is inserted only for a copy that exists on disk; otherwise
						// outputImageUri stays null and nothing is launched.
						if (new File(contentImageUriPath).exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									contentImageUriPath);
							outputImageUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
						}
					}
					if (cursor != null) cursor.close();
					if (outputImageUri != null) {
						Intent attachIntent = new Intent(
								Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(outputImageUri,
								"image/*");
						attachIntent.putExtra("mimeType", "image/*");
						// These grants let the chosen app read the media store uri it receives.
						attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
								| Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Intent chooser = Intent.createChooser(
								attachIntent,
								getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// Reached when no activity can handle the chooser. The
							// WallpaperSupport fallback is preferred; otherwise the asset is
							// written directly as on old devices.
							if (WallpaperSupport.isFallbackAvailable()) {
								WallpaperSupport.showFallback(this);
							} else {
								try {
									if (path != "") {
										InputStream stream = null;
										try {
											wallpaperPending = true;
											stream = getResources()
													.getAssets().open(path);
											WallpaperManager manager = WallpaperManager
													.getInstance(this);
											manager.setStream(stream);
										} catch (IOException ioe) {
											wallpaperPending = false;
											Toast toast = Toast
													.makeText(
															this,
															R.string.failed_to_set_wallpaper,
															Toast.LENGTH_LONG);
											toast.show();
										} finally {
											if (stream != null) try { stream.close(); } catch (IOException ioe) { }
										}
									}
								} catch (NullPointerException npe) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Holds request code 2, which onRequestPermissionsResult matches to resume the wallpaper
	 * action.
	 */
	private int permissionRequestCode;

	/**
	 * If write access is already granted, it goes straight to setAsWallpaper for the current page.
	 * Otherwise it requests the permission, first showing a rationale dialog when the system says
	 * one is due. Cancel in that dialog does nothing, and the outcome of a request arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String msg = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (whichButton == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat
									.requestPermissions(
											Gallery130380_Content.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											permissionRequestCode);
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg).setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								2);
			}
		} else {
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Code 2 is the storage request; a denial or an empty result leaves the wallpaper unset
		// without a message.
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(viewPager
						.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected String getActivityTitle() {
		return getString(R.string.Gallery130380_activity_title);
	}
	@Override
	protected boolean isAppRated() {
		// Delegates to the shared appState with the key "none".
		return appState.check(this, "none");
	}
	@Override
	protected void initLayout() {
		setContentView(R.layout.photo_main);
	}
	// The detail view always uses the pinned variant of the theme
	@Override
	protected int getDetailTheme() {
		// Any style other than the two unpinned ones is returned unchanged.
		int style = super.getDetailTheme();

		if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			style = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
			style = R.style.DetailOverrides_PinnedNoImage;
		}

		return style;
	}
	@Override
	public void initAds() {
		super.initAds();
		AdHelper.showBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.Position.CONTENT);
	}

	@Override
	protected boolean showAds() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMaterialTheme();

		// When restored state lacks the key it defaults to true; a fresh start uses
		// captionsEnabled.
		captionsVisible = (savedInstanceState != null) ? savedInstanceState
				.getBoolean("CaptionState", true) : captionsEnabled;

		imageCache = ImageCache.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver is active for the
		// activity's whole lifetime.
		registerReceiver(wallpaperSetReceiver, filter);


		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels; at a density of 2.0 this gives 32 px between pages.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		if (useIntentPosition) {
			Bundle extras = getIntent().getExtras();
			// -1 means no extra was given, so the pager stays on its first page; the jump
			// otherwise happens without animation.
			int position = (extras != null) ? extras
					.getInt("index_position", -1) : -1;
			if (position != -1) {
				viewPager.setCurrentItem(position, false);
			}
		}

		AdHelper.showBanner(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.Position.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key that onCreate already read from this bundle.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Written under "CaptionState", the key that onCreate and onRestoreInstanceState read
			// back.
			outState.putBoolean("CaptionState", this.captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperSetReceiver);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are told apart by group id: 1 is wallpaper and 3 is share, matching the switch in
		// onContextItemSelected.
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int position = viewPager.getCurrentItem();
		if (position != -1) {
			switch (menuItem.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					requestStoragePermission();
				}
				return true;
			case 2:
				// Group 2 is consumed with no action.
				return true;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = createShareIntent(position);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(menuItem);
			}
		}
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Inflated entries for disabled features are removed. Share is added in code with the id
		// R.id.share and is always shown as an action.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper: {
			requestStoragePermission();
			return true;
		}
		case R.id.captions: {
			// Flips the shared flag. The visible page animates the change and other live pages
			// switch instantly.
			this.captionsVisible = !this.captionsVisible;
			int visiblePageIndex = viewPager.getCurrentItem();
			updateFragment(visiblePageIndex, this.captionsVisible, true);
			// Update the other pages that are still alive without animation
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment page = null;
				// Only weak references are kept, so a page the adapter has destroyed gives null
				// and is skipped.
				WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
				if (reference != null) {
					page = reference.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) page;
				if ((i != visiblePageIndex) && (fragment != null)) {
					fragment.setCaptions(this.captionsVisible, false);
				}
			}
			return true;
		}
		case R.id.share:
			int currentItem = viewPager.getCurrentItem();
			Intent shareIntent = createShareIntent(currentItem);
			startActivity(shareIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		// During a swipe both visible pages, position and position + 1, get the current caption
		// state without animation.
		updateFragment(position, this.captionsVisible, false);
		updateFragment(position + 1, this.captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.activeView = null;
		updateFragment(position, this.captionsVisible, false);
	}

	/**
	 * Builds pages from the files, titles and captions string arrays indexed by position.
	 * pageFragments keeps a weak reference to the latest fragment for each position, so the
	 * caption toggle can reach live pages without keeping destroyed ones alive.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				WeakReference<Fragment> previous = pageFragments
						.get(position);
				if (previous != null) {
					// Clears the older reference so the map no longer reaches a replaced fragment
					// for this position.
					previous.clear();
				}
				pageFragments.put(position, new WeakReference<Fragment>(
						fragment));
			}
			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> previous = pageFragments.get(position);
			if (previous != null) {
				previous.clear();
			}
		}

		@Override
		public int getCount() {
			// The count follows the files array. getItem indexes the titles and captions arrays by
			// the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Gallery130380_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			Resources res = getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery130380_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery130380_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery130380_photo_captions);
				if ((files != null) && (titles != null) && (captions != null)) {
					// Each fragment gets the full asset path, its title and caption, the current
					// caption visibility and the shared image cache.
					result = PhotoViewerFragment
							.newInstance(
									"Gallery130380/gallery_751904_680484_130380/" + files[position],
									titles[position],
									captions[position],
									captionsVisible,
									imageCache);
				}
			}
			return result;
		}
	}

	/**
	 * Runs on every wallpaper-changed broadcast, but toasts only after a direct write started
	 * here. It then resets the flag, so later changes made elsewhere stay silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}
}
