/*
 * Lists the structures marked as favourites and lets the user pick some and take them out of
 * favourites. Both lists are final and only changed in place; onResume reloads the favourites for
 * the current location and clears the selection each time the screen returns. Icon taps reported
 * by the adapter only re-evaluate the trash action through invalidateOptionsMenu, and the database
 * is written only after the deletion dialog is confirmed.
 */
package com.melvarix.apps.fuoricasello.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

public class PreferitiActivity extends BaseActivity implements StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterListener {

    /**
     * Rows shown, and the subset picked for removal; both were handed to the adapter in onCreate,
     * so they are refilled, never reassigned.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferiti);

        impostaToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Imposto la view da mostrare quando la LS è vuota
        txtEmptyView = findViewById(R.id.txtEmptyView);

        // Imposto la listView
        listView = findViewById(R.id.listView);

        listView.addItemDecoration(new DividerItemDecorator(this, RecyclerView.VERTICAL));

        // Built in Preferiti mode, with this activity receiving icon and row taps.
        listViewAdapter = new StruttureRecyclerViewAdapter(this,
                strutture,
                struttureSelezionate,
                StruttureRecyclerViewAdapter.StruttureRecyclerViewAdapterTipo.Preferiti,
                this);
        listView.setAdapter(listViewAdapter);
    }

    @Override
    public void onResume() {
        // The reload runs on every resume and drops any selection, since the rows may have changed
        // while the screen was away.
        super.onResume();

        // Aggiorno dati
        struttureSelezionate.clear();

        strutture.clear();

        // This query runs on the UI thread, with the app's current location.
        ArrayList<Struttura> struttureTemp = Struttura.findAllRowsPreferiti(App.getInstance().getLocalizzazioneCorrente());
        strutture.addAll(struttureTemp);
        // INVISIBLE hides the list but keeps its layout space; the empty-state text covers the
        // zero-row case.
        listView.setVisibility(strutture.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        verificaVisualizzazioneEmptyView();

        listViewAdapter.notifyDataSetChanged();
        invalidateOptionsMenu(); // Badge e cestino
    }

    //endregion

    //region Metodi

    private void verificaVisualizzazioneEmptyView() {
        txtEmptyView.setVisibility(strutture.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Each selected structure is unmarked in the database first and then removed from the list;
     * the selection is cleared only after removeAll has used it.
     */
    private void eliminaStruttureSelezionate() {

        // Aggiorno database
        for(Struttura struttura : struttureSelezionate) {
            struttura.aggiornaPreferito(0);
        }

        // Elimino dalla LS
        strutture.removeAll(struttureSelezionate);
        struttureSelezionate.clear(); // Elimino le strutture preferite

        listViewAdapter.notifyDataSetChanged(); // Comunico le modifiche all'adaper

        verificaVisualizzazioneEmptyView();
        // Rebuilding the menu disables the trash again, since the selection is now empty.
        invalidateOptionsMenu(); // Badge e cestino
    }

    private void messaggioEliminaStruttureSelezionate() {

        // Nothing is deleted unless Yes is chosen; No only closes the dialog.
        AlertDialog alerta = new AlertDialog.Builder(PreferitiActivity.this)
                .setTitle(R.string.attenzione)
                .setMessage(R.string.sicuro_voler_rimuovere_preferiti_selezionati)

                // Riempio botone positiva
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        eliminaStruttureSelezionate();
                    }
                })
                // Riempio botone negativa
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Chiudo l'alerta
                    }
                })
                .create();
        alerta.show();

    }

    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preferiti, menu);

        final MenuItem action_trash = menu.findItem(R.id.action_trash);
        // Enabled only when at least one row is selected; each invalidateOptionsMenu call in this
        // class re-runs this check.
        action_trash.setEnabled(struttureSelezionate.size() > 0);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_trash) {
            messaggioEliminaStruttureSelezionate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region StruttureRecyclerViewAdapterListener

    @Override
    public void onStruttureRecyclerViewAdapterSelezionataIcona(Struttura struttura, boolean removed) {
        // Only re-evaluates the trash action; the favourite flag is written later, on confirmed
        // deletion.
        invalidateOptionsMenu();
    }

    @Override
    public void onStruttureRecyclerViewAdapterSelezionataRiga(Struttura struttura) {
        NavigationActivities.GoToSchedaStruttura(this, struttura);
    }

    //endregion

}
