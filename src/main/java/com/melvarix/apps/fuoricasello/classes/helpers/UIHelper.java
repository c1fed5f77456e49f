package com.melvarix.apps.fuoricasello.classes.helpers;

import android.content.Context;

public class UIHelper {

    /**
     * Moltiplica il valore per la densità dello schermo, arrotondando al pixel più vicino.
     */
    public static int fromDpToPx(Context context, int valore) {
        return Math.round(valore * context.getResources().getDisplayMetrics().density);
    }
}
