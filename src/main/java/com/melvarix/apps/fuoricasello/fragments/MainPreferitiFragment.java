/*
 * Shows the structures marked as favourites for the current localization in a RecyclerView, lets
 * the user select some of them and, after a confirmation dialog, clears their favourite flag. The
 * list is rebuilt from Struttura.findAllRowsPreferiti on every onResume, so the rows are read
 * again each time the fragment returns to the foreground. Two lists are passed to the adapter:
 * strutture holds the rows shown and struttureSelezionate holds the selected subset. Each change
 * to these lists is followed by notifyDataSetChanged and an update of the empty-view text. The
 * host MainActivity learns whether a selection exists through mostraCestino, both after icon taps
 * and after a deletion.
 */
package com.melvarix.apps.fuoricasello.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.MainActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.adapters.StruttureRecyclerViewAdapter;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.fragments.base.BaseFragment;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomTextView;
import com.melvarix.apps.fuoricasello.views.decorators.DividerItemDecorator;

import java.util.ArrayList;

public class MainPreferitiFragment extends BaseFragment implements StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterListener {
    private final static String TAG = "MainPreferitiFragment";
    // Variabili
    private final ArrayList<Struttura> strutture = new ArrayList<>();
    /**
     * Selected subset of strutture, cleared on every reload and after each deletion.
     */
    private final  ArrayList<Struttura> struttureSelezionate = new ArrayList<>();
    private RecyclerView listView;
    private CustomTextView txtEmptyView;
    StruttureRecyclerViewAdapter listViewAdapter;
    View fragmentMainView;
    public static MainPreferitiFragment newInstance() {
        return new MainPreferitiFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentMainView = inflater.inflate(R.layout.fragment_main_preferity, container, false);
        return fragmentMainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtEmptyView = view.findViewById(R.id.fragmentTxtEmptyView);

        listView =  view.findViewById(R.id.fragmentListView);
        listView.addItemDecoration(new DividerItemDecorator(requireContext(), DividerItemDecoration.VERTICAL));
        // Both lists go to the adapter in Preferiti mode, and the fragment itself receives the row
        // and icon tap callbacks.
        listViewAdapter = new StruttureRecyclerViewAdapter(this,strutture,struttureSelezionate, StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterTipo.Preferiti, getContext());
        listView.setAdapter(listViewAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        aggiornaStrutture();
    }

    /**
     * Requires onViewCreated to have run, because it uses listView, txtEmptyView and
     * listViewAdapter, which stay null until then.
     */
    public void aggiornaStrutture() {
        // The selection is dropped first so that no previously selected entry survives a reload.
        this.struttureSelezionate.clear();
        this.strutture.clear();
        final ArrayList<Struttura> struttureIn = Struttura.findAllRowsPreferiti(App.getInstance().getLocalizzazioneCorrente());
        this.strutture.addAll(struttureIn);
        // An empty result hides the list with INVISIBLE, which keeps its layout space, while the
        // empty text turns VISIBLE. For example, zero favourites gives a list that is INVISIBLE
        // and a text that is VISIBLE.
        listView.setVisibility((this.strutture.isEmpty() ? View.INVISIBLE : View.VISIBLE));
        verificaVisualizzazioneEmptyView();
        listViewAdapter.notifyDataSetChanged();
    }

    private void verificaVisualizzazioneEmptyView() {
        txtEmptyView.setVisibility((this.strutture.isEmpty() ? View.VISIBLE : View.GONE));
    }

    private void eliminaStruttureSelezionate() {
        // Each selected structure gets aggiornaPreferito(0) before it is removed from the shown
        // list. With three of five rows selected, three updates run and two rows remain.
        for(Struttura struttura : struttureSelezionate) {
           struttura.aggiornaPreferito(0);
        }
        strutture.removeAll(struttureSelezionate);
        struttureSelezionate.clear();
        listViewAdapter.notifyDataSetChanged();
        verificaVisualizzazioneEmptyView();
        FragmentActivity activity = getActivity();
        // The selection was cleared just above, so this always passes false. The instanceof check
        // skips hosts that are not MainActivity.
        if(activity != null&& activity instanceof MainActivity) {
            ((MainActivity)activity).mostraCestino(!this.struttureSelezionate.isEmpty());
        }
    }

    public void messaggioEliminaStruttureSelezionate() {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.attenzione)
                .setMessage(R.string.sicuro_voler_rimuovere_preferiti_selezionati)
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only on the positive button. The negative handler is
                        // empty, so that button just closes the dialog.
                        eliminaStruttureSelezionate();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }
    @Override
    public void onStruttureRecyclerViewAdapterSelezionataIcona(Struttura struttura, boolean removed) {
        // The struttura and removed arguments are ignored, and the flag is recomputed from the
        // current selection list.
        FragmentActivity activity = getActivity();
        if(activity != null&& activity instanceof MainActivity) {
            ((MainActivity)activity).mostraCestino(!this.struttureSelezionate.isEmpty());
        }
    }

    @Override
    public void onStruttureRecyclerViewAdapterSelezionataRiga(Struttura struttura) {
        NavigationActivities.GoToSchedaStruttura(requireContext(), struttura);
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }
}
