/*
 * Maps the enc_respuesta table, the answer options of a question. A static lookup returns all
 * options of one question in code order. The typed getters read a named column of the current row
 * in filaActual, and the setters stage a column value in filaNueva.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Respuesta extends Entidad {

    public Respuesta() { super("enc_respuesta"); }

    /**
     * Builds an insertion-ordered map keyed by id_respuesta whose values follow the order of
     * codigo. Each value packs three fields separated by pipes, so code 1, answer Yes and factor 2
     * give "1|Yes|2.0". A question with no options yields an empty map.
     */
    public static Map<Integer, String> getRespuestas(int idPregunta) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String strQuery = "SELECT id_respuesta, codigo, respuesta, factor\n"
                + "FROM enc_respuesta\n"
                + "WHERE id_pregunta = " + idPregunta + "\n"
                + "ORDER BY codigo";
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id_respuesta"));
                String cod = cursor.getString(cursor.getColumnIndex("codigo"));
                String resp = cursor.getString(cursor.getColumnIndex("respuesta"));
                // The float is appended through string concatenation, so whole factors show a
                // trailing .0.
                Float factor = cursor.getFloat(cursor.getColumnIndex("factor"));
                res.put(id, cod + "|" + resp + "|" + factor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Each getter looks the column up by name in the current row, and each setter only stages the
     * value in filaNueva without writing it.
     */
    public Long get_id_respuesta () { return filaActual.getLong(filaActual.getColumnIndex("id_respuesta")); }
    public void set_id_respuesta (Long value) { filaNueva.put("id_respuesta", value); }

    public Long get_id_pregunta () { return filaActual.getLong(filaActual.getColumnIndex("id_pregunta")); }
    public void set_id_pregunta (Long value) { filaNueva.put("id_pregunta", value); }

    public String get_codigo () { return filaActual.getString(filaActual.getColumnIndex("codigo")); }
    public void set_codigo (String value) { filaNueva.put("codigo", value); }

    public String get_respuesta () { return filaActual.getString(filaActual.getColumnIndex("respuesta")); }
    public void set_respuesta (String value) { filaNueva.put("respuesta", value); }

    public String get_apiestado () { return filaActual.getString(filaActual.getColumnIndex("apiestado")); }
    public void set_apiestado (String value) { filaNueva.put("apiestado", value); }

    public String get_usucre () { return filaActual.getString(filaActual.getColumnIndex("usucre")); }
    public void set_usucre (String value) { filaNueva.put("usucre", value); }

    public Long get_feccre() { return filaActual.getLong(filaActual.getColumnIndex("feccre")); }
    public void set_feccre (Long value) { filaNueva.put("feccre", value); }

    public String get_usumod () { return filaActual.getString(filaActual.getColumnIndex("usumod")); }
    public void set_usumod (String value) { filaNueva.put("usumod", value); }

    public Long get_fecmod() { return filaActual.getLong(filaActual.getColumnIndex("fecmod")); }
    public void set_fecmod (Long value) { filaNueva.put("fecmod", value); }

    /**
     * The factor is read and staged as a primitive float.
     */
    public float get_factor() { return filaActual.getFloat(filaActual.getColumnIndex("factor")); }
    public void set_factor (float value) { filaNueva.put("factor", value); }
}
