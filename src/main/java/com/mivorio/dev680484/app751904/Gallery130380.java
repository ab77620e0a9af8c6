/*
 * Shows a grid of photos bundled as app assets, opens a tapped photo in a separate content
 * activity, and offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes
 * square thumbnail columns from the display and binds PhotoAdapter, whose view holders report taps
 * to openPhoto and build the context menu. A menu choice reaches onContextItemSelected, which
 * either starts a share chooser or, once storage write permission is held, runs setAsWallpaper.
 * That either streams the asset straight into WallpaperManager, or copies it into the public
 * Pictures folder, finds or adds its MediaStore row and offers it to apps through a chooser. The
 * wallpaperInProgress flag is shared with WallpaperReceiver, which the activity registers in
 * onCreate and unregisters in onDestroy.
 */
package com.mivorio.dev680484.app751904;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery130380 extends MivorioActivity implements PhotoClickListener {

	/**
	 * Static so the static nested view holder can read it; it decides whether the context menu is
	 * hooked up and whether it gets a share entry.
	 */
	private static boolean shareEnabled = true; 
	
	/**
	 * Static and evaluated once, when the class loads. Its value is the negation of
	 * FeatureFlags.isRestricted(). It is static so the static nested holder can read it.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isRestricted();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * Request code passed to requestPermissions; onContextItemSelected sets it to 2, and
	 * onRequestPermissionsResult acts only on case 2.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position saved before a permission request, so onRequestPermissionsResult can set
	 * the same photo once the permission is granted.
	 */
	private int pendingPosition;
  /**
   * -1 means not yet resolved; onCreate fills it from OptionsMenuHandler only in that case.
   */
  int themeId = -1;
	/**
	 * Static, so every instance of this activity shares one AppState; isAppRated queries it with
	 * the key "none".
	 */
	private static MivorioActivity.AppState appState = new MivorioActivity.AppState();
	
	private int lastIndex = -1;

	/**
	 * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
	 * by WallpaperReceiver after it shows its success toast. The chooser route never sets it, so
	 * no toast appears for that route.
	 */
	private boolean wallpaperInProgress = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Both values are computed in onCreate from the display size; columnWidth becomes the side of
	 * each square thumbnail.
	 */
	private int columnWidth = 0;
	private int spanCount = 0;
	/**
	 * Chooses the layout manager in onCreate, and whether the grid spacing decoration is added.
	 */
	private int layoutType = 1; //0=list, 1=grid

	@Override
	protected boolean showAds() {
	     return false;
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
		return appState.check(this, "none");
	}

	
	@Override
	protected void initLayout() {
        	setContentView(R.layout.photo_index_main);		
	}	
	
	@Override
	public void initAds() {
	  super.initAds();
  	LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
  	AdHelper.showBanner(this, adLayout);
	}
	
	/**
	 * The content activity is looked up by name at runtime, so if that class is absent the tap
	 * does nothing. CLEAR_TOP brings an existing instance forward and clears activities above it,
	 * and the position travels as the "index_position" extra.
	 */
	@Override
	public void openPhoto(int position) 
	{
		try {
			Class<?> contentClass = Class.forName("com.mivorio.dev680484.app751904.Gallery130380_Content");
			Intent intent = new Intent(this, contentClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			IntentLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
			// ignored
		}
	}

	private Uri saveToPictures(int index, boolean wallpaper) {
		String assetName = getPhotoPath(index);
		if ( assetName == "") return null;
		Uri photoUri = Uri.parse(assetName);
		if (photoUri == null) return null;
		String baseName = photoUri.getLastPathSegment();
		// The extension keeps its dot: "cat.png" gives ".png".
		String extension = baseName.substring(baseName.lastIndexOf("."), baseName.length());

		if (wallpaper) {
			if (baseName == null || "".equals(baseName)) {
				baseName = "wallpaper";
				extension = ".jpg";
			} else {
				extension = baseName.substring(baseName.lastIndexOf("."), baseName.length());
				baseName = "wallpaper";
			}
		} else {
			if (baseName == null || "".equals(baseName)) {
				baseName = "image";
				extension = ".jpg";
			}
		}
		File folder = null;
		// DIRECTORY_PICTURES and getExternalStoragePublicDirectory need API level 8, so older
		// devices build the same Pictures path by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// pictures dir is only supported since API level 8
			folder = new File(Environment.
					getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Kawaii Wallpaper");
		} else {
			folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
					+ File.separator + "Kawaii Wallpaper");
		}
		// mkdirs also creates missing parent folders; its result is not checked.
		if (! folder.exists()) folder.mkdirs();
        String folderPath = folder.getAbsolutePath();
		String filePath =  null;
		if (folderPath != null) {
			filePath = getUniqueFilePath(folderPath, baseName, extension);
		}
		File file = null;
		Uri fileUri = null;
		if (filePath != null) {
			fileUri = Uri.parse(filePath);
			if (fileUri != null) {
				file = new File(fileUri.getPath());
			}
		}
		if (file != null) {
			try {
				// AssetManager.openFd throws an IOException for assets stored compressed, which
				// ends up in the catch below like any other copy failure.
				AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetName);
				copyAssetToFile(assetFd, file);
				// The media scanner broadcast lets MediaStore index the new file;
				// setAsWallpaper(Uri, String) later looks the file up there by its path.
				sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
			} catch (IOException e) {
				e.printStackTrace();
				fileUri = null;
				// fileUri is reset so the caller skips the chooser step; the toast uses the
				// wallpaper-failure text even when wallpaper is false.
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	    return fileUri;
	}

    private static String getUniqueFilePath(String folderPath, String baseName, String extension) {
        String filename = baseName + extension;

        File file = new File(folderPath, filename);
        int count = 0;
        while (file.exists()) {
            count ++;
            filename = baseName + count + extension;
            file = new File(folderPath, filename);
        }
        return "file://" + folderPath + File.separator + filename;
    }
	
	
    /**
     * Streams the asset into the file in 8 KB chunks. Any IOException is printed and rethrown, so
     * saveToPictures can report the failure; both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
        	byte[] buf = new byte[8192];
			in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int len;
            // read returns -1 at end of stream and may fill less than the buffer, so only len
            // bytes are written each pass.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
        	e.printStackTrace();
			throw e;
        } finally {
        	try {
        		if (in != null) in.close();
        		if (out != null) out.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        		throw e;
        	}
        }
    }	
	
	/**
	 * Maps an adapter position to the full photo's asset path by prefixing the gallery asset
	 * folder. An empty array entry is returned as is, and callers treat it as "no photo".
	 * Thumbnails come from Gallery130380_photo_index_files, so the same position must select the
	 * same photo in both arrays.
	 */
	private String getPhotoPath(int index) {
		String[]photoFiles = getResources().getStringArray(R.array.Gallery130380_photo_files);  
    String asset = photoFiles[index];
    if (asset != "") {
      asset = "Gallery130380/gallery_751904_680484_130380/" + asset;
    }
     return asset;
  }
	
  /**
   * Picks one of two routes: below Gingerbread, when WallpaperSupport reports no support, the
   * asset is streamed straight into WallpaperManager; otherwise it is saved to Pictures and
   * offered to other apps. Nothing happens when wallpaper is disabled or the path is empty.
   */
  private void setAsWallpaper(int index) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperSupport.isSupported()) {
        // set the wallpaper directly
        String asset = getPhotoPath(index);
        if (asset != "") {
          InputStream is = null;
          try {
            // Raised before setStream so that WallpaperReceiver, on the resulting wallpaper
            // change, shows the success toast.
            wallpaperInProgress = true;
            is = getResources().getAssets().open(asset);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            wallpaperManager.setStream(is);
          } catch (IOException e) {
            wallpaperInProgress = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          } finally {
            if (is != null) try { is.close(); } catch (IOException e) { }
          }
        }
      } else {
        //save to Pictures folder
        String asset = getPhotoPath(index);
        if (asset != "") {
          // wallpaperEnabled is always true here, so the saved copy is named "wallpaper".
          Uri uri = saveToPictures(index, wallpaperEnabled);
          if (uri != null) setAsWallpaper(uri, asset);
        }
      }
    }
  }
	
  /**
   * Turns the saved file into a MediaStore content Uri, reusing the row whose DATA column equals
   * the file's path or inserting one if the file exists. It then offers the image through an
   * ACTION_ATTACH_DATA chooser. If no app can take it, it uses WallpaperSupport's fallback, or
   * else streams the asset straight into WallpaperManager.
   */
  private void setAsWallpaper(Uri uri, String asset) {
      File file = new File(uri.getPath());
      Uri fileUri = null;
      if (file != null) {
          ContentResolver cr = getContentResolver();
          String filePath = file.getAbsolutePath();
          String [] projection = new String [] { MediaStore.Images.ImageColumns._ID };
          // Matching on the absolute path lets a file already indexed by the scanner broadcast
          // reuse its existing id instead of getting a second row.
          Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                  MediaStore.Images.ImageColumns.DATA + "=? ",
                  new String[] {filePath}, null);
          if (cur != null && cur.moveToFirst()) {
              int imageId = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
              Uri uriTable = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
              fileUri = Uri.withAppendedPath(uriTable, String.valueOf(imageId));
          } else if (file.exists()) {
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.ImageColumns.DATA, filePath);
              fileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          // Closed whether or not a row was found; the insert branch runs while the cursor is
          // still open.
          if (cur != null) cur.close();
          if (fileUri != null) {
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(fileUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // The receiving app gets temporary access to the content Uri through these grants.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                  startActivity(chooser);
              } catch (ActivityNotFoundException e){
                  // Reached only when no activity can handle the chooser.
                  if (WallpaperSupport.isFallbackAvailable()) {
                    // no activity can take the image: fall back to the wallpaper chooser
                    WallpaperSupport.showFallback(this);
                  } else {
                      // set the wallpaper directly as a fail-safe
                      if (asset != "") {
                          InputStream is = null;
                          try {
                              // Same flag handling as the direct route in setAsWallpaper(int), so
                              // the receiver can confirm success.
                              wallpaperInProgress = true;
                              is = getResources().getAssets().open(asset);
                              WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                              wallpaperManager.setStream(is);
                          } catch (IOException e2) {
                              wallpaperInProgress = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                          } catch (NullPointerException e3) {
                              // ignored
                          } finally {
                              if (is != null) try { is.close(); } catch (IOException e4) { }
                          }
                      }
                  }
              }
          }

      }
  }

	/**
	 * Returns a chooser wrapping ACTION_SEND, or null when sharing is disabled or the photo path
	 * is empty. The MIME type is always image/jpeg, whatever the asset's extension.
	 */
	private Intent getShareIntent(int index) {
		// intent to share photo
		if (!shareEnabled) return null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		Intent chooser = null;
		intent.setType("image/jpeg");
		final String photoPath = getPhotoPath(index);
		if (photoPath != "") {
			// The asset path is appended to the provider authority, so the content Uri carries the
			// same relative path that getPhotoPath builds.
			final Uri path = Uri.parse("content://com.mivorio.dev680484.app751904.provider.FileAssetProvider/" + photoPath);
			intent.putExtra(Intent.EXTRA_STREAM, path);
			chooser = Intent.createChooser(intent, getString(R.string.share_using) );
      }
	  return chooser;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before setup; onDestroy unregisters it, so the two calls must stay paired.
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, intentFilter);

	if (themeId == -1) themeId = OptionsMenuHandler.getThemeId(this);
    setupActivity();
      recyclerView = (RecyclerView)findViewById(R.id.recycler);
      if (recyclerView != null) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: 1080x1920 gives min(360, 640) = 360, so 3 columns of 360. In landscape,
        // 1920x1080 gives 360; 1920/360 = 5 with a remainder, so the count rises to 6 and the
        // width becomes 320.
        columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3); // forces at least three columns, and makes vertical faster to scroll
        spanCount = display.getWidth() / columnWidth;
        if (spanCount < (double) display.getWidth()/ columnWidth) spanCount ++;    // for odd sized displays, this distributes the columns more evenly
        // Recomputed so the columns exactly share the display width: 1000 px wide gives 333, then
        // 4 columns, then 250 each.
        columnWidth = display.getWidth() / spanCount;
        recyclerView.setHasFixedSize(true);
        switch (layoutType) {
          case 1:
            layoutManager = new GridLayoutManager(this, spanCount);
            break;
          case 0:
          default:
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The adapter passes columnWidth to each view holder, which makes its thumbnail square at
        // that size.
        adapter = new PhotoAdapter(this, columnWidth, this);
        if (layoutType == 1) {
            final float spacing = 4;
            // Added only in grid mode, with 4 as the spacing value.
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
        }
        recyclerView.setAdapter(adapter);
					}

	  AdHelper.showBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
	
  /**
   * Binds one thumbnail per entry of Gallery130380_photo_index_files, loading images through the
   * shared ImageCache and reporting taps to the PhotoClickListener it is given.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter {
  	
  	/**
  	 * Each row forwards taps to the listener and, when any action is enabled, builds the
  	 * long-press menu for its own position.
  	 */
  	public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

  		ImageView thumbnail = null;
  		private PhotoClickListener photoClickListener; 
  		
    	public PhotoViewHolder(View itemView, int columnSize, PhotoClickListener clickListener) {
    		super(itemView);
    		photoClickListener = clickListener;
    		itemView.setOnClickListener(this);
        // The listener is attached only when at least one action exists, so a long press never
        // opens an empty menu.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Sizes the thumbnail as a columnSize square.
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnSize, columnSize);
          thumbnail.setLayoutParams(layoutParams);
        }
      }

    	@Override
    	public void onClick(View thisView) {
    		if (photoClickListener != null) {
    			// getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the item is being
    			// laid out, and that value is passed on unchanged.
    			int position = getAdapterPosition();
    			photoClickListener.openPhoto(position);
    		}
    	}

			@Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
              int position = getAdapterPosition();
              menu.setHeaderTitle(R.string.photo_context_menu_title);
              if (wallpaperEnabled) {
                // The group id encodes the action (1 wallpaper, 3 share) and the item id carries
                // the adapter position; onContextItemSelected decodes both.
                menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
              }
              if (shareEnabled) {
                menu.add(3, position, 0, R.string.photo_context_menu_share);
              }
	    }
  	}
		
		private final LayoutInflater inflater; 
	  private ImageCache imageCache = null;
	  Resources resources;
	  String [] photoFiles;
	  /**
	   * Thumbnail array, separate from the full-photo array read by getPhotoPath.
	   */
	  int photoArrayId = R.array.Gallery130380_photo_index_files;
	  private PhotoClickListener clickListener;
		private int columnSize;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
      return new PhotoViewHolder(v, columnSize, clickListener);
		}	  	

		public PhotoAdapter(Context context, int columnWidth, PhotoClickListener photoClickListener) {
			inflater = LayoutInflater.from(context);
	    imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
	    photoFiles = resources.getStringArray(photoArrayId);
      columnSize = columnWidth;
      clickListener = photoClickListener;
		}

		@Override
  	public int getItemCount() {
			return photoFiles.length;
		}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PhotoViewHolder holdView = (PhotoViewHolder) holder;
      if (holdView == null || holdView.thumbnail == null) return; 
      
      // Uses the same folder prefix as getPhotoPath, but with the thumbnail file name.
      String asset = "Gallery130380/gallery_751904_680484_130380/" + photoFiles[position];
      ImageLoadTask task = new ImageLoadTask(holdView.thumbnail, asset); 
      // The tag records which asset this view expects while its image is pending; it is cleared
      // when a cached drawable is applied at once.
      holdView.thumbnail.setTag(asset);
      
      // Check if asset is in cache and set thumbnail to it if so
      BitmapDrawable cachedDrawable = imageCache.getOrLoad(asset, task);
      // A null result means the image was not cached, so the thumbnail is left for the handed-over
      // task.
      if (cachedDrawable != null) {
          holdView.thumbnail.setImageDrawable(cachedDrawable);
          holdView.thumbnail.setTag(null);
      }
    }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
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
	public boolean onCreateOptionsMenu(Menu items) {
		return super.onCreateOptionsMenu(items);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu; -1 marks an item from
        // another source, which goes to the superclass.
        final int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);
        
        switch (item.getGroupId()) {
        	case 1:	// set as wallpaper
        		if (wallpaperEnabled) {
                    pendingRequestCode = 2;
                    pendingPosition = position;
                    // With the permission already held, the wallpaper is set at once; otherwise
                    // the request is made and onRequestPermissionsResult continues later with
                    // pendingPosition.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			    		// Should we show an explanation?
			    		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			    			// explain why the permission is needed, then ask again if confirmed
			    			String rationaleMsg = getString(R.string.file_save_permission_request);
			    			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			    				@Override
			    			    public void onClick(DialogInterface dialog, int which) {
			    			    	if (which != DialogInterface.BUTTON_POSITIVE) {
			    			            // just exit.
			    			    		return;
			    			        }
			    			        // Uses pendingRequestCode, which is 2 here, so the result
			    			        // reaches the case-2 branch.
			    			        ActivityCompat.requestPermissions(Gallery130380.this,
			    			                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			    			                pendingRequestCode);
			    			   }
			    			};
					        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		    			    @Override 
		    			    public void onClick(DialogInterface dialog, int which) {
		    			            //just exit
		    			    		return;
		    			        }
		    			    };
			                new android.support.v7.app.AlertDialog.Builder(this)
			    			.setMessage(rationaleMsg)
			    			.setPositiveButton(android.R.string.ok, okListener)
			    			.setNegativeButton(android.R.string.cancel, cancelListener)		
			    			.create()
			    			.show();
			    		} else {
			    	        //first time we are asking for this permission
			            ActivityCompat.requestPermissions(this,
			                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                    pendingRequestCode); 
			            }
			    		// Consumed now; the wallpaper is set only if the permission is later
			    		// granted.
			    		return true;
	                } else {
	                     setAsWallpaper(position);
	                }
        		}
            	break;

        	// Group 2 is consumed without any action.
        	case 2:
        		break;

        	case 3:	// share this photo
        		if (shareEnabled) {
        			Intent intent = getShareIntent(position);
	        		if (intent != null) {
	        			startActivity(intent);
		        		return true;
	        		}
	            }
        		break;
        	default:
        		return super.onContextItemSelected(item);
        }
        
    	// Reached also when the action is disabled or the share intent is null, so the selection
    	// is still reported as handled.
    	return true;
    }
  
    /**
     * Non-static so it can read and clear the activity's wallpaperInProgress; a wallpaper change
     * only produces a toast while that flag is set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress = false;
            }
        }
    }
    
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the one set in onContextItemSelected, is handled here; others go to the
        // superclass.
        switch(requestCode) {
            case 2: 
            	// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Continues the wallpaper action deferred in onContextItemSelected, using the
                    // position saved there.
                    setAsWallpaper(pendingPosition);
                }
                return;
        
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
 	    }
    }   

}
