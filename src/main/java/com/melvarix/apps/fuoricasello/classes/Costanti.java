package com.melvarix.apps.fuoricasello.classes;

public class Costanti {
    /**
     * Any value above zero turns on Debug.Info logging.
     */
    public static final int DEBUG_API = 1;

    public static final int SPLASHSCREEN_DELAY = 1500;

    public static final String K_SHARED_PREFERENCES = "Fuoricasello_shared_preferences";
    public static final String K_SHOW_TUTORIAL_KEY = "show_tutorial_key";

    public static final String K_BROADCAST_AGGIORNAMENTO_POSIZIONE_GPS = "K_BROADCAST_AGGIORNAMENTO_POSIZIONE_GPS";

    /**
     * SQLiteDbWrapper.DATABASE_NAME takes this value, so the asset is read and written under the
     * same name.
     */
    public static final String K_DATABASE_FILE_NAME = "dati2024.sqlite";
    /**
     * If a file with this name exists at startup, its favourites are moved into the new database
     * and the file is deleted.
     */
    public static final String K_DATABASE_FILE_NAME_OLD = "dati2023.sqlite";
}
