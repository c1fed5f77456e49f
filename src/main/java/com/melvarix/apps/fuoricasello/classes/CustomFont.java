/*
 * Static helpers that apply the bundled Source Sans Pro regular and bold faces from assets/fonts
 * to text views, buttons and edit texts.
 */
package com.melvarix.apps.fuoricasello.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CustomFont {

    /**
     * Each call loads the font file again and builds a new Typeface; createFromAsset throws if the
     * asset is missing.
     */
    public static Typeface regular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.otf");
    }
    public static Typeface bold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.otf");
    }
    public static void regularTextView(Context context, TextView textView) {
        textView.setTypeface(regular(context));
    }
    public static void regularButton(Context context, Button button) {
        button.setTypeface(regular(context));
    }
    public static void regularEditText(Context context, EditText editText) {
        editText.setTypeface(regular(context));
    }
    public static void boldTextView(Context context, TextView textView) {
        textView.setTypeface(bold(context));
    }
    public static void boldButton(Context context, Button button) {
        button.setTypeface(bold(context));
    }
}
