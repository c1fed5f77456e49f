package com.melvarix.apps.fuoricasello.classes.helpers;

public class StringHelper {

    /**
     * Prima lettera maiuscola, il resto com'è; null e stringa vuota tornano invariati.
     */
    public static String capitalizeFirstLetter(String testo) {
        if (testo == null || testo.isEmpty())
            return testo;

        return testo.substring(0, 1).toUpperCase() + testo.substring(1);
    }
}
