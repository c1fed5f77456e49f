/*
 * Lists Struttura rows and, depending on the tipo chosen at construction, shows a per-row icon
 * that toggles the Struttura's membership in the shared struttureSelezionate list. With Preferiti
 * the icon is a checkbox, with Recenti a favourite star, and with Null a search-row layout whose
 * icon area is collapsed to zero width. Row taps and icon taps go to the listener: an icon tap
 * first adds or removes the item, then reports whether it was removed, then redraws all rows so
 * every icon matches the list again.
 */
package com.melvarix.apps.fuoricasello.classes.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomTextView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Struttura}.
 */
public class StruttureRecyclerViewAdapter extends RecyclerView.Adapter<StruttureRecyclerViewAdapter.ViewHolder> {

    /**
     * LISTENER
     */
    public interface StruttureRecyclerViewAdapterListener {
        /**
         * Called on a tap anywhere on the row, with the Struttura bound to it at tap time.
         */
        void onStruttureRecyclerViewAdapterSelezionataRiga(Struttura struttura);
        /**
         * removed is true when the tap took the Struttura out of struttureSelezionate and false
         * when it added it; the list is already updated when this is called.
         */
        void onStruttureRecyclerViewAdapterSelezionataIcona(Struttura struttura, boolean removed);
    }

    private StruttureRecyclerViewAdapterListener listener;
    /**
     * Both lists are held by reference, so the caller sees the adds and removes made by icon taps;
     * membership goes through contains and remove, which rely on Struttura's equals.
     */
    private final ArrayList<Struttura> strutture;
    private final ArrayList<Struttura> struttureSelezionate;
    private Context ctx;

    /**
     * Null selects row_ricerca and hides the icon; Preferiti and Recenti use row_struttura with a
     * checkbox or a star.
     */
    public enum StruttureRecyclerViewAdapterTipo {
        Null,
        Preferiti,
        Recenti,
    }

    /**
     * Records which drawable a holder's icon was last given.
     */
    private enum Icona {
        Null,
        CheckedActive,
        CheckedInactive,
        PreferitoOn,
        PreferitoOff
    }

    private StruttureRecyclerViewAdapterTipo tipo;

    public StruttureRecyclerViewAdapter(StruttureRecyclerViewAdapterListener listener, ArrayList<Struttura> strutture, ArrayList<Struttura> struttureSelezionate, StruttureRecyclerViewAdapterTipo tipo, Context ctx) {
        this.listener = listener;
        this.strutture = strutture;
        this.struttureSelezionate = struttureSelezionate;
        this.tipo = tipo;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (tipo == StruttureRecyclerViewAdapterTipo.Null) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_ricerca, parent, false);
            return new ViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_struttura, parent, false);
        return new ViewHolder(view);
    }

    private void iconaCheckedActive(ViewHolder holder) {
        holder.icona = Icona.CheckedActive;
        holder.imgViewIcona.setImageResource(R.drawable.checked_active);
    }

    private void iconaCheckedInactive(ViewHolder holder) {
        holder.icona = Icona.CheckedInactive;
        holder.imgViewIcona.setImageResource(R.drawable.checked_inactive);
    }

    private void iconaPreferitoOn(ViewHolder holder) {
        holder.icona = Icona.PreferitoOn;
        holder.imgViewIcona.setImageResource(R.drawable.preferito);
        // setImageTintList exists only from API 21; on older devices the drawable keeps its own
        // colours.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            holder.imgViewIcona.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.ctx, R.color.textAction)));
        }
    }

    private void iconaPreferitoOff(ViewHolder holder) {
        holder.icona = Icona.PreferitoOff;
        holder.imgViewIcona.setImageResource(R.drawable.preferito_off);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            holder.imgViewIcona.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.ctx, R.color.textAction)));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // model is reassigned on every bind and the listeners read holder.model at click time, so
        // after recycling they act on the Struttura now shown.
        holder.model = strutture.get(position);
        holder.lblNome.setText(holder.model.getNome());
        holder.lblIndirizzo.setText(String.format("%s %s", holder.model.getNome_uscita(),holder.model.getAutostrada()));
        holder.lblDistanza.setText(holder.model.distanzaGpsDesc());

        // Icons are set only for Preferiti and Recenti; in both cases the choice depends only on
        // whether the item is in struttureSelezionate.
        if (tipo == StruttureRecyclerViewAdapterTipo.Preferiti) {
            if (struttureSelezionate.contains(holder.model)) {
                iconaCheckedActive(holder);
            } else {
                iconaCheckedInactive(holder);
            }
        }

        if (tipo == StruttureRecyclerViewAdapterTipo.Recenti) {
            if (struttureSelezionate.contains(holder.model)) {
                iconaPreferitoOn(holder);
            } else {
                iconaPreferitoOff(holder);
            }
        }

        if (tipo == StruttureRecyclerViewAdapterTipo.Null) {
            // Width 0 hides the icon column on every bind; the cast requires layIcona's parent to
            // be a RelativeLayout.
            RelativeLayout layIcona = holder.view.findViewById(R.id.layIcona);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layIcona.getLayoutParams();
            params.width = 0;
            layIcona.setLayoutParams(params);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onStruttureRecyclerViewAdapterSelezionataRiga(holder.model);
                }
            }
        });

        holder.imgViewIcona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean removed;
                // Adds only when absent, so a tap never inserts a duplicate; if the caller put one
                // in twice, remove takes out a single copy and the item still counts as selected.
                if (struttureSelezionate.contains(holder.model)) {
                    struttureSelezionate.remove(holder.model);
                    removed = true;
                } else {
                    struttureSelezionate.add(holder.model);
                    removed = false;
                }
                if (listener!=null) {
                    listener.onStruttureRecyclerViewAdapterSelezionataIcona(holder.model, removed);
                }
                // Redraws every row, not just this one, so all icons are recomputed from the list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return strutture.size();
    }

    /**
     * findViewById returns null for any id the inflated layout lacks, and onBindViewHolder uses
     * lblNome, lblIndirizzo, lblDistanza and imgViewIcona for every tipo, so row_ricerca and
     * row_struttura must both contain them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public Struttura model;

        public ImageView imgViewIcona;
        public TextView lblNome;
        public CustomTextView lblIndirizzo;
        public CustomTextView lblDistanza;

        public Icona icona;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            imgViewIcona =  view.findViewById(R.id.imgViewIcona);
            lblNome = view.findViewById(R.id.lblNome);
            lblIndirizzo = view.findViewById(R.id.lblIndirizzo);
            lblDistanza = view.findViewById(R.id.lblDistanza);
        }
    }
}
