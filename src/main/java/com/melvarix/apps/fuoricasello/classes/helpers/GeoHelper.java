package com.melvarix.apps.fuoricasello.classes.helpers;

import com.google.android.gms.maps.model.LatLng;

/***
 *
 * <h3>Metodi</h3>
 *  <ul>
 *      <li>
 *          angoloRadiantiOrarioDalNordTraDuePunti: <strong>public static</strong> double angoloRadiantiOrarioDalNordTraDuePunti(LatLng p1, LatLng p2)
 *     <br>
 *         <strong>Descrizione</strong> <br>
 *         Questo metodo calcola l'angolo, in senso orario dal nord, della direzione da p1 verso p2. L'angolo sarà misurato in radianti.
 *     <br>
 *         <strong>Parametri</strong> <br>
 *          <ul>
 *              <li><strong>p1</strong>, inteso come punto iniziale.</li>
 *              <li><strong>p2</strong>, inteso come seconda posizione rispetto al punto di vista del p1.</li>
 *          </ul>
 *     <br>
 *         <strong>Funzionamento</strong><br>
 *         Il codice utilizza la formula dell'azimut iniziale lungo il cerchio massimo per calcolare l'angolo tra i due punti geografici. <br>
 *         Ecco i passaggi:<br>
 *         <ul>
 *             <li>
 *                 <strong>Conversione in radianti</strong>: <br>
 *                   Le coordinate geografiche (latitudine e longitudine) sono convertite in radianti poiché le formule trigonometriche utilizzano i radianti.
 *             </li>
 *             <li>
 *                 <strong>Calcolo degli angoli</strong>: <br>
 *                 La formula Math.atan2 (y, x) calcola l'angolo in radianti tra il punto (x, y) e l'origine (0, 0) nel piano cartesiano. <br>
 *                 Nel codice, stiamo calcolando l'angolo tra i due punti geografici. <br>
 *                   <ul>
 *                       <li>
 *                           Math.sin(dlon) * Math.cos(lat2) corrisponde alla componente y dell'angolo.
 *                       </li>
 *                       <li>
 *                           Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon) corrisponde alla componente x dell'angolo
 *                       </li>
 *                   </ul>
 *             </li>
 *         </ul>
 *
 *     <br>
 *         <strong>Esempio d'uso</strong><br>
 *         Se ipotizziamo di avere i seguenti dati: <br>
 *         <ul>
 *             <li>p1: LatLng(37.7749, -122.4194) (San Francisco)</li>
 *             <li>p2: LatLng(34.0522, -118.2437) (Los Angeles)</li>
 *         </ul>
 *         Quando il codice funziona, l'angolo restituito sarà l'angolo in radianti tra San Francisco e Los Angeles rispetto al nord, in senso orario. <br>
 *         Questo valore sarà compreso tra -π e π.
 *      </li>
 *
 *      <li>
 *          angoloInGradiDaRadianti: <strong>public static</strong> double angoloInGradiDaRadianti(double angoloInRadianti) con angoloInRadianti in ingresso di tipo double.
 *          <br>
 *         <strong>Descrizione</strong> <br>
 *          Questo metodo converte un angolo in radianti in un angolo in gradi, aggiungendo 360 gradi e prendendo il resto della divisione per 360. <br>
 *          Per angoli in ingresso non inferiori a -2π il risultato è compreso tra 0 (incluso) e 360 (escluso).
 *          <br>
 *         <strong>Parametri</strong> <br>
 *          <strong>angoloInRadianti</strong>: l'angolo in radianti, ad esempio quello restituito da angoloRadiantiOrarioDalNordTraDuePunti, compreso tra -π e π.
 *          <br>
 *         <strong>Funzionamento</strong><br>
 *         La conversione in gradi dei radianti è definita dal legame tra radianti e gradi. <br>
 *         Abbiamo che: <br>
 *         <strong>Gradi = Radianti x (180° / π)</strong>
 *         <br>
 *         Si tiene presente che π radianti è equivalente a 180°.
 *         <br>
 *         In Java la conversione è fatta da Math.toDegrees(double), che calcola radianti * (180.0 / Math.PI). <br>
 *         Esempi: <br>
 *         Se angoloInRadianti = -π/2 --> -90° --> (-90 + 360) % 360 = 270°. <br>
 *         Se angoloInRadianti = π --> 180° --> (180 + 360) % 360 = 180°.
 *      </li>
 *  </ul>
 *
 */
public class GeoHelper {

    /**
     * Initial great-circle bearing from p1 to p2, in radians clockwise from north, in the range -π
     * to π as returned by atan2. Identical points give atan2(0, 0), which is 0. Coordinates are
     * read in degrees and neither point may be null.
     */
    public static double angoloRadiantiOrarioDalNordTraDuePunti(LatLng p1, LatLng p2){
        // Conversione dei gradi in radianti per latitudini e longitudini
        double lat1 = Math.toRadians(p1.latitude);
        double lon1 = Math.toRadians(p1.longitude);
        double lat2 = Math.toRadians(p2.latitude);
        double lon2 = Math.toRadians(p2.longitude);

        // Differenza di longitudine
        double dlon = lon2 - lon1;

        // Calcolo dell'angolo tra il nord e la direzione da p1 verso p2
        return Math.atan2(Math.sin(dlon) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dlon));
    }

    /**
     * Converts a bearing in radians to degrees in [0, 360). Example: -π/2 gives -90, then (-90 +
     * 360) % 360 = 270; π gives 180. Adding 360 only lifts inputs down to -2π, and Java's % keeps
     * the sign of the dividend, so anything below -2π still comes back negative.
     */
    public static double angoloInGradiDaRadianti(double angoloInRadianti){
        // Values between 0 and 360 pass through unchanged because adding 360 and taking the
        // remainder cancels out, so the same expression serves both halves of the atan2 range.
        return (Math.toDegrees(angoloInRadianti) + 360) % 360;
    }
}
