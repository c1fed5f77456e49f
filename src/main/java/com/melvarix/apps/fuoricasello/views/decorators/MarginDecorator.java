/*
 * RecyclerView decoration that pads every item on all four sides by the same fixed pixel margin.
 */
package com.melvarix.apps.fuoricasello.views.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MarginDecorator extends RecyclerView.ItemDecoration {

    private int margin;


    public MarginDecorator(Context context, int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbouring items add up, so adjacent items end up two margins apart while
        // the list's outer edges get one.
        outRect.set(margin, margin, margin, margin);
    }
}
