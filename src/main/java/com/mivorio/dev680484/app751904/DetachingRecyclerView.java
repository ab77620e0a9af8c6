/*
 * RecyclerView that drops its adapter whenever it leaves the window: after the normal detach,
 * swapAdapter(null, true) removes the adapter and removes and recycles the views it had bound.
 */
package com.mivorio.dev680484.app751904;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {

        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        swapAdapter(null, true);
    }
}
