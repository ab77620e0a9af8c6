package com.mivorio.dev680484.app751904;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid layout manager that may widen the span count once the attached RecyclerView has a width. It
 * holds the view only weakly, so the view is not kept alive by it.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Preferred span count value.
     */
    protected int spanCount;
    /**
     * The recycler view.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);

    /**
     * Creates a new {@link com.mivorio.dev680484.app751904.ColumnGridLayoutManager} instance.
     *
     * @param context The context.
     * @param spanCount Preferred span count value.
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {

        super(context, spanCount);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Helpers
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get span count in terms of column width.
     *
     * @param preferredSpanCount Preferred span count value.
     * @return Span count.
     */
    protected final int computeSpanCount(int preferredSpanCount) {

        final RecyclerView recyclerView = recyclerRef.get();
        if(recyclerView == null) {
            return preferredSpanCount;
        }
        // Each call made while the width is 0 adds another listener. Each listener removes itself
        // after its first layout pass.
        if(recyclerView.getWidth() == 0) {
            // the view isn't laid out yet: add an OnGlobalLayoutListener and return the
            // preferred value for now
            final ViewTreeObserver vto = recyclerView.getViewTreeObserver();
            final SpanCountUpdater listener = new SpanCountUpdater(recyclerView);
            vto.addOnGlobalLayoutListener(listener);
            return preferredSpanCount;
        }
        final Context context = recyclerView.getContext();
        // find the best column width
        if(DisplayUtils.useAdaptiveColumns(context)) {
            // The ideal column width is the reference width divided by the preferred count, so the
            // preferred count must be nonzero. Example: reference 1200 and preferred 3 give an
            // ideal of 400. A 1700 px view then yields 4 columns (425 px).
            return findBestValue(recyclerView.getWidth(),
                    DisplayUtils.getReferenceWidth(context) / preferredSpanCount,
                    preferredSpanCount);
        }
        return preferredSpanCount;
    }

    /**
     * Finds the span count whose column width is closest to the ideal column width,
     * stopping once the difference starts to grow again.
     *
     */
    private static int findBestValue(final int fullWidth,
                               final int idealColumnWidth,
                               final int initialSpanCount) {

        // Tries counts from initialSpanCount to initialSpanCount + 8, so the result is never below
        // the initial count.
        final int iterations = 9;
        int bestValue = initialSpanCount;
        int lastDiff = Integer.MAX_VALUE;
        int bestDiff = Integer.MAX_VALUE;
        for (int current = 0; current < iterations; current++) {
            final int rowColumns = initialSpanCount + current;
            final int columnWidth = fullWidth / rowColumns;
            final int diff = Math.abs(columnWidth - idealColumnWidth);
            if(diff < bestDiff) {
                bestDiff = diff;
                bestValue = rowColumns;
            } else if(diff > lastDiff) {
                break;
            }
            lastDiff = diff;
        }

        return bestValue;
    }

    ///////////////////////////////////////////////////////////////////////////
    // GridLayoutManager
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttachedToWindow(RecyclerView view) {

        super.onAttachedToWindow(view);
        // attach to recycler view
        this.recyclerRef = new WeakReference<>(view);
        // update span count
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {

        super.onDetachedFromWindow(view, recycler);
        // detach from recycler view
        this.recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {

        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {

            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {

            // Removes itself first so the recompute runs once per registration.
            // removeOnGlobalLayoutListener exists only from Jelly Bean; older releases use the
            // deprecated name.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // update span count
            GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            layoutManager.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
