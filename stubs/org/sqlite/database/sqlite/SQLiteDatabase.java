/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteDatabase of the SQLite Android bindings (native
 * library sqliteX, which does not load on this JVM): the work goes to sqlite-jdbc, and each
 * connection gets the SQL function distanzaGPS_inKM that sqliteX had built in.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.sqlite.Function;
import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

public final class SQLiteDatabase {

    public interface CursorFactory {
    }

    private static final double EARTH_RADIUS_KM = 6371;

    private final Connection connection;

    private SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /**
     * Opens read-write without creating the file, as flags 0 (OPEN_READWRITE) does in sqliteX.
     */
    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        // Both factory and flags are ignored: the file is always opened read-write and never
        // created, and a failure to open comes out as a RuntimeException rather than the library's
        // SQLiteException.
        try {
            SQLiteConfig config = new SQLiteConfig();
            config.resetOpenMode(SQLiteOpenMode.CREATE);
            Connection connection = config.createConnection("jdbc:sqlite:" + path);
            Function.create(connection, "distanzaGPS_inKM", new Function() {
                @Override
                protected void xFunc() throws SQLException {
                    result(haversineKm(value_double(0), value_double(1), value_double(2), value_double(3)));
                }
            });
            return new SQLiteDatabase(connection);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Great-circle distance in km by the haversine formula.
     */
    private static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    /**
     * Runs the query and copies every row into a MatrixCursor, with the values typed as SQLite
     * returns them.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // Reads the whole result into memory before returning, whereas the library's cursor
        // fetches rows in windows as it moves.
        try (PreparedStatement statement = prepare(sql, selectionArgs);
             ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            String[] columns = new String[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = meta.getColumnLabel(i + 1);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void execSQL(String sql) {
        execSQL(sql, null);
    }

    /**
     * Accepts null bindArgs, which Android's execSQL rejects with an IllegalArgumentException.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        try (PreparedStatement statement = prepare(sql, bindArgs)) {
            statement.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
        }
        return statement;
    }
}
