/*
 * Writes an info log line only while Costanti.DEBUG_API is above zero.
 */
package com.melvarix.apps.fuoricasello.classes;

import android.util.Log;

public class Debug {
    public static void Info(String tag, String message){
        if (Costanti.DEBUG_API > 0)
        {
            Log.i(tag, message);
        }
    }
}
