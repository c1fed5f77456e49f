package com.melvarix.apps.fuoricasello.views.struttura;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomTextView;

/**
 * @description
 *
 * Vista per l'intestazione di una struttura, indicante nome, indirizzo e distanza
 */
public class IntestazioneStrutturaView extends RelativeLayout
{

    /**
     * Lbl nome
     */
    CustomTextView lblNome;

    /**
     * Lbl Indirizzo
     */
    CustomTextView lblIndirizzo;

    /**
     * Lbl distanza
     */
    CustomTextView lblDistanza;

    /**
     * Struttura presa in considerazione
     */
    Struttura struttura;


    /**
     *
     * @param context contesto
     */
    public IntestazioneStrutturaView(Context context) {
        super(context);
        this.init( context );
    }


    /**
     *
     * @param context contesto
     * @param attrs attrs
     */
    public IntestazioneStrutturaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init( context );
    }


    /**
     *
     * @param context contesto
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public IntestazioneStrutturaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init( context );
    }


    /**
     * All constructors call this. The layout must define lblNome, lblIndirizzo and lblDistanza.
     */
    private void init( Context context )
    {
        //fase di inizializzazione del layout
        inflate( context, R.layout.view_intestazione_struttura, this );


        //connessione delle variabili con il layout corrente
        //recupero le label cercando tra le view presenti
        lblNome = this.findViewById( R.id.lblNome );
        lblIndirizzo = this.findViewById( R.id.lblIndirizzo );
        lblDistanza = this.findViewById( R.id.lblDistanza );
    }


    /**
     * Imposta la struttura e aggiorna relativamente la vista che la riguarda
     * @param struttura struttura
     */
    public void impostaStruttura( Struttura struttura )
    {
        //salvo il riferimento alla struttura
        this.struttura = struttura;


        //aggiorno l'interfaccia
        //Nome
        lblNome.setText( String.format("%s",
                struttura.getNome() ) );


        //Indirizzo
        lblIndirizzo.setText( String.format("%s %s",
                this.struttura.getNome_uscita( ),
                this.struttura.getAutostrada( )
                )
        );


        //Distanza dal punto di partenza
        String distanza = "-";
        // Without a current location the distance label shows "-".
        if ( App.getInstance( ).getLocalizzazioneCorrente( ) != null )
        {
            // The provider name only labels this Location. Only its coordinates are used, as the
            // target for the distance from the current position.
            Location location = new Location( "gps" );
            location.setLatitude( this.struttura.getGps_latitudine( ) );
            location.setLongitude( this.struttura.getGps_longitudine( ) );

            // Measuring and formatting the distance are both left to App, so this view never
            // handles the raw number.
            distanza = App.getInstance().distanzaDescFromLocation( location );
        }

        //aggiorno la lbl distanza
        lblDistanza.setText( distanza );

    }

}
