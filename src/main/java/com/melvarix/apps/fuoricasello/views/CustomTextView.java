/*
 * Text label that applies the app's custom typeface as it is built. Each constructor runs the
 * framework setup first, so a typeface set through XML attributes is visible. impostaFont then
 * chooses the regular or bold CustomFont helper from its style.
 */
package com.melvarix.apps.fuoricasello.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvarix.apps.fuoricasello.classes.CustomFont;

public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);

        impostaFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        impostaFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        impostaFont(context);
    }

    private void impostaFont(Context context) {
        // A null typeface counts as normal. Only exactly NORMAL gets the regular font; any style
        // with the bold bit (BOLD or BOLD_ITALIC) gets bold, and ITALIC alone keeps its current
        // typeface.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;

        if (style == Typeface.NORMAL) {
            CustomFont.regularTextView(context, this);
        }
        else if ((style & Typeface.BOLD) == Typeface.BOLD) {
            CustomFont.boldTextView(context, this);
        }
    }
}
