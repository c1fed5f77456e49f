package com.melvarix.apps.fuoricasello.views.decorators;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divisore tra le righe delle liste: il disegno è quello di DividerItemDecoration.
 */
public class DividerItemDecorator extends DividerItemDecoration {

    public DividerItemDecorator(Context context, int orientation) {
        super(context, orientation);
    }
}
