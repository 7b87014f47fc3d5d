/*
 * Reads section data from the local database. getPrimeraPregunta runs its own query on
 * enc_pregunta. The getters read columns of filaActual, the current cursor row, so they need that
 * row to be positioned first.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;

public class Seccion extends Entidad {

    public Seccion() {
        super("enc_seccion");
    }

    /**
     * Returns the first question of the section in code order, or 0 when it has none.
     */
    public int getPrimeraPregunta(int idSeccion) {
        int res = 0;
        // LIMIT 1 after ORDER BY codigo_pregunta keeps only the lowest code. Ties between equal
        // codes are broken by whatever order the database returns.
        String query = "SELECT id_pregunta\n" +
                "FROM enc_pregunta\n" +
                "WHERE id_seccion = ?\n" +
                "ORDER BY codigo_pregunta\n" +
                "LIMIT 1";
        Cursor cursor = conn.rawQuery(query, new String[]{String.valueOf(idSeccion)});
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
        }
        // The cursor is closed on both paths, whether or not a row was found, before the result is
        // returned.
        cursor.close();
        return res;
    }

    public Integer get_id_seccion() {
        return filaActual.getInt(filaActual.getColumnIndex("id_seccion"));
    }

    public Integer get_id_nivel() {
        return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
    }

    public String get_seccion() {
        return filaActual.getString(filaActual.getColumnIndex("seccion"));
    }

    /**
     * abierta is read as an int, not as a boolean, so callers compare it against numbers.
     */
    public Integer get_abierta() {
        return filaActual.getInt(filaActual.getColumnIndex("abierta"));
    }
}
