package bo.gob.ine.sice.ece.entidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bo.gob.ine.sice.ece.MyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every entity: one table, the row the cursor is on (filaActual) and the values staged for
 * the next guardar (filaNueva). The connection is shared by all entities.
 */
public abstract class Entidad {
    public static SQLiteDatabase conn;
    public static Context context;

    protected String tabla;
    protected String clave;
    protected Cursor filaActual = null;
    protected ContentValues filaNueva = null;
    protected boolean esNuevo = false;

    static {
        context = MyApplication.getContext();
        // Only an existing database is opened here; creating it is left to a download or an entity.
        abrirExistente();
    }

    public Entidad(String tabla) {
        this.tabla = tabla;
        // The key is id_ plus the table name after its prefix: enc_informante gives id_informante.
        this.clave = "id_" + tabla.substring(tabla.indexOf('_') + 1);
        conectar();
    }

    /**
     * Opens the database, creating it with the schema when the file does not exist yet.
     */
    public static void conectar() {
        // An open connection is reused; only a closed or missing one is replaced.
        if (conn == null || !conn.isOpen()) {
            if (context == null) context = MyApplication.getContext();
            String path = DataBase.getFileDB();
            if (DataBase.existsDataBase(path)) {
                conn = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                conn = DataBase.crear(path);
            }
        }
    }

    private static void abrirExistente() {
        String path = DataBase.getFileDB();
        if (DataBase.existsDataBase(path)) {
            conn = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    /**
     * Closes the connection and opens the file again, so a restored database is read anew. The
     * connection stays null when there is no file.
     */
    public static void cerrar() {
        if (conn != null && conn.isOpen()) {
            conn.close();
        }
        conn = null;
        context = MyApplication.getContext();
        abrirExistente();
    }

    public boolean abrir(int id) {
        return abrir(clave + " = " + id, null);
    }

    /**
     * True when rows were found; filaActual is then on the first one. Otherwise filaActual is null.
     */
    public boolean abrir(String where, String orderBy) {
        // Closes any cursor from an earlier abrir so reopening does not leave it open.
        free();
        String query = "SELECT *\n" +
                "FROM " + tabla + "\n" +
                "WHERE " + where;
        if (orderBy != null) {
            query += "\nORDER BY " + orderBy;
        }
        // On success the cursor stays open in filaActual until free, the next abrir, or nuevo
        // closes it.
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            filaActual = cursor;
            return true;
        }
        cursor.close();
        return false;
    }

    public boolean siguiente() {
        // Call only after abrir returned true; filaActual is null otherwise.
        return filaActual.moveToNext();
    }

    public int count() {
        return filaActual == null ? 0 : filaActual.getCount();
    }

    public void free() {
        if (filaActual != null) {
            filaActual.close();
            filaActual = null;
        }
    }

    /**
     * The next guardar inserts a new row with the values set from here on.
     */
    public boolean nuevo() {
        // The current row is closed, so editar returns false until abrir finds a row again.
        free();
        filaNueva = new ContentValues();
        esNuevo = true;
        return true;
    }

    /**
     * The next guardar updates the current row with the values set from here on. False when no row
     * is current.
     */
    public boolean editar() {
        // After siguiente has returned false the cursor is past the last row, so there is nothing
        // to edit.
        if (filaActual == null || filaActual.isAfterLast()) {
            return false;
        }
        filaNueva = new ContentValues();
        esNuevo = false;
        return true;
    }

    /**
     * Returns the row's id, for an insert and for an update alike; -1 when the insert fails.
     */
    public int guardar() {
        int res;
        if (esNuevo) {
            // insert gives the new rowid as a long, or -1 on failure; it is narrowed to int here.
            res = (int) conn.insert(tabla, null, filaNueva);
        } else {
            // Reads the key from the row the cursor is on, so editar must have been called on an
            // open, positioned row and nothing may have freed it since. The id is returned even
            // when the update changes no row.
            res = filaActual.getInt(filaActual.getColumnIndex(clave));
            conn.update(tabla, filaNueva, clave + " = ?", new String[]{String.valueOf(res)});
        }
        return res;
    }

    public ArrayList<Map<String, Object>> obtenerListado(String where) {
        return obtenerListado(where, null);
    }

    /**
     * Rows of the table as column to value maps; each value keeps its column's type.
     */
    public ArrayList<Map<String, Object>> obtenerListado(String where, String orderBy) {
        String query = "SELECT *\n" +
                "FROM " + tabla + "\n" +
                "WHERE " + where;
        if (orderBy != null) {
            query += "\nORDER BY " + orderBy;
        }
        return listado(conn.rawQuery(query, null));
    }

    /**
     * Reads every row of the cursor and closes it. Integers give Integer, reals Double, text
     * String and NULL null.
     */
    protected static ArrayList<Map<String, Object>> listado(Cursor cursor) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        // An empty cursor gives an empty list and is still closed.
        if (cursor.moveToFirst()) {
            do {
                // Keys keep the cursor's column order; a repeated column name keeps only its last
                // value.
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(cursor.getColumnName(i), null);
                            break;
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                    }
                }
                res.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }
}
