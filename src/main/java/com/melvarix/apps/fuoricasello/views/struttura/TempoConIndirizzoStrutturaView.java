package com.melvarix.apps.fuoricasello.views.struttura;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvarix.apps.fuoricasello.R;
import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.models.Struttura;
import com.melvarix.apps.fuoricasello.views.CustomTextView;

/**
 * @description
 *
 * Vista per il calcolo del tempo per arrivare ad una struttura che possegga
 * anche l'indirizzo
 */
public class TempoConIndirizzoStrutturaView extends LinearLayout
{
    //Struttura
    Struttura struttura;


    //Label del tempo
    CustomTextView lblTempo;


    //Label dell'indirizzo della struttura
    CustomTextView lblIndirizzoCompleto;


    /**
     *
     * @param context contesto
     */
    public TempoConIndirizzoStrutturaView(Context context) {
        super(context);
        this.init( context );
    }


    /**
     *
     * @param context contesto
     * @param attrs Attrs
     */
    public TempoConIndirizzoStrutturaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init( context );
    }


    /**
     *
     * @param context contesto
     * @param attrs attrs
     * @param defStyleAttr style
     */
    public TempoConIndirizzoStrutturaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init( context );
    }


    /**
     * Fase di inizializzazione della view
     *
     * @param context contesto
     */
    private void init( Context context )
    {
        //recupero il layout
        inflate(context, R.layout.view_tempo_con_indirizzo_struttura, this);


        //recupero i riferimenti delle label
        lblTempo = this.findViewById( R.id.lblTempo );
        lblIndirizzoCompleto = this.findViewById( R.id.lblIndirizzoCompleto );
    }


    /**
     *
     * Effettua l'impostazione della struttura e aggiorna i valore della lbl tempo e
     * indirizzo
     *
     * @param struttura struttura
     */
    public void impostaStruttura( Struttura struttura )
    {
        //salvo il riferimento alla struttura
        this.struttura = struttura;


        //---------------------------------------------------------------------------------------
        //Gestione label indirizzo
        lblIndirizzoCompleto.setText(
                String.format( "%s\n%s %s",
                        struttura.getIndirizzo( ),
                        struttura.getCap( ),
                        struttura.getLocalita( )
                )
        );
        //---------------------------------------------------------------------------------------


        //---------------------------------------------------------------------------------------
        //GESTIONE LBL TEMPO
        //recupero la velocità corrente dell'utente
        float speedInKmh = 100;
        // The default is 100 km/h when there is no location or the reported speed is 0. This also
        // keeps the division below from being by zero.
        if (App.getInstance().getLocalizzazioneCorrente( ) != null &&
                App.getInstance().getLocalizzazioneCorrente().getSpeed() > 0)
        {
            // Speed is reported in m/s, and multiplying by 3.6 gives km/h. For example, 25 m/s
            // becomes 90 km/h.
            speedInKmh = App.getInstance().getLocalizzazioneCorrente().getSpeed() * 3.6f; //da m/s a km/h
        }


        //recupero la stringa del tempo in base al valore della distanza dell'utente
        Location location = new Location( "gps" );
        location.setLatitude( struttura.getGps_latitudine( ) );
        location.setLongitude( struttura.getGps_longitudine( ) );

        // A null result means the distance is unknown, and the fallback text is kept. The formula
        // below treats the value as kilometres, to match the km/h speed.
        Float distanzaTemp = App.getInstance().distanzaFromLocation( location );

        String tempo = "Tempo non disponibile";
        // Minutes are distance divided by speed times 60, rounded up. For example, 15 km at 90
        // km/h gives 10 minutes. 0.2 minutes rounds up to 1, and a zero distance gives "0 minuti".
        if ( distanzaTemp != null )
        {
            //calcolo il tempo in minuti
            int minuti = (int) Math.ceil( distanzaTemp / speedInKmh * 60f );

            // The format string is only applied in the else branch, because a single minute uses
            // the singular "1 minuto".
            tempo = "%d minuti";
            if (minuti == 1)
            {
                tempo = "1 minuto";
            }
            else
            {
                tempo = String.format(tempo, minuti);
            }
        }

        //aggiorno la label relativa
        lblTempo.setText(tempo);
        //---------------------------------------------------------------------------------------
    }

}
