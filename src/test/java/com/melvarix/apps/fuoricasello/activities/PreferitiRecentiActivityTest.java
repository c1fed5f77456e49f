/*
 * Tests the favourites and recents list screens against the app's database. Each test marks rows
 * through Struttura's update methods before building the activity. The rows are then read from the
 * RecyclerView, the favourites count from the badge inside the action view, and the trash state
 * from the options menu. The ids used (105, 107, 108, 109, 111) must exist among the rows the app
 * loads.
 */
package com.melvarix.apps.fuoricasello.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.Host;
import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.SQLiteDbWrapper;
import com.melvarix.apps.fuoricasello.models.Struttura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferitiRecentiActivityTest {

    /** Favourites screen: trash enabled only with a ticked row, confirm removes it, empty text, badge and trash follow a removal and a return, home arrow closes. */
    @Test
    public void preferitiEliminaEChiude() {
        // Row 107 is marked as a favourite before the screen starts, so the list must show exactly
        // that one row and the badge must read "1".
        Struttura.findById(107, null).aggiornaPreferito(1);
        ActivityController<PreferitiActivity> controller = Robolectric.buildActivity(PreferitiActivity.class).setup();
        PreferitiActivity activity = controller.get();
        Host.scorri(100);
        RecyclerView lista = activity.findViewById(R.id.listView);
        assertEquals(1, lista.getChildCount());
        assertEquals("1", badge(activity).getText().toString());
        assertEquals(Struttura.findById(107, null).getNome(), testo(lista.getChildAt(0), R.id.lblNome));
        // This test sends no location fix, and the row's distance label is expected to read "-".
        assertEquals("-", testo(lista.getChildAt(0), R.id.lblDistanza));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_trash).isEnabled());

        // Tapping the row icon ticks the row for deletion. After a looper pass, the trash item in
        // the options menu must become enabled.
        lista.getChildAt(0).findViewById(R.id.imgViewIcona).performClick();
        Host.scorri(100);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_trash).isEnabled());
        // The real trash item is passed to onOptionsItemSelected. The delete happens only when the
        // confirmation dialog's positive button is clicked.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.action_trash));
        Host.scorri(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.scorri(100);
        // Reading row 107 again through findById shows the removal reached the database, not only
        // the adapter.
        assertEquals(0, Struttura.findById(107, null).getPreferito());
        assertEquals(0, lista.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmptyView).getVisibility());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_trash).isEnabled());
        assertEquals(View.GONE, badge(activity).getVisibility());

        // Back from pages where two stars were set: the list and the badge follow
        Struttura.findById(108, null).aggiornaPreferito(1);
        // The favourite flags are written straight to the database while the screen is open. The
        // pause and resume that follow must make the screen reload, and the list and badge should
        // then show two rows.
        Struttura.findById(109, null).aggiornaPreferito(1);
        controller.pause().resume();
        Host.scorri(100);
        assertEquals(2, lista.getChildCount());
        assertEquals("2", badge(activity).getText().toString());

        // A RoboMenuItem carrying android.R.id.home acts as the toolbar's up arrow, which must
        // finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    /** Recents screen: visited rows only, latest visit first; the star shows and flips the favourite. */
    @Test
    public void recentiOrdinatiEStella() {
        Struttura prima = Struttura.findById(105, null);
        prima.aggiornaUltimaVisita();
        // Row 105's visit is moved back one hour with SQLite's datetime, in the same UTC
        // "yyyy-MM-dd HH:mm:ss" form. Row 111's visit stays at now, so 111 must be listed first
        // and 105 second.
        new SQLiteDbWrapper(App.getInstance()).getDatabase().execSQL(
                "UPDATE strutture SET ultima_visita = datetime('now', '-1 hour') WHERE id_struttura = ?", new Object[]{105});
        Struttura ultima = Struttura.findById(111, null);
        ultima.aggiornaUltimaVisita();
        ultima.aggiornaPreferito(1);
        Activity activity = Robolectric.buildActivity(RecentiActivity.class).setup().get();
        Host.scorri(100);
        RecyclerView lista = activity.findViewById(R.id.listView);
        assertEquals(2, lista.getChildCount());
        assertEquals(ultima.getNome(), testo(lista.getChildAt(0), R.id.lblNome));
        assertEquals(prima.getNome(), testo(lista.getChildAt(1), R.id.lblNome));
        // Row 111 was also made a favourite, so its icon must be the full star, while row 105
        // keeps the empty one.
        assertEquals(R.drawable.preferito, stella(lista.getChildAt(0)));
        assertEquals(R.drawable.preferito_off, stella(lista.getChildAt(1)));

        // Tapping both icons flips each flag: 111 goes from 1 to 0 and 105 from 0 to 1. The
        // asserts check both the database and the redrawn icons.
        lista.getChildAt(0).findViewById(R.id.imgViewIcona).performClick();
        lista.getChildAt(1).findViewById(R.id.imgViewIcona).performClick();
        Host.scorri(100);
        assertEquals(0, Struttura.findById(111, null).getPreferito());
        assertEquals(1, Struttura.findById(105, null).getPreferito());
        assertEquals(R.drawable.preferito_off, stella(lista.getChildAt(0)));
        assertEquals(R.drawable.preferito, stella(lista.getChildAt(1)));
    }

    private static String testo(View riga, int id) {
        return ((TextView) riga.findViewById(id)).getText().toString();
    }

    private static TextView badge(Activity activity) {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_preferiti).getActionView().findViewById(R.id.txtBadge);
    }

    private static int stella(View riga) {
        // The shadow of the drawable reports the resource id it was created from, so star icons
        // are compared by id rather than by pixels.
        return shadowOf(((ImageView) riga.findViewById(R.id.imgViewIcona)).getDrawable()).getCreatedFromResId();
    }
}
