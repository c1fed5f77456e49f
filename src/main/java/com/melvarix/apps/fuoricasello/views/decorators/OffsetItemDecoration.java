/*
 * RecyclerView decoration that indents only the first item's left side and the last item's right
 * side. The offset is derived from the item's declared width; other items keep the superclass
 * offsets.
 */
package com.melvarix.apps.fuoricasello.views.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        final int itemWidth = view.getLayoutParams().width;

        // A quarter of the width left beside one item; for example, a 1080 px parent with a 600 px
        // item gives 120 px.
        int offset = (parent.getWidth() - itemWidth) / 4;

        // With a single item, position 0 matches first, so only the left offset is set.
        if (position == 0) {
            outRect.left = offset;
        } else if (position == state.getItemCount() - 1) {
            outRect.right = offset;
        }
    }
}
