/*
 * Checks that a TutorialItemFragment made by newInstance still shows its title after the host
 * activity is recreated, which rebuilds the fragment from saved state instead of through
 * newInstance.
 */
package com.melvarix.apps.fuoricasello.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.models.Tutorial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialItemFragmentTest {

    /** The tutorial page shows its page again after the activity is recreated from a saved state. */
    @Test
    public void sopravviveAlloStatoSalvato() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TutorialItemFragment.newInstance(new Tutorial("Titolo", "Descrizione", R.drawable.pin)), "pagina")
                .commitNow();
        // Destroys and rebuilds the activity. The fragment manager restores the fragment under the
        // tag "pagina", so the title must come from its saved arguments or state.
        controller.recreate();
        TextView titolo = controller.get().getSupportFragmentManager().findFragmentByTag("pagina").requireView().findViewById(R.id.txtTitolo);
        assertEquals("Titolo", titolo.getText().toString());
    }
}
