/*
 * Drives the structure page end to end under Robolectric, with an Italian locale and a fixed
 * screen size. A bare launcher activity navigates to structure 103, and the intent it started is
 * replayed into SchedaStrutturaActivity. Each control is then clicked in turn against the shared
 * database. State carries over inside the one test, so the favourite is set and cleared before the
 * last step rebuilds the page from a saved Bundle alone.
 */
package com.melvarix.apps.fuoricasello.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.classes.navigation.PassingData;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-w411dp-h731dp")
public class SchedaStrutturaActivityTest {

    /** The page shows the structure, its distance and time at the fix's speed, lists its services, calls, routes, flips the favourite and records the visit; rebuilt after the process died, it shows the saved structure. */
    @Test
    public void schedaMostraEAgisce() {
        // The 16.6 km comes from 0.2° of longitude at latitude 41.91: 0.2 × 111.32 × cos 41.91° ≈
        // 16.57. The speed of 20 gives the 72 km/h, since 20 × 3.6 = 72.
        Host.fixApp(41.9098, 12.381, 20); // 16.6 km west of 103 at 72 km/h
        Activity da = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigation call only records an intent on the launcher's shadow. Building the page
        // from that intent gives it what the navigation set up for structure 103.
        NavigationActivities.GoToSchedaStruttura(da, Struttura.findById(103, null));
        SchedaStrutturaActivity activity = Robolectric.buildActivity(SchedaStrutturaActivity.class, shadowOf(da).getNextStartedActivity()).setup().get();

        assertEquals("Ristorante La Pergola Tiburtina", testo(activity, R.id.txtNomeStruttura));
        assertEquals("Via Tiburtina 1180 - 00155 Roma", testo(activity, R.id.txtIndirizzoStruttura));
        assertEquals("Roma Tor Cervara - A24", testo(activity, R.id.txtIndirizzoCasello));
        assertEquals("Mattina: 12:00-15:30 / Pomeriggio: 19:30-23:30", testo(activity, R.id.txtOrariCucina));
        assertEquals("Chiuso Martedì", testo(activity, R.id.txtGiorniChiusura));
        assertEquals("da 10 a 16 €", testo(activity, R.id.lblPrezzoPrimi));
        assertEquals("da 14 a 24 €", testo(activity, R.id.lblPrezzoSecondi));
        assertEquals(Struttura.findById(103, null).getDescrizione(), testo(activity, R.id.txtDescrizione));
        // 16.6 km is expected as 16. At 72 km/h the same distance takes 13.8 minutes, which is
        // expected as 14.
        assertEquals("16", testo(activity, R.id.txtDistanzaValue));
        assertEquals("14", testo(activity, R.id.txtDurataValue));
        // Opening the page alone must put 103 at the head of the recent list.
        assertEquals(103, Struttura.findAllRowsRecenti(null).get(0).getId_struttura());

        activity.findViewById(R.id.btnAltriServizi).performClick();
        // The wait comes before reading, so the services dialog's list has laid-out children.
        Host.scorri(100);
        RecyclerView servizi = ShadowDialog.getLatestDialog().findViewById(R.id.lstViewServizi);
        List<String> righe = new ArrayList<>();
        // Only laid-out children are read, so all four expected rows must fit on the dialog.
        for (int i = 0; i < servizi.getChildCount(); i++) {
            righe.add(((TextView) servizi.getChildAt(i).findViewById(R.id.lblTitolo)).getText().toString());
        }
        assertEquals(Arrays.asList("Coperti esterni: 50", "Coperti interni: 90", "Locale al piano terra", "Durata media di un pasto: 60 minuti"), righe);
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.btnChiama).performClick();
        Intent chiamata = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chiamata.getAction());
        // The phone number goes into the tel: URI as stored, spaces included, and the action is
        // expected to be ACTION_VIEW.
        assertEquals("tel:06 5550 1103", chiamata.getDataString());

        activity.findViewById(R.id.btnCercaPercorso).performClick();
        // No app handles the google.navigation scheme yet, so the route button must show the
        // blocked-intent message instead of starting anything.
        assertEquals(activity.getString(R.string.messaggio_errore_intent_bloccato), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ComponentName navigatore = new ComponentName("nav.app", "nav.app.Navigatore");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // A fake activity with a VIEW filter in the default category for that scheme is what lets
        // the second click resolve and start.
        pm.addActivityIfNotPresent(navigatore);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("google.navigation");
        pm.addIntentFilterForActivity(navigatore, filtro);
        activity.findViewById(R.id.btnCercaPercorso).performClick();
        // Each coordinate is written with six decimals.
        assertEquals("google.navigation:q=41.909800,12.581000", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btnPreferiti).performClick();
        // Each click flips the stored flag between 1 and 0, and the button's selected state
        // follows it.
        assertEquals(1, Struttura.findById(103, null).getPreferito());
        assertTrue(activity.findViewById(R.id.btnPreferiti).isSelected());
        activity.findViewById(R.id.btnPreferiti).performClick();
        assertEquals(0, Struttura.findById(103, null).getPreferito());

        // Clearing the static hand-off leaves the Bundle's id_struttura as the only source of the
        // structure, as when the page is rebuilt after the process was killed.
        PassingData.schedaStrutturaActivityData.struttura = null;
        Bundle stato = new Bundle();
        stato.putInt("id_struttura", 104);
        // setup(stato) passes the Bundle as saved state, so the page must load 104 from it rather
        // than 103.
        SchedaStrutturaActivity ricreata = Robolectric.buildActivity(SchedaStrutturaActivity.class).setup(stato).get();
        assertEquals(Struttura.findById(104, null).getNome(), testo(ricreata, R.id.txtNomeStruttura));
    }

    /**
     * Reads the text of the TextView with the given id on the page.
     */
    private static String testo(SchedaStrutturaActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
