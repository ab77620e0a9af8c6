/*
 * Converts a dp spacing to pixels once and gives every grid item the same inset on all four sides.
 */
package com.mivorio.dev680484.app751904;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the items of a grid: half the spacing on each side of an item, so neighbours are a whole
 * spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    /**
     * @param spacing The spacing in dp.
     */
    public GridSpacingDecoration(Context context, float spacing) {

        // The cast truncates before the halving, and integer division drops an odd pixel. For
        // example, 8dp at density 1.5 gives 12px, or 6 per side, while 5dp at 1.5 gives 7px, or 3
        // per side.
        halfSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing,
                context.getResources().getDisplayMetrics()) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Insets do not depend on position, so items at the grid's edge also keep half a spacing
        // against the recycler's border.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
