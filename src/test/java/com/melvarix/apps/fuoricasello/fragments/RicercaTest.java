/*
 * Exercises the main screen's search box with both location permissions granted and a GPS fix at
 * 44.08, 12.53, in an Italian 411x731 dp configuration. After a query it reads the names shown in
 * the results list. It checks that clicking the first row starts SchedaStrutturaActivity and hands
 * it that structure through PassingData. It also checks that a query with no match hides the list,
 * and that the clear button empties the box and hides the list.
 */
package com.melvarix.apps.fuoricasello.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.activities.SchedaStrutturaActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.navigation.PassingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-w411dp-h731dp")
public class RicercaTest {

    /** Search by name or exit, nearest first; no match and the clear button hide the list; a row opens its page. */
    @Test
    public void cercaApreLaSchedaESvuota() {
        Host.concediPermessi(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Host.avviaMain();
        Host.fixGps(44.08, 12.53);
        // Blocks until the app holds a current location, so the results can be ordered by distance
        // from the fix.
        Host.attendi(() -> App.getInstance().getLocalizzazioneCorrente() != null);
        EditText txtRicerca = activity.findViewById(R.id.txtRicerca);
        RecyclerView lista = activity.findViewById(R.id.listView);

        txtRicerca.setText("osteria");
        Host.scorri(100);
        assertEquals(View.VISIBLE, lista.getVisibility());
        // The order is nearest first from the fix, not alphabetical.
        assertEquals(Arrays.asList("Osteria del Marinaio", "Osteria La Sfoglia Dorata", "Osteria dell'Arco Basso"), nomi(lista));
        lista.getChildAt(0).performClick();
        assertEquals(SchedaStrutturaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The clicked row's structure, id 110, is read back from the static PassingData holder.
        assertEquals(110, PassingData.schedaStrutturaActivityData.struttura.getId_struttura());

        txtRicerca.setText("zzz");
        // There is no Host.scorri call before this check: the list is expected to be gone straight
        // after setText.
        assertEquals(View.GONE, lista.getVisibility());

        txtRicerca.setText("Tor Cervara");
        Host.scorri(100);
        // Only the number of rows is checked here, not their order.
        assertEquals(3, nomi(lista).size());
        activity.findViewById(R.id.btnCancella).performClick();
        assertEquals("", txtRicerca.getText().toString());
        assertEquals(View.GONE, lista.getVisibility());
    }

    /**
     * Collects the names of the rows currently attached to the RecyclerView, top to bottom; rows
     * that are not laid out are not counted.
     */
    private static List<String> nomi(RecyclerView lista) {
        List<String> nomi = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            nomi.add(((TextView) lista.getChildAt(i).findViewById(R.id.lblNome)).getText().toString());
        }
        return nomi;
    }
}
