/*
 * Drives the favourites tab of the main screen under Robolectric. Two structures are marked as
 * favourites, the tab is opened, and rows are ticked through their icons and deleted through the
 * bin button and its confirm dialog. The assertions use the bin's alpha to tell whether anything
 * is ticked, check that only ticked rows lose their favourite flag, and check that the empty-list
 * text appears only once no rows are left. The helpers find a row by the name that findById gives
 * for an id, and call Host.scorri after each click.
 */
package com.melvarix.apps.fuoricasello.fragments;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainPreferitiFragmentTest {

    /** Favourites tab: ticking shows the bin, confirming removes only the ticked rows, empty text at the end. */
    @Test
    public void tabPreferitiRimuoveISelezionati() {
        // Both flags are set before avviaMain, so they are already stored when the activity
        // starts.
        Struttura.findById(102, null).aggiornaPreferito(1);
        Struttura.findById(105, null).aggiornaPreferito(1);
        MainActivity activity = Host.avviaMain();
        activity.findViewById(R.id.btnPreferiti).performClick();
        Host.scorri(200);
        RecyclerView lista = activity.findViewById(R.id.fragmentListView);
        View cestino = activity.findViewById(R.id.btnCestino);
        assertEquals(2, lista.getChildCount());
        // No location is set in this test, so the first row shows "-" as its distance.
        assertEquals("-", testo(lista.getChildAt(0), R.id.lblDistanza));

        icona(lista, 102);
        assertEquals(1f, cestino.getAlpha(), 0);
        // Ticking the same row a second time unticks it, so the bin's alpha goes from 1 back to 0.
        icona(lista, 102);
        assertEquals(0f, cestino.getAlpha(), 0);
        // Only 105 is ticked when the bin is confirmed, so 102 keeps its flag and stays in the
        // list.
        icona(lista, 105);
        elimina(cestino);
        assertEquals(0, Struttura.findById(105, null).getPreferito());
        assertEquals(1, Struttura.findById(102, null).getPreferito());
        assertEquals(1, lista.getChildCount());
        assertEquals(0f, cestino.getAlpha(), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fragmentTxtEmptyView).getVisibility());

        icona(lista, 102);
        elimina(cestino);
        assertEquals(0, Struttura.findById(102, null).getPreferito());
        assertEquals(0, lista.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragmentTxtEmptyView).getVisibility());
    }

    private static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    private static void icona(RecyclerView lista, int id) {
        String nome = Struttura.findById(id, null).getNome();
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (nome.equals(testo(lista.getChildAt(i), R.id.lblNome))) {
                lista.getChildAt(i).findViewById(R.id.imgViewIcona).performClick();
                Host.scorri(100);
                return;
            }
        }
        // No attached row shows that name, so the test fails with the name as the message.
        throw new AssertionError(nome);
    }

    private static void elimina(View cestino) {
        cestino.performClick();
        Host.scorri(100);
        // Confirms through the positive button of the latest AlertDialog that Robolectric
        // recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.scorri(100);
    }
}
