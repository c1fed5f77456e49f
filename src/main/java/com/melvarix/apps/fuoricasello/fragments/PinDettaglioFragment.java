/*
 * Shows one structure's details over the map by filling an actions view, a header view and a
 * time-with-address view from a single Struttura, with a button that opens the full structure
 * sheet. newInstance keeps the structure and an optional listener in fields. On state save only
 * the structure id is written, and onCreateView reloads the structure by that id for the current
 * localization. Taps on the background and on the button go to the listener when one is set.
 * Otherwise the fragment removes itself or navigates on its own.
 */
package com.melvarix.apps.fuoricasello.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomButton;
import com.melvarix.apps.fuoricasello.views.struttura.AzioniStrutturaView;
import com.melvarix.apps.fuoricasello.views.struttura.IntestazioneStrutturaView;
import com.melvarix.apps.fuoricasello.views.struttura.TempoConIndirizzoStrutturaView;

/**
 * Fragment dettaglio di un punto sulla mappa.
 */
public class PinDettaglioFragment extends Fragment  implements AzioniStrutturaView.AzioniStrutturaViewListener {

    // Listener
    PinDettaglioFragmentListener listener;

    // Dati
    Struttura struttura;

    // Views
    CustomButton btnVaiAllaScheda;
    AzioniStrutturaView viewAzioniStruttura;
    IntestazioneStrutturaView viewIntestazioneStruttura;
    TempoConIndirizzoStrutturaView viewTempoConIndirizzoStruttura;

    /**
     * Salviamo l'id della struttura per poterla ricaricare.
     * @param bundle è il bundle con i dati del fragment
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // Only the id is stored, not the listener. After the system recreates the fragment,
        // listener is null and the fallback branches in the click handlers apply.
        bundle.putInt("id_struttura", this.struttura.getId_struttura());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the actions view again on each resume, on top of the first binding done in
        // onCreateView.
        viewAzioniStruttura.impostaStruttura(this.struttura, this);
    }

    /**
     * Crea una istanza in base alla struttura.
     * @param struttura è la struttura da mostrare
     * @param listener è il listener
     * @return l'istanza
     */
    public static PinDettaglioFragment newInstance(Struttura struttura, PinDettaglioFragmentListener listener) {
        PinDettaglioFragment pinDettaglioFragment = new PinDettaglioFragment();
        // These are stored in plain fields rather than in an arguments Bundle, so they exist only
        // on this instance.
        pinDettaglioFragment.listener = listener;
        pinDettaglioFragment.struttura = struttura;
        return pinDettaglioFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_pin_dettaglio, container, false);

        // After recreation the struttura field is null, so it is restored from the saved id. For
        // example, a saved id of 42 leads to findById(42, current localization).
        if(savedInstanceState != null && savedInstanceState.containsKey("id_struttura")) {
            struttura = Struttura.findById(savedInstanceState.getInt("id_struttura"), App.getInstance().getLocalizzazioneCorrente());
        }

        btnVaiAllaScheda = view.findViewById(R.id.btnVaiAllaScheda);
        viewAzioniStruttura = view.findViewById(R.id.viewAzioniStruttura);
        viewIntestazioneStruttura = view.findViewById(R.id.viewIntestazioneStruttura);
        viewTempoConIndirizzoStruttura = view.findViewById(R.id.viewTempoConIndirizzoStruttura);

        // The three views are bound only after struttura has been resolved above, so a recreated
        // fragment never passes them its unset field.
        viewAzioniStruttura.impostaStruttura(struttura, this);
        viewIntestazioneStruttura.impostaStruttura(struttura);
        viewTempoConIndirizzoStruttura.impostaStruttura(struttura);

        // A tap anywhere on the root view closes the panel. Either the listener handles it, or,
        // without one, the fragment removes itself through the activity's support fragment
        // manager.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPinDettaglioFragmentChiudiTapped(PinDettaglioFragment.this);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.remove(PinDettaglioFragment.this);
                            transaction.commit();
                        }
                    });

                }
            }
        });

        btnVaiAllaScheda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // With a listener, the host handles opening the sheet; without one, the
                    // activity opens it directly.
                    listener.onPinDettaglioFragmentDettaglioSchedaTapped(PinDettaglioFragment.this, struttura);
                } else {
                    NavigationActivities.GoToSchedaStruttura(getActivity(), struttura);
                }

            }
        });
        return view;
    }


    @Override
    public void onAzioniStrutturaViewSalvaTapped(Struttura struttura) {
        // After a save in the actions view, the options menu is invalidated so the activity
        // rebuilds it. Nothing happens if the fragment is detached.
        if(getActivity()!=null) getActivity().invalidateOptionsMenu();
    }

    /**
     * Interfaccia listener del fragment
     */
    public interface PinDettaglioFragmentListener {
        /**
         * Receives the closing tap in place of the fragment removing itself.
         */
        void onPinDettaglioFragmentChiudiTapped(PinDettaglioFragment pinDettaglioFragment);
        /**
         * Receives the button tap together with the structure to open, in place of direct
         * navigation.
         */
        void onPinDettaglioFragmentDettaglioSchedaTapped(PinDettaglioFragment pinDettaglioFragment, Struttura struttura);
    }
}
