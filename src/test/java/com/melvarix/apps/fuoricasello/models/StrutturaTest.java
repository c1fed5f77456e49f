/*
 * Tests the Struttura queries against the app's data under Robolectric. It covers text search,
 * ordering by distance from a given Location, a distance filter, and the postcode read back from a
 * row. It also checks that a favourite flag and a last-visit time written through one object are
 * read back by other objects and by fresh queries.
 */
package com.melvarix.apps.fuoricasello.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StrutturaTest {

    /**
     * Keeps the ids in the order the query returned them, so the assertions also check the
     * ordering.
     */
    private static List<Integer> ids(ArrayList<Struttura> strutture) {
        List<Integer> ids = new ArrayList<>();
        for (Struttura s : strutture) ids.add(s.getId_struttura());
        return ids;
    }

    /** Search by nome and nome_uscita, nearest first, quotes harmless; distance filter; cap padding. */
    @Test
    public void ricerche() {
        // A point near 103, which is why 103 comes first in both distance-ordered results.
        Location vicino103 = new Location("");
        vicino103.setLatitude(41.9098);
        vicino103.setLongitude(12.581);
        assertEquals(List.of(101), ids(Struttura.findAllRowsByNome("Girasole", null)));
        assertEquals(List.of(103, 101, 102), ids(Struttura.findAllRowsByNome("Tor Cervara", vicino103)));
        // An apostrophe in the query still finds 102; the next line shows that a stray double
        // quote gives no rows rather than an error.
        assertEquals(List.of(102), ids(Struttura.findAllRowsByNome("dell'Arco", null)));
        assertEquals(List.of(), ids(Struttura.findAllRowsByNome("Arco \"Basso", null)));
        assertEquals(List.of(103, 101, 102), ids(Struttura.findAllRowsEntroDistanza(5, vicino103)));
        // The postcode comes back as text with its leading zeros kept.
        assertEquals("00155", Struttura.findById(101, null).getCap());
    }

    /** Favourites and visits written by a Struttura read back through the queries. */
    @Test
    public void preferitiERecenti() {
        Struttura s = Struttura.findById(104, null);
        // A second object for the same row, so ricaricaPreferito must read the stored flag and not
        // the first object's field.
        Struttura copia = Struttura.findById(104, null);
        s.aggiornaPreferito(1);
        assertEquals(1, s.countPreferiti());
        copia.ricaricaPreferito();
        assertEquals(1, copia.getPreferito());
        s.aggiornaPreferito(0);
        assertEquals(0, s.countPreferiti());

        assertTrue(Struttura.findAllRowsRecenti(null).isEmpty());
        s.aggiornaUltimaVisita();
        long adesso = System.currentTimeMillis();
        TimeZone fuso = TimeZone.getDefault();
        // The default time zone is switched before reading back, to show that the stored visit
        // time does not shift with the zone. The finally block restores the zone so that other
        // tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            ArrayList<Struttura> recenti = Struttura.findAllRowsRecenti(null);
            assertEquals(List.of(104), ids(recenti));
            // Allows 1.5 s between the write and the clock reading taken after it.
            assertEquals(adesso, recenti.get(0).getUltima_visita().getTime(), 1500);
        } finally {
            TimeZone.setDefault(fuso);
        }
    }
}
