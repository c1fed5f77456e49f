/*
 * Lists the rows returned by findAllRowsRecenti and lets the user star or unstar each as a
 * favourite straight from the list. onResume reloads the rows for the current location and
 * rebuilds the selection from each row's stored favourite flag, so the selection matches the stars
 * shown. Unlike the favourites screen, each icon tap is written to the database at once.
 */
package com.melvarix.apps.fuoricasello.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.activities.base.BaseActivity;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.adapters.StruttureRecyclerViewAdapter;
import com.melvarix.apps.fuoricasello.classes.navigation.NavigationActivities;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomTextView;
import com.melvarix.apps.fuoricasello.views.decorators.DividerItemDecorator;

import java.util.ArrayList;

public class RecentiActivity extends BaseActivity implements StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterListener {

    /**
     * Filled in place on each resume; the selection here holds the rows currently starred.
     */
    private final ArrayList<Struttura> strutture = new ArrayList<>();
    private final ArrayList<Struttura> struttureSelezionate = new ArrayList<>();

    //region Components

    private RecyclerView listView;
    StruttureRecyclerViewAdapter listViewAdapter;
    private CustomTextView txtEmptyView;

    //endregion

    //region Lifecycle

    @Override
    protected void onResume() {
        // Declared before onCreate but runs after it, so listView and the adapter already exist
        // here.
        super.onResume();

        invalidateOptionsMenu();

        // Aggiorno dati
        struttureSelezionate.clear();

        strutture.clear();

        // The selection is rebuilt from scratch: every row whose preferito is 1 goes in, so three
        // rows with flags 1, 0, 1 give a selection of the first and third.
        ArrayList<Struttura> struttureTemp = Struttura.findAllRowsRecenti(App.getInstance().getLocalizzazioneCorrente());
        strutture.addAll(struttureTemp);
        // Cerco eventuali strutture preferite

        for(Struttura struttura : struttureTemp) {
            if (struttura.getPreferito() == 1) {
                struttureSelezionate.add(struttura);
            }
        }

        // INVISIBLE keeps the list's space while the empty-state text shows instead.
        listView.setVisibility(strutture.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        verificaVisualizzazioneEmptyView();

        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recenti);

        impostaToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Imposto la view da mostrare quando la LS è vuota
        txtEmptyView = findViewById(R.id.txtEmptyView);

        // Imposto la listView
        listView = findViewById(R.id.listView);

        listView.addItemDecoration(new DividerItemDecorator(this, RecyclerView.VERTICAL));

        // Built in Recenti mode, with this activity receiving icon and row taps.
        listViewAdapter = new StruttureRecyclerViewAdapter(this,
                strutture,
                struttureSelezionate,
                StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterTipo.Recenti,
                this);
        listView.setAdapter(listViewAdapter);
    }

    //endregion

    //region Metodi

    private void verificaVisualizzazioneEmptyView() {
        txtEmptyView.setVisibility(strutture.size() == 0 ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region StruttureRecyclerViewAdapterListener

    @Override
    public void onStruttureRecyclerViewAdapterSelezionataIcona(Struttura struttura, boolean removed) {
        invalidateOptionsMenu();
        // Writes 0 when the star was taken off and 1 when it was put on.
        struttura.aggiornaPreferito(removed ? 0 : 1);
    }

    @Override
    public void onStruttureRecyclerViewAdapterSelezionataRiga(Struttura struttura) {
        NavigationActivities.GoToSchedaStruttura(this, struttura);
    }

    //endregion

}
