/*
 * Exercises the application's database set-up. The bundled data file is already in files/databases
 * when a test starts, and starting MainActivity decides through a shared preference whether the
 * tutorial shows. A second test builds an older SQLite file with plain JDBC. The app then reads
 * that file next to the current one, carries its favourites over and deletes it.
 */
package com.melvarix.apps.fuoricasello.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Folder where both database files are looked for.
     */
    private final File cartella = new File(RuntimeEnvironment.getApplication().getFilesDir(), "databases");

    /**
     * Starts the main screen and waits, so any tutorial fragment is added before the caller looks
     * it up.
     */
    private MainActivity avvia() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.scorri(100);
        return activity;
    }

    /** Job 1: the first start copies the database and opens the tutorial; a second start does neither. */
    @Test
    public void primoESecondoAvvio() {
        // The copy already happened before the test body ran, and it holds twelve structures.
        assertTrue(new File(cartella, "dati2024.sqlite").exists());
        assertEquals(12, Struttura.findAllRows(null, Struttura.Ordinamento.Null, null).size());
        assertNotNull(avvia().getSupportFragmentManager().findFragmentByTag("Tutorial"));
        // The key is read with a default of true, so a false proves the first start wrote it.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Fuoricasello_shared_preferences", Context.MODE_PRIVATE)
                .getBoolean("show_tutorial_key", true));
        assertNull(avvia().getSupportFragmentManager().findFragmentByTag("Tutorial"));

        // A favourite is marked and the copy check runs again. The flag surviving shows an
        // existing database is not replaced.
        Struttura.findById(104, null).aggiornaPreferito(1);
        App.getInstance().controllaSeDeveCopiareDatabase();
        assertEquals(1, Struttura.findById(104, null).getPreferito());
    }

    /** Job 2: the old file opens apart from the new one; its favourites mark the rows with the same nome and indirizzo; the old file goes. */
    @Test
    public void spostaPreferitiVecchi() throws Exception {
        File vecchio = new File(cartella, "dati2023.sqlite");
        // The old file has only the three columns that moving the favourites needs.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + vecchio); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE strutture (nome TEXT, indirizzo TEXT, preferito INTEGER)");
            // Only the first row is both a favourite and matched to a current row by name and
            // address. The second is a favourite with no such match, and the third is not a
            // favourite.
            s.execute("INSERT INTO strutture VALUES ('Osteria dell''Arco Basso', 'Via Collatina 415', 1),"
                    + " ('Osteria del Marinaio', 'Via Emilia 1', 1), ('Trattoria Terra di Lavoro', 'Viale delle Industrie 9', 0)");
        }
        SQLiteDbWrapper wrapper = new SQLiteDbWrapper(App.getInstance());
        // The current database is closed first, so the count below comes from the old file through
        // its own handle.
        wrapper.getDatabase().close();
        Cursor righe = wrapper.getOldDatabase().rawQuery("SELECT COUNT(*) FROM strutture", null);
        righe.moveToNext();
        assertEquals(3, righe.getInt(0));
        righe.close();
        wrapper.getOldDatabase().close();
        // The move runs with no handle left open on the old file, which it then deletes.
        App.getInstance().copyPreferencesFromOldDB();
        ArrayList<Struttura> preferiti = Struttura.findAllRowsPreferiti(null);
        assertEquals(1, preferiti.size());
        assertEquals(102, preferiti.get(0).getId_struttura());
        assertFalse(vecchio.exists());
    }
}
