/*
 * Maps rows of the strutture table in a SQLite database to Struttura objects and persists two
 * per-row user values, the favourite flag and the last-visit time. Every query method builds raw
 * SQL, opens a fresh database from SQLiteDbWrapper, reads or writes, then closes both cursor and
 * database before returning. The static finders all go through findAllRows, which joins their
 * WHERE fragments, picks an ORDER BY and optionally adds a computed distance column. Each result
 * row is copied into a new instance by populateFromCursor, which matches columns by name.
 */
package com.melvarix.apps.fuoricasello.models;

import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.melvarix.apps.fuoricasello.classes.App;
import com.melvarix.apps.fuoricasello.classes.SQLiteDbWrapper;
import com.melvarix.apps.fuoricasello.classes.helpers.DateHelper;
import com.melvarix.apps.fuoricasello.models.base.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class Struttura extends BaseModel {

    private static final String TAG = "Struttura";

    /**
     * Sort orders understood by findAllRows: Distanza sorts by the computed distanzaGps column,
     * UltimaVisita puts the most recent visit first, and Null or any other value sorts by name.
     */
    public enum Ordinamento {
        Null,
        Distanza,
        UltimaVisita,
    }

    public static Struttura newInstance() {
        return new Struttura();
    }

    /**
     * Walks every column of the cursor's current row and copies each recognised one into the
     * matching field, comparing names case-insensitively. Columns with no matching field are
     * ignored, and fields whose column is absent keep their Java defaults, so the same method
     * serves SELECT * with or without the extra distanzaGps column. The caller positions the
     * cursor on a row first.
     */
    private void populateFromCursor(Cursor cursor) {

        for ( int index=0; index < cursor.getColumnCount(); index++ ) {

            if ( cursor.getColumnName(index).equalsIgnoreCase( "_id" ) )
                this._id = cursor.getInt(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "id_struttura" ) )
                this.id_struttura = cursor.getInt(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "autostrada" ) )
                this.autostrada = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "nome_uscita" ) )
                this.nome_uscita = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "cap" ) )
                this.cap = cursor.getString(index);

            // Left-pads cap with zeros to five characters. It runs on every column iteration, but
            // once cap is non-null and five long it does nothing, so the padding is applied once:
            // "123" gives charMancanti = 2 and becomes "00123". A null cap stays null, and a cap
            // of five or more characters is left unchanged.
            if ( this.cap != null && this.cap.length() < 5 ) {
                int charMancanti = 5 - this.cap.length();
                for (int i = 0; i < charMancanti; i++) {
                    this.cap = "0" + this.cap;
                }
            }

            if ( cursor.getColumnName(index).equalsIgnoreCase( "localita" ) )
                this.localita = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "provincia" ) )
                this.provincia = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "regione" ) )
                this.regione = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "nome" ) )
                this.nome = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "gps_latitudine" ) )
                this.gps_latitudine = cursor.getDouble(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "gps_longitudine" ) )
                this.gps_longitudine = cursor.getDouble(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "indirizzo" ) )
                this.indirizzo = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "telefono" ) )
                this.telefono = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "email" ) )
                this.email = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "sito_web" ) )
                this.sito_web = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "descrizione" ) )
                this.descrizione = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "indicazioni_navigatore" ) )
                this.indicazioni_navigatore = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "dati_navigatore" ) )
                this.dati_navigatore = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "orari_cucina1" ) )
                this.orari_cucina1 = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "orari_cucina2" ) )
                this.orari_cucina2 = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "chiusura" ) )
                this.chiusura = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "carte_credito" ) )
                this.carte_credito = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "durata_media_pasto" ) )
                this.durata_media_pasto = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "chiusura_ferie" ) )
                this.chiusura_ferie = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "coperti_interno" ) )
                this.coperti_interno = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "coperti_esterno" ) )
                this.coperti_esterno = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "menu_vegetariano" ) )
                this.menu_vegetariano = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "seggiolone" ) )
                this.seggiolone = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "menu_bambini" ) )
                this.menu_bambini = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "piatti_celiaci" ) )
                this.piatti_celiaci = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "aria_condizionata" ) )
                this.aria_condizionata = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "accesso_disabili" ) )
                this.accesso_disabili = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "animali_accettati" ) )
                this.animali_accettati = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "pernottamento" ) )
                this.pernottamento = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "prezzo_primo_min" ) )
                this.prezzo_primo_min = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "prezzo_primo_max" ) )
                this.prezzo_primo_max = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "prezzo_secondo_min" ) )
                this.prezzo_secondo_min = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "prezzo_secondo_max" ) )
                this.prezzo_secondo_max = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "proposta_mezzogiorno" ) )
                this.proposta_mezzogiorno = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "prezzo_menu_fisso" ) )
                this.prezzo_menu_fisso = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "minuti" ) )
                this.minuti = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "km" ) )
                this.km = cursor.getString(index);

            if ( cursor.getColumnName(index).equalsIgnoreCase( "pagina_guida" ) )
                this.pagina_guida = cursor.getString(index);

            // The stored text is handed to DateHelper for conversion, so this field's value
            // depends on that helper's parsing of the column's format.
            if ( cursor.getColumnName(index).equalsIgnoreCase( "ultima_visita" ) )
                this.ultima_visita = DateHelper.fromAAAAMMGGHHmmssToDate( cursor.getString(index) );

            if ( cursor.getColumnName(index).equalsIgnoreCase( "preferito" ) )
                this.preferito = cursor.getInt(index);

            // Present only when the query adds the computed column; findAllRows sets it to -1 when
            // no Location is given.
            if ( cursor.getColumnName(index).equalsIgnoreCase( "distanzaGps" ) )
                this.distanzaGps = cursor.getDouble(index);
        }
    }

    /**
     * Runs a fixed query with a hard-coded point and fills a throwaway instance per row; no result
     * is kept or returned.
     */
    public void test() {

        String sql = "SELECT *, distanzaGPS_inKM(gps_latitudine, gps_longitudine, 43.1, 12.3) AS distanzaGps FROM strutture";

        SQLiteDatabase db = new SQLiteDbWrapper( App.getInstance() ).getDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        while ( cursor.moveToNext() ) {

            Struttura struttura = newInstance();

            struttura.populateFromCursor(cursor);
        }
        cursor.close();

        db.close();
    }

    /**
     * Formats the distance with one decimal using the default locale, so 12.34 becomes "12.3", or
     * "12,3" under an Italian locale. The -1 that findAllRows puts there when it has no Location
     * falls into the "-" branch. A freshly created instance holds 0.0 and shows "0.0".
     */
    public String distanzaGpsDesc() {

        if (this.distanzaGps >= 0)
            return String.format("%.1f", this.distanzaGps);
        else
            return "-";
    }

    /**
     * Writes the flag to every row with this id_struttura and only then updates the in-memory
     * field. If execSQL throws, the object keeps its old value. The finders treat 1 as
     * "favourite".
     */
    public void aggiornaPreferito(int preferito) {

        String sql = String.format("UPDATE strutture SET preferito = %d WHERE id_struttura = %d", preferito, this.id_struttura );

        SQLiteDatabase db = new SQLiteDbWrapper( App.getInstance() ).getDatabase();
        db.execSQL(sql);
        db.close();

        this.preferito = preferito;
    }

    /**
     * The database gets SQLite's current UTC time as text, while the field gets the device's
     * current Date. The two can differ slightly, and the database value is what later reads and
     * the UltimaVisita sort use.
     */
    public void aggiornaUltimaVisita() {

        String sql = String.format("UPDATE strutture SET ultima_visita = datetime('now') WHERE id_struttura = %d", this.id_struttura);

        SQLiteDatabase db = new SQLiteDbWrapper( App.getInstance() ).getDatabase();
        db.execSQL(sql);
        db.close();

        this.ultima_visita = new Date();
    }

    /**
     * Cerca strutture nel database. Il parametro "Where si aspetta una lista di "pezzi" di clausola da inserire nella SELECT dopo la WHERE.
     * Tanti pezzi di clausola ne vengono uniti assieme da un AND.
     * Se viene inviato un oggetto Location per l'ordinamento per Distanza è necessario inviare anche informazioni per il calcolo della distanza.
     */
    public static ArrayList<Struttura> findAllRows(ArrayList<String> where, Ordinamento ordinamento, Location location) {

        // Assigned in one of the two branches below, depending on whether a Location was supplied.
        String sql = null;

        SQLiteDatabase db = new SQLiteDbWrapper( App.getInstance() ).getDatabase();

        // prepara le condizioni nella where
        ArrayList<String> wheres = new ArrayList<String>();
        // Always-true seed, so the joined clause is valid even when where is null or empty. For
        // example, ["preferito = 1"] joins to "1=1 AND preferito = 1", and no fragments gives just
        // "1=1".
        wheres.add("1=1");
        if (where != null)
            wheres.addAll(where);

        // Fragments are inserted verbatim, so each one has to be a complete, already-escaped SQL
        // condition.
        String w = TextUtils.join(" AND ", wheres);

        String ordinamentoStringa = "nome ASC";
        // SQLite matches identifiers case-insensitively, so "distanzaGPS" here refers to the
        // distanzaGps alias produced below. Without a Location, that column is -1 for every row.
        if (ordinamento == Ordinamento.Distanza)
            ordinamentoStringa = "distanzaGPS ASC";
        // ultima_visita holds datetime('now') text in year-month-day hour:minute:second form, so
        // DESC on the string gives the newest visit first. Rows never visited are NULL and go last
        // under SQLite's DESC ordering.
        if (ordinamento == Ordinamento.UltimaVisita)
            ordinamentoStringa = "ultima_visita DESC";

        // Default distance column for when no position is known. It keeps the distanzaGps column
        // present so populateFromCursor and the ORDER BY always find it.
        String queryDistanza = "-1 as distanzaGps";
        if (location != null) {
            // Locale.ENGLISH forces a decimal point in the coordinates, so the SQL literal stays a
            // valid number under locales that use a comma. The function receives the device
            // position first and the row's coordinates second.
            queryDistanza = String.format(Locale.ENGLISH, "distanzaGPS_inKM(%f, %f, gps_latitudine, gps_longitudine) as distanzaGps", location.getLatitude(), location.getLongitude());
        }

        if (location != null) {
            sql = String.format(Locale.ENGLISH, "SELECT *, %s FROM strutture WHERE %s ORDER BY %s",
                    queryDistanza,
                    w,
                    ordinamentoStringa);
        } else {
            sql = String.format("SELECT *, %s FROM strutture WHERE %s ORDER BY %s",
                    queryDistanza,
                    w,
                    ordinamentoStringa);
        }

        // Logs the full statement, including any WHERE fragments and coordinates.
        Log.i(TAG, "sql = " + sql);

        ArrayList<Struttura> obj_list = new ArrayList<Struttura>();
        // Each row becomes a new instance. Result order is the order the SQL returns, so obj_list
        // keeps the ORDER BY chosen above.
        Cursor cursor = db.rawQuery(sql, null);
        while ( cursor.moveToNext() ) {

            Struttura struttura = newInstance();

            struttura.populateFromCursor(cursor);

            obj_list.add(struttura);
        }
        cursor.close();
        db.close();

        return obj_list;
    }

    /**
     * Filters by substring on either the name or the exit name and sorts by distance. A null nome
     * adds no condition, so every row is returned.
     */
    public static ArrayList<Struttura> findAllRowsByNome(String nome, Location location) {

        ArrayList<String> where = new ArrayList<String>();
        if (nome != null) {
            // in SQLite le virgolette dentro una stringa si raddoppiano
            String n = nome.replace("\"", "\"\"");
            where.add( String.format("( nome LIKE \"%%%s%%\" OR nome_uscita LIKE \"%%%s%%\" )", n, n) );
        }

        return findAllRows( where, Ordinamento.Distanza, location );
    }

    /**
     * Only rows already visited, newest first; location only fills distanzaGps.
     */
    public static ArrayList<Struttura> findAllRowsRecenti(Location location) {

        // Double-brace initialisation creates an anonymous ArrayList subclass that adds the
        // condition in its initializer.
        ArrayList<String> where = new ArrayList<String>(){{
            add("ultima_visita IS NOT NULL");
        }};

        return findAllRows(where, Ordinamento.UltimaVisita, location);
    }

    /**
     * Rows flagged as favourite with value 1, nearest first when a Location is given.
     */
    public static ArrayList<Struttura> findAllRowsPreferiti(Location location) {

        ArrayList<String> where = new ArrayList<String>(){{
            add("preferito = 1");
        }};

        return findAllRows(where, Ordinamento.Distanza, location);
    }

    /**
     * Keeps rows whose distanzaGps is within the limit. The fragment refers to the computed alias
     * rather than a stored column. Locale.ENGLISH keeps the decimal point: 2.5f gives "distanzaGps
     * <= 2.500000".
     */
    public static ArrayList<Struttura> findAllRowsEntroDistanza(final float distanzaEntro, Location location) {

        ArrayList<String> where = new ArrayList<String>(){{
            add( String.format(Locale.ENGLISH, "distanzaGps <= %f", distanzaEntro));
        }};

        return findAllRows( where, Ordinamento.Distanza, location );
    }

    /**
     * Cerca una unica struttura dato il suo id_struttura.
     */
    public static Struttura findById(int id_struttura, Location location) {

        // Reuses the generic finder so the result carries the same distance column as list
        // queries.
        ArrayList<String> where = new ArrayList<String>();
        where.add( String.format("id_struttura = %d", id_struttura) );

        ArrayList<Struttura> strutture = findAllRows(where, Ordinamento.Distanza, location);
        // Returns the first match, or null when no row has this id.
        if ( strutture.size() > 0 )
            return strutture.get(0);
        else
            return null;
    }

    /**
     * Conta i preferiti
     * @return il numero di preferiti
     */
    public long countPreferiti() {

        // COUNT(*) always yields exactly one row, so the single moveToNext lands on it even when
        // there are no favourites, giving 0.
        String sql = String.format("SELECT COUNT(*) FROM strutture WHERE preferito=1");

        SQLiteDatabase db = new SQLiteDbWrapper( App.getInstance() ).getDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToNext();
        long contaStrutture = cursor.getLong(0);
        cursor.close();

        db.close();

        return contaStrutture;
    }

    /**
     * Re-reads the flag from the database and replaces the cached value, picking up changes made
     * through other instances of the same structure. It expects a row with this id to exist,
     * because it reads column 0 right after moveToNext.
     */
    public void ricaricaPreferito() {

        SQLiteDatabase db = new SQLiteDbWrapper( App.getInstance() ).getDatabase();

        Cursor cursor = db.rawQuery(String.format("SELECT preferito FROM strutture WHERE id_struttura = %d", this.id_struttura), null);
        cursor.moveToNext();
        int preferito = cursor.getInt(0);
        cursor.close();

        db.close();

        this.preferito = preferito;
    }

    /**
     * Reads favourite rows from the database returned by getOldDatabase instead of the current
     * one, mapping them with the same name-based copy. Columns the old table lacks leave their
     * fields at defaults. That database is closed before returning.
     */
    public static ArrayList<Struttura> findAllPreferenceFromOldDatabase() {

        SQLiteDatabase oldDatabase = new SQLiteDbWrapper( App.getInstance() ).getOldDatabase();

        String sql = String.format("SELECT * FROM strutture WHERE preferito = 1");

        ArrayList<Struttura> obj_list = new ArrayList<Struttura>();
        Cursor cursor = oldDatabase.rawQuery(sql, null);
        while ( cursor.moveToNext() ) {

            Struttura struttura = newInstance();

            struttura.populateFromCursor(cursor);

            obj_list.add(struttura);
        }
        cursor.close();
        oldDatabase.close();

        return obj_list;
    }

    /**
     * Row key of the table as read from the _id column; no getter exposes it.
     */
    int _id;

    /**
     * Identifier used by every UPDATE and by findById to address a single structure.
     */
    int id_struttura;

    String autostrada;

    String nome_uscita;

    /**
     * Postal code kept as text so it can hold leading zeros; populateFromCursor pads shorter
     * values to five characters.
     */
    String cap;

    String localita;

    String provincia;

    String regione;

    String nome;

    /**
     * Coordinates passed to distanzaGPS_inKM in SQL; 0.0 when the column is absent.
     */
    double gps_latitudine;

    double gps_longitudine;

    String indirizzo;

    String telefono;

    String email;

    String sito_web;

    String descrizione;

    String indicazioni_navigatore;

    String dati_navigatore;

    String orari_cucina1;

    String orari_cucina2;

    String chiusura;

    String carte_credito;

    String durata_media_pasto;

    String chiusura_ferie;

    String coperti_interno;

    String coperti_esterno;

    String menu_vegetariano;

    String seggiolone;

    String menu_bambini;

    String piatti_celiaci;

    String aria_condizionata;

    String accesso_disabili;

    String animali_accettati;

    String pernottamento;

    String prezzo_primo_min;

    String prezzo_primo_max;

    String prezzo_secondo_min;

    String prezzo_secondo_max;

    String proposta_mezzogiorno;

    String prezzo_menu_fisso;

    String minuti;

    String km;

    String pagina_guida;

    /**
     * Set from the database text via DateHelper, or to the current Date by aggiornaUltimaVisita;
     * null when never visited or not read.
     */
    Date ultima_visita;

    /**
     * 1 marks a favourite in every query here; the value is whatever aggiornaPreferito last wrote
     * or the database holds.
     */
    int preferito;

    /**
     * Kilometres from the query's Location when one was given, -1 from findAllRows without one, or
     * 0.0 on instances not filled by a distance query.
     */
    double distanzaGps;

    public int getId_struttura() {
        return id_struttura;
    }

    public String getAutostrada() {
        return autostrada;
    }

    public String getNome_uscita() {
        return nome_uscita;
    }

    /**
     * Returns the value after the zero-padding in populateFromCursor.
     */
    public String getCap() {
        return cap;
    }

    public String getLocalita() {
        return localita;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getRegione() {
        return regione;
    }

    public String getNome() {
        return nome;
    }

    public double getGps_latitudine() {
        return gps_latitudine;
    }

    public double getGps_longitudine() {
        return gps_longitudine;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public String getSito_web() {
        return sito_web;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIndicazioni_navigatore() {
        return indicazioni_navigatore;
    }

    public String getDati_navigatore() {
        return dati_navigatore;
    }

    public String getOrari_cucina1() {
        return orari_cucina1;
    }

    public String getOrari_cucina2() {
        return orari_cucina2;
    }

    public String getChiusura() {
        return chiusura;
    }

    public String getCarte_credito() {
        return carte_credito;
    }

    public String getDurata_media_pasto() {
        return durata_media_pasto;
    }

    public String getChiusura_ferie() {
        return chiusura_ferie;
    }

    public String getCoperti_interno() {
        return coperti_interno;
    }

    public String getCoperti_esterno() {
        return coperti_esterno;
    }

    public String getMenu_vegetariano() {
        return menu_vegetariano;
    }

    public String getSeggiolone() {
        return seggiolone;
    }

    public String getMenu_bambini() {
        return menu_bambini;
    }

    public String getPiatti_celiaci() {
        return piatti_celiaci;
    }

    public String getAria_condizionata() {
        return aria_condizionata;
    }

    public String getAccesso_disabili() {
        return accesso_disabili;
    }

    public String getAnimali_accettati() {
        return animali_accettati;
    }

    public String getPernottamento() {
        return pernottamento;
    }

    public String getPrezzo_primo_min() {
        return prezzo_primo_min;
    }

    public String getPrezzo_primo_max() {
        return prezzo_primo_max;
    }

    public String getPrezzo_secondo_min() {
        return prezzo_secondo_min;
    }

    public String getPrezzo_secondo_max() {
        return prezzo_secondo_max;
    }

    public String getProposta_mezzogiorno() {
        return proposta_mezzogiorno;
    }

    public String getPrezzo_menu_fisso() {
        return prezzo_menu_fisso;
    }

    public String getMinuti() {
        return minuti;
    }

    public String getKm() {
        return km;
    }

    public String getPagina_guida() {
        return pagina_guida;
    }

    /**
     * May be null for structures never visited; only findAllRowsRecenti guarantees a non-null
     * value in its results.
     */
    public Date getUltima_visita() {
        return ultima_visita;
    }

    /**
     * Reflects the database only as of the last read, aggiornaPreferito or ricaricaPreferito.
     */
    public int getPreferito() {
        return preferito;
    }

    /**
     * A negative value means no distance was computed, which is how distanzaGpsDesc decides to
     * show "-".
     */
    public double getDistanzaGps() {
        return distanzaGps;
    }
}
