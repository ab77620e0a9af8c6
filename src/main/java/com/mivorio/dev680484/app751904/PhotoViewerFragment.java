/*
 * newInstance packs the photo's path, title, caption and caption visibility into the arguments,
 * and hands the cache over as a field. onCreateView reads them back, tags the photo view with its
 * path, and shows the cached drawable or lets ImageLoadTask fill it later. The caption state lives
 * in the arguments, so setCaptions writes it there and a recreated page keeps it. captionPanel is
 * set only between onCreateView and onDestroyView.
 */
package com.mivorio.dev680484.app751904;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo from the assets with its title and caption. A long press on the
 * photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Kept out of the arguments, so it is lost when the fragment is recreated. onCreateView
     * fetches the singleton again in that case.
     */
    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, ImageCache imageCache) {

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Kept as a field because a cache cannot go into a Bundle.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Visibility follows the arguments, so a page rebuilt after setCaptions shows the last
        // chosen state.
        captionPanel.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        String path = args.getString(PATH);
        if(imageCache == null) {
            // recreated by the fragment manager, without the cache handed to newInstance
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The task sets its drawable only while this tag equals the path, so the tag names this
        // page's photo before loading starts.
        photo.setTag(path);
        BitmapDrawable cached = imageCache.getOrLoad(path, new ImageLoadTask(photo, path));
        // On a hit the drawable is set at once and no task runs. On a miss getOrLoad returns null
        // and the task sets the image later.
        if(cached != null) {
            photo.setImageDrawable(cached);
        }
        // Registering the photo makes a long press open the activity's context menu, with the
        // photo as the menu's view.
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Clearing the field tells setCaptions there is no view, so it only updates the argument.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true.
     */
    public void setCaptions(boolean visible, boolean animate) {

        // The argument is updated even when there is no view, so the next onCreateView applies it.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        final View panel = captionPanel;
        if(panel == null) {
            return;
        }
        // Cancelling first stops any running fade, so the steps below start from a settled panel.
        panel.animate().cancel();
        if(!animate) {
            // Alpha is reset to 1 because a cancelled fade may have left it partway.
            panel.setAlpha(1f);
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if(visible) {
            // Starting from alpha 0 with the panel visible makes the fade-in begin from nothing.
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(1f);
        } else {
            panel.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {

                    // The panel becomes GONE only after the fade ends. Alpha is restored to 1 so a
                    // later show without animation is fully opaque.
                    panel.setVisibility(View.GONE);
                    panel.setAlpha(1f);
                }
            });
        }
    }
}
