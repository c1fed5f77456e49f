package com.melvarix.apps.fuoricasello.classes.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Legge una data "yyyy-MM-dd HH:mm:ss" in UTC, come la scrive datetime('now') di SQLite.
     * Null o un valore non leggibile danno null.
     */
    public static Date fromAAAAMMGGHHmmssToDate(String data) {
        if (data == null)
            return null;

        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return formato.parse(data);
        } catch (ParseException e) {
            return null;
        }
    }
}
