/*
 * Reads and updates rows of enc_informante, a tree in which each row points to its parent through
 * id_informante_padre, has a level in id_nivel, belongs to a movement and UPM, and has its answers
 * in enc_encuesta. Instance methods work on the row loaded into filaActual by the Entidad base and
 * stage edits in filaNueva, while static methods run SQL directly on the shared conn handle.
 * Writes move apiestado among ELABORADO, SELECCIONADO, CONCLUIDO, INHABILITADO and ANULADO, and
 * most reads skip ANULADO rows. After a save, guardar and guardarLV recompute sibling codes from
 * their numeric order. Results reach callers as counts, pipe-joined strings or lists of
 * LinkedHashMaps keyed by column name.
 */
package bo.gob.ine.sice.ece.entidades;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Binds Entidad to the enc_informante table; conn, filaActual and filaNueva come from that base
 * class.
 */
public class Informante extends Entidad {

    public Informante() {
        super("enc_informante");
    }

    /**
     * Rebuilds this informant's descripcion from its own non-null answers to questions flagged
     * revision '1', joined with ' - ' in the order SQLite visits them. Answers PEREZ and JUAN give
     * 'PEREZ - JUAN'. With no flagged answers the subquery yields NULL and descripcion becomes
     * NULL. The UPDATE commits in its own transaction once execSQL returns without throwing.
     */
    public static void descripcion(int idInformante) {
        conn.beginTransaction();
        try {
            String query;
            query = "UPDATE enc_informante\n" +
                    "SET descripcion = (SELECT group_concat(respuesta, ' - ') FROM enc_encuesta e, enc_pregunta p WHERE e.id_pregunta = p.id_pregunta AND p.revision = '1' AND e.id_informante = "+idInformante+")\n" +
                    "WHERE id_informante = "+idInformante;
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Returns the highest id_informante in the whole table, annulled rows and all movements
     * included. The aggregate returns a single row, so the loop body runs once.
     */
    public int getMax() {
        int res = 0;
        String query;
        query = "SELECT max(id_informante)\n" +
                "FROM enc_informante";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Tries to mark the loaded informant CONCLUIDO. It returns an empty string on success, or 'No
     * concluyó ' plus a child's descripcion when a child blocks the close. A row must be in
     * filaActual, since the method reads that row's level and id. Children are checked only when
     * some question coded below codigoPregunta sits at a deeper level than this row. With an
     * incidencia other than the two texts tested below, children cannot block the close.
     */
    public String concluir(String codigoPregunta, String incidencia) {
        String res = "";
        String query;
        query = "SELECT max(id_nivel)\n" +
                "FROM enc_pregunta\n" +
                "WHERE codigo_pregunta < ?";

        // Starts from the row's own level. max() returns one row even when no question matches, so
        // the query result replaces this starting value.
        int nivel = get_id_nivel();
        Cursor cursor = conn.rawQuery(query, new String[]{String.valueOf(codigoPregunta)});
        if (cursor.moveToFirst()) {
            do {
                nivel = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Example: a level-1 row closed at a question whose preceding questions reach level 2 has
        // its level-2 children checked. When the preceding questions stay at level 1, the check is
        // skipped.
        if (nivel > get_id_nivel()) {
            query = "SELECT apiestado, descripcion\n" +
                    "FROM enc_informante\n" +
                    "WHERE id_informante_padre = " + get_id_informante() + "\n" +
                    "AND apiestado <> 'ANULADO'";
            cursor = conn.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The first child not in CONCLUIDO stops the scan and supplies its descripcion
                    // to the message. Annulled children were already filtered out by the query.
                    if (!cursor.getString(0).equals("CONCLUIDO") && (incidencia.equals("1. ENTREVISTA COMPLETA") || incidencia.equals("8. ENTREVISTA FUERA DE PERIODO"))) {
                        res = "No concluyó " + cursor.getString(1);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The UPDATE runs only when no child blocked, so a blocked call leaves apiestado as it
        // was.
        if (res.equals("")) {
            conn.beginTransaction();
            try {
                query = "UPDATE enc_informante SET apiestado = 'CONCLUIDO' WHERE id_informante = " + get_id_informante();
                conn.execSQL(query);
                conn.setTransactionSuccessful();
            } finally {
                conn.endTransaction();
            }
        }
        return res;
    }

    /**
     * Counts the non-annulled children of idPadre; contarHijos and getContar apply the same
     * filter.
     */
    public static int contar(int idPadre) {
        int res = 0;
        String query;
        query = "SELECT count(*)\n" +
                "FROM enc_informante\n" +
                "WHERE apiestado <> 'ANULADO'\n" +
                "AND id_informante_padre = " + idPadre;
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Counts the non-annulled level-0 rows attached to a movement, the same set that
     * actualizaCodigoLV numbers.
     */
    public static int contar2(int idMovimiento) {
        int res = 0;
        String query;
        query = "SELECT count(*)\n" +
                "FROM enc_informante\n" +
                "WHERE id_nivel = 0\n" +
                "AND apiestado <> 'ANULADO'\n" +
                "AND id_movimiento = " + idMovimiento;
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Reads the code of a non-annulled informant as an integer and returns it widened to float. An
     * annulled or missing id leaves the result at 0.
     */
    public static float getCodigo(int id) {
        int res = 0;
        String query;
        query = "SELECT codigo\n" +
                "FROM enc_informante\n" +
                "WHERE apiestado <> 'ANULADO'\n" +
                "AND id_informante = " + id;
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Counts children of idInformante that are not annulled, whose answer to question 2036 casts
     * to 15 or more, and whose code for question 14992 casts to 1. A child with no answer to
     * either question gets NULL from that subquery, so the comparison is NULL and the child is not
     * counted. The count is logged under tag marca1.
     */
    public static float getKish(int idInformante) {
        int res = 0;
        String query;
        query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre ="+idInformante+" \n" +
                "AND (SELECT CAST(respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 2036) >= 15 \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // The count query yields exactly one row, so only the first row is read.
            res = cursor.getInt(0);
            Log.d("marca1", String.valueOf(res));
        }
        cursor.close();
        return res;
    }

    /**
     * Same count as getKish with one more filter: a child is left out when its codigo appears
     * among the parent's own codigo_respuesta values for question 36557. Example: with three
     * qualifying children coded 1, 2 and 3, and the parent having recorded 2, the result is 2.
     */
    public static float getKish2(int idInformante) {
        int res = 0;
        String query;
        query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre ="+idInformante+" \n" +
                "AND (SELECT CAST(respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 2036) >= 15 \n" +
                "AND i.codigo NOT IN (SELECT codigo_respuesta \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = "+idInformante+" \n" +
                "AND id_pregunta = 36557) \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
            Log.d("marca2", String.valueOf(res));
        }
        cursor.close();
        return res;
    }

    /**
     * Counts children with code 1 for question 14992 whose id_informante is not recorded by the
     * parent under question 15342 on a fila other than the given one. The id, not the codigo, is
     * compared with codigo_respuesta. The count applies only when the parent's UPM has id_panel 0
     * or its movement has revisita of 3 or more; otherwise the last condition fails for every
     * child and the result is 0. A choice stored on the given fila does not exclude its candidate,
     * so re-asking that fila still counts it.
     */
    public static float getCarnet(int idInformante, int fila) {
        int res = 0;
        String query;
        query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre ="+idInformante+" \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1 \n" +
                "AND i.id_informante NOT IN (SELECT codigo_respuesta \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = "+idInformante+" \n" +
                "AND id_pregunta = 15342 \n" +
                "AND fila != "+ fila+")\n" +
                "AND ((SELECT id_panel FROM cat_upm cu, ope_movimiento om, enc_informante ei\n" +
                "WHERE om.id_upm = cu.id_upm AND om.id_movimiento = ei.id_movimiento\n" +
                "AND id_informante = "+idInformante+" ) == 0 \n" +
                "OR (SELECT revisita FROM ope_movimiento om, enc_informante ei \n" +
                "WHERE om.id_movimiento = ei.id_movimiento AND id_informante = "+idInformante+" ) >= 3)";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
            Log.d("carnet", String.valueOf(res));
        }
        cursor.close();
        return res;
    }

    /**
     * Same as getCarnet without excluding earlier 15342 choices. It counts every child with code 1
     * for 14992, under the same panel or revisita condition.
     */
    public static float getCarnetFlujo(int idInformante, int fila) {
        int res = 0;
        String query;
        query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre ="+idInformante+" \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1 \n" +
                "AND ((SELECT id_panel FROM cat_upm cu, ope_movimiento om, enc_informante ei\n" +
                "WHERE om.id_upm = cu.id_upm AND om.id_movimiento = ei.id_movimiento\n" +
                "AND id_informante = "+idInformante+" ) == 0 \n" +
                "OR (SELECT revisita FROM ope_movimiento om, enc_informante ei \n" +
                "WHERE om.id_movimiento = ei.id_movimiento AND id_informante = "+idInformante+" ) >= 3)";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
            Log.d("carnet", String.valueOf(res));
        }
        cursor.close();
        return res;
    }

    /**
     * Runs exactly the filters of getKish2: question 2036 at 15 or more, code 1 for 14992, and
     * codes the parent listed under 36557 left out. It logs under the same marca2 tag.
     */
    public static float civil(int idInformante) {
        int res = 0;
        String query;
        query = "SELECT count(i.id_informante)\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_padre ="+idInformante+" \n" +
                "AND (SELECT CAST(respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 2036) >= 15 \n" +
                "AND i.codigo NOT IN (SELECT codigo_respuesta \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = "+idInformante+" \n" +
                "AND id_pregunta = 36557) \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
            Log.d("marca2", String.valueOf(res));
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the non-annulled child count as a float; the SQL matches contar.
     */
    public static float getContar(int idPadre) {
        int res = 0;
        String query;
        query = "SELECT count(id_informante)\n" +
                "FROM enc_informante\n" +
                "WHERE apiestado <> 'ANULADO'\n" +
                "AND id_informante_padre = " + idPadre;
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                res = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }


    /**
     * Saves the row through Entidad.guardar. When that returns a positive value, it renumbers the
     * non-annulled children of id. Each child's new code is the number of non-annulled siblings
     * whose numeric code is at or below its own, so codes 1, 3 and 7 become 1, 2 and 3. Equal
     * codes stay equal: codes 1, 2 and 2 become 1, 3 and 3, unlike actualizaCodigoLV, which breaks
     * ties by id.
     */
    public int guardar(int id) {
        int r = super.guardar();
        if (r > 0) {
            String query;
            // The correlated subquery limits the count to rows sharing the updated row's
            // id_informante_padre. CAST makes code 10 compare above 9 rather than as text.
            query = "UPDATE enc_informante\n" +
                    "SET codigo = (SELECT count(*) FROM enc_informante i WHERE i.apiestado <> 'ANULADO' AND i.id_informante_padre = enc_informante.id_informante_padre AND CAST(i.codigo AS Int) <= CAST(enc_informante.codigo AS Int))\n" +
                    "WHERE apiestado <> 'ANULADO'\n" +
                    "AND id_informante_padre = " + id;
            conn.beginTransaction();
            try {
                conn.execSQL(query);
                conn.setTransactionSuccessful();
            } finally {
                conn.endTransaction();
            }
        }
        return r;
    }

    /**
     * Saves the row, then renumbers the children of the given informant as guardar(int) does.
     * ListadoViviendasActivity.mover passes the dwelling's own id, so the codes it sets one row
     * at a time are kept as they are; renumbering the siblings here would undo them.
     */
    public int guardar2(int idInformante) {
        return guardar(idInformante);
    }

    /**
     * Saves the row and, when the save reports a positive result, renumbers the level-0 rows of
     * idMovimiento through actualizaCodigoLV.
     */
    public int guardarLV(int idMovimiento) {
        int r = super.guardar();
        if (r > 0) {
            actualizaCodigoLV(idMovimiento);
        }
        return r;
    }

    /**
     * Renumbers the non-annulled level-0 rows of a movement to 1..n by numeric code, with
     * id_informante breaking ties, so the new codes have no gaps or repeats. Each row's new code
     * is the number of rows in the same set that come at or before it in that order: rows (id 10,
     * code 1), (id 11, code 3) and (id 12, code 3) get 1, 2 and 3. Any exception is printed and
     * swallowed, so callers get no signal that it failed.
     */
    public static void actualizaCodigoLV(int idMovimiento) {
        try{
            // The join pairs each row ei1 with every row ei2 at or before it, and GROUP BY turns
            // those pairs into the count used as the new code.
            String query = "SELECT ei1.id_informante, ei1.codigo, count(ei2.codigo) nuevo_codigo FROM\n" +
                    "(SELECT id_informante, codigo \n" +
                    "FROM enc_informante \n" +
                    "WHERE id_nivel=0 AND apiestado<> 'ANULADO'\n"+
                    "AND id_movimiento="+idMovimiento+" ) ei1\n" +
                    "JOIN \n" +
                    "(SELECT id_informante, codigo \n" +
                    "FROM enc_informante \n" +
                    "WHERE id_nivel=0 AND apiestado<> 'ANULADO'\n"+
                    "AND id_movimiento="+idMovimiento+" ) ei2\n" +
                    "ON CAST(ei1.codigo AS INT) > CAST(ei2.codigo AS INT) \n" +
                    "                                                OR ((CAST(ei1.codigo AS INT) = CAST(ei2.codigo AS INT) AND ei1.id_informante  >= ei2.id_informante))\n"+
                    "GROUP BY 1, CAST(ei1.codigo AS INT)";
            Cursor cursor = conn.rawQuery(query, null);
            // All updates share one transaction, so the renumbering commits as a whole or not at
            // all.
            conn.beginTransaction();
            try {
                try {
                    int i = 1;
                    while (cursor.moveToNext()) {
                        ContentValues paquete = new ContentValues();
                        // The new code is column 2, the count, written as text; each row is
                        // matched by its id_informante from column 0.
                        paquete.put("codigo", cursor.getString(2));
                        conn.update("enc_informante", paquete, "id_informante = ?  ", new String[]{
                                cursor.getString(0)
                        });
                        i++;
                    }
                    // Reached only after the whole loop. An exception in any update is caught
                    // below before this call, so endTransaction rolls back every update of the
                    // pass.
                    conn.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                // Ends the transaction and closes the cursor whether or not the loop finished.
                conn.endTransaction();
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets a level-0 row to SELECCIONADO whatever its current state, unlike
     * marcarViviendaSeleccionada, which moves it only from ELABORADO. An id that is not level 0
     * matches nothing and changes no row.
     */
    public static void actuazaSeleccion(int idInformante) {
        String query;
        query = "UPDATE enc_informante\n" +
                "SET apiestado = 'SELECCIONADO'\n" +
                "WHERE id_nivel=0\n" +
                "AND id_informante = "+idInformante+"\n";
        conn.beginTransaction();
        try {
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Returns true when another non-annulled level-1 row of the same movement already holds
     * codigo. Excluding idInformante keeps a row from matching its own code when it is saved
     * again. The code is bound as a query parameter.
     */
    public static boolean exists(String codigo, int idInformante, int idMovimiento) {
        String strQuery = "SELECT id_informante\n" +
                "FROM enc_informante\n" +
                "WHERE id_nivel = 1\n" +
                "AND apiestado <> 'ANULADO'\n" +
                "AND codigo = ?\n" +
                "AND id_movimiento = '" + idMovimiento + "'\n" +
                "AND id_informante <> " + idInformante;
        Cursor cursor = conn.rawQuery(strQuery, new String[]{String.valueOf(codigo)});
        boolean flag = cursor.moveToFirst();
        cursor.close();
        return flag;
    }

    /**
     * Looks up the current non-annulled level-2 row carried over from the previous-round informant
     * idInformanteAnterior, under a non-annulled parent. It returns that row's descripcion, or
     * null when none exists. With several matches, the first row SQLite returns wins.
     */
    public static String exists(int idInformanteAnterior) {
        String res = null;
        String strQuery = "SELECT i.descripcion\n" +
                "FROM enc_informante i, enc_informante p\n" +
                "WHERE i.id_informante_padre = p.id_informante\n" +
                "AND p.apiestado <> 'ANULADO'\n" +
                "AND i.id_nivel = 2\n" +
                "AND i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante_anterior = " + idInformanteAnterior;
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Maps each non-annulled child id to 'codigo|descripcion', in the order SQLite returns the
     * rows, which the LinkedHashMap keeps. A NULL code or description appears as the text null
     * inside the value, as Java string concatenation does.
     */
    public static Map<Integer, String> getRespuestas(Integer idInformante) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String strQuery = "SELECT id_informante, codigo, descripcion\n" +
                "FROM enc_informante\n" +
                "WHERE id_informante_padre = " + idInformante + "\n" +
                "AND apiestado <> 'ANULADO'";
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id_informante"));
                String cod = cursor.getString(cursor.getColumnIndex("codigo"));
                String resp = cursor.getString(cursor.getColumnIndex("descripcion"));
                res.put(id, cod + "|" + resp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Same map as getRespuestas, limited to children whose answer to question 2036 casts to 16 or
     * more. A child without that answer yields NULL in the comparison and is left out.
     */
    public static Map<Integer, String> getRespuestas_ZZ_09_5(Integer idInformante) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String strQuery = "SELECT i.id_informante, i.codigo, i.descripcion\n" +
                "FROM enc_informante i\n" +
                "WHERE i.id_informante_padre = " + idInformante + "\n" +
                "AND i.apiestado <> 'ANULADO'\n" +
                "AND CAST((SELECT e.respuesta FROM enc_encuesta e WHERE e.id_pregunta = 2036 AND e.id_informante = i.id_informante) AS Int) >= 16";
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            do{
                int id = cursor.getInt(cursor.getColumnIndex("id_informante"));
                String cod = cursor.getString(cursor.getColumnIndex("codigo"));
                String resp = cursor.getString(cursor.getColumnIndex("descripcion"));
                res.put(id, cod + "|" + resp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Builds options from non-annulled children that answered question 2033, have a 2036 answer of
     * at least filtro, and have code 1 for 14992. Each value is 'id|id_respuesta|respuesta|codigo'
     * from the 2033 answer, e.g. '45|3|ANA|2' for child 45 with code 2. In SQLite a NULL in any
     * part makes the whole || result NULL, so a value can be null. A child with several 2033 rows
     * repeats in the join, and the later put replaces the earlier value.
     */
    public static Map<Integer, String> getSelectKisha(int idInformante, int filtro) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String strQuery = "SELECT i.id_informante, i.id_informante || '|' || e.id_respuesta || '|' || e.respuesta || '|' || i.codigo\n" +
                "FROM enc_informante i \n" +
                "JOIN enc_encuesta e \n"+
                "ON i.id_informante = e.id_informante \n" +
                "WHERE i.apiestado <> 'ANULADO' \n" +
                "AND i.id_informante_padre ="+idInformante+"\n" +
                "AND e.id_pregunta = 2033 \n" +
                "AND (SELECT CAST(respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 2036) >= "+filtro+" \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1";
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String resp = cursor.getString(1);;
                res.put(id, resp);
                Log.d("seleccion: ", String.valueOf(resp));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Same options as getSelectKisha, minus children whose codigo the parent lists under question
     * 36557; getKish2 applies the same exclusion when counting.
     */
    public static Map<Integer, String> getSelectKisha2(int idInformante, int filtro) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String strQuery = "SELECT i.id_informante, i.id_informante || '|' || e.id_respuesta || '|' || e.respuesta || '|' || i.codigo\n" +
                "FROM enc_informante i \n" +
                "JOIN enc_encuesta e \n"+
                "ON i.id_informante = e.id_informante \n" +
                "WHERE i.apiestado <> 'ANULADO' \n" +
                "AND i.id_informante_padre ="+idInformante+"\n" +
                "AND e.id_pregunta = 2033 \n" +
                "AND (SELECT CAST(respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 2036) >= "+filtro+" \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1 \n" +
                "AND i.codigo NOT IN (SELECT codigo_respuesta \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = "+idInformante+" \n" +
                "AND id_pregunta = 36557)";
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String resp = cursor.getString(1);;
                res.put(id, resp);
                Log.d("seleccion2: ", String.valueOf(resp));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Builds 'id|respuesta|1' options from children with code 1 for 14992 and an answer to 2033. A
     * child is offered when the parent has not recorded its id under question 15342 with id_last
     * above 0, or when it was recorded on the given fila, so the fila being edited still lists its
     * current pick. Unlike getCarnet, the panel and revisita condition is not applied here.
     */
    public static Map<Integer, String> getSelectCarnet(int idInformante, int fila) {
        Map<Integer, String> res = new LinkedHashMap<>();
        String strQuery = "SELECT i.id_informante, i.id_informante || '|' || e.respuesta || '|' || 1\n" +
                "FROM enc_informante i \n" +
                "JOIN enc_encuesta e \n"+
                "ON i.id_informante = e.id_informante \n" +
                "WHERE i.apiestado <> 'ANULADO' \n" +
                "AND i.id_informante_padre ="+idInformante+"\n" +
                "AND e.id_pregunta = 2033 \n" +
                "AND (SELECT CAST(codigo_respuesta AS Int) \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = i.id_informante \n" +
                "AND id_pregunta = 14992) == 1 \n" +
                "AND (i.id_informante NOT IN (SELECT codigo_respuesta \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = "+idInformante+" \n" +
                "AND id_pregunta = 15342 \n" +
                "AND id_last > 0) OR i.id_informante IN (SELECT codigo_respuesta \n" +
                "FROM enc_encuesta \n" +
                "WHERE id_informante = "+idInformante+" \n" +
                "AND id_pregunta = 15342 \n" +
                "AND fila = "+fila+" ))";
        Cursor cursor = conn.rawQuery(strQuery, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String resp = cursor.getString(1);;
                res.put(id, resp);
                Log.d("seleccion: ", String.valueOf(resp));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the last digit of the answer to question 2164 after removing spaces. '12 345' parses
     * to 12345 and gives 5, while a value from 0 to 9 is returned unchanged, as is a negative
     * number. Without an answer the result is 1. Text that is still not an integer makes
     * Integer.parseInt throw NumberFormatException, which this method does not catch.
     */
    public Integer folio(int idInformante) {
        int penultimo = 1;
        String query = "SELECT e.respuesta FROM enc_encuesta e JOIN enc_informante i ON e.id_informante = i.id_informante\n" +
                "WHERE e.id_pregunta = 2164\n" +
                "AND i.id_informante = " + idInformante + "\n";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            penultimo = Integer.parseInt(cursor.getString(0).replace(" ", ""));
            if (penultimo > 9) {
                penultimo = penultimo % 10;
            }
        }
        cursor.close();
        return penultimo;
    }

    /**
     * Walks up from idInformante through id_informante_padre. For each visited row it stores that
     * row's level as the key and its parent id as the value. Starting at level-3 row 50 under 40
     * (level 2), under 30 (level 1), under 20, the map becomes {1=20, 2=30, 3=40}. So get(2) is
     * the level-1 ancestor's id, and containsKey(2) holds only when the start is at level 2 or
     * deeper.
     */
    public Map<Integer, Integer> jerarquia(int idInformante) {
        Map<Integer, Integer> res = new TreeMap<>();
        int niv = 1;
        do {
            // A row not found (annulled or missing) ends the walk.
            niv = 0;
            String query = "SELECT id_informante_padre, id_nivel\n" +
                    "FROM enc_informante\n" +
                    "WHERE id_informante = " + idInformante + "\n" +
                    "AND apiestado <> 'ANULADO'";
            Cursor cursor = conn.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    niv = cursor.getInt(1);
                    // idInformante is reassigned to the parent, so the next pass reads the row
                    // above.
                    idInformante = cursor.getInt(0);
                    res.put(niv, idInformante);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } while (niv > 1);
        return res;
    }

    /**
     * Lists level-1 rows of the UPM.
     */
    public ArrayList<Map<String, Object>> obtenerListado(int idUpm) {
        return obtenerListado(idUpm, 1);
    }

    /**
     * Lists non-annulled, non-disabled rows of level idNivel in a UPM. It combines rows tied to
     * the UPM through their movement (id_upm NULL) with rows whose own id_upm is set. Each map
     * carries the row fields, contador_anterior (children of the previous-round row),
     * contador_actual (non-annulled current children) and the newest observation other than types
     * 1 and 8. On an exception the trace is printed and the rows read so far are returned.
     */
    public ArrayList<Map<String, Object>> obtenerListado(int idUpm, int idNivel) {
        ArrayList<Map<String, Object>> res = null;
        try {
            res = new ArrayList<>();
            String col = "codigo";
            // At level 0 the code is cast, so ORDER BY codigo sorts numerically. At other levels
            // the stored values are sorted as they are, which for text codes puts '10' before '2'.
            if (idNivel == 0) {
                col = "CAST(i.codigo AS Int) codigo";
            }
            // UNION drops rows that come out identical from both branches. The observation is
            // rendered as 'text - <b>(type)</b>', with the type's description in bold markup.
            String query = "SELECT i.id_informante, i.id_nivel, i.id_upm, i.id_movimiento, " + col + ", i.descripcion, i.apiestado, (SELECT COUNT(*) FROM enc_informante_anterior ei WHERE i.id_informante_anterior = ei.id_informante_padre), (SELECT COUNT(*) FROM enc_informante ei WHERE i.id_informante = ei.id_informante_padre AND ei.apiestado <> 'ANULADO' ), (SELECT o.observacion||' - <b>('|| co.descripcion || ')</b>' FROM enc_observacion o, cat_tipo_obs co WHERE o.id_tipo_obs = co.id_tipo_obs AND i.id_informante = o.id_tab_informante AND o.id_tipo_obs != 8 AND o.id_tipo_obs != 1 ORDER BY o.feccre DESC LIMIT 1)\n" +
                    "FROM enc_informante i, ope_movimiento m\n" +
                    "WHERE i.id_movimiento = m.id_movimiento\n" +
                    "AND i.apiestado <> 'ANULADO'\n"+
                    "AND i.apiestado <> 'INHABILITADO'\n"+
                    "AND i.id_nivel = " + idNivel + "\n" +
                    "AND m.id_upm = " + idUpm + "\n" +
                    "AND i.id_upm IS NULL\n" +
                    "UNION\n" +
                    "SELECT i.id_informante, i.id_nivel, i.id_upm, i.id_movimiento, " + col + ", i.descripcion, i.apiestado, (SELECT COUNT(*) FROM enc_informante_anterior ei WHERE i.id_informante_anterior = ei.id_informante_padre), (SELECT COUNT(*) FROM enc_informante ei WHERE i.id_informante = ei.id_informante_padre AND ei.apiestado <> 'ANULADO' ), (SELECT o.observacion||' - <b>('|| co.descripcion || ')</b>' FROM enc_observacion o, cat_tipo_obs co WHERE o.id_tipo_obs = co.id_tipo_obs AND i.id_informante = o.id_tab_informante AND o.id_tipo_obs != 8 AND o.id_tipo_obs != 1 ORDER BY o.feccre DESC LIMIT 1)\n" +
                    "FROM enc_informante i\n" +
                    "WHERE i.apiestado <> 'ANULADO'\n" +
                    "AND i.apiestado <> 'INHABILITADO'\n"+
                    "AND i.id_nivel = " + idNivel + "\n" +
                    "AND i.id_upm = " + idUpm + "\n" +
                    "ORDER BY codigo";

            Log.d("Informante", query);
            Cursor cursor = conn.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id_informante", cursor.getInt(0));
                    row.put("id_nivel", cursor.getInt(1));
                    row.put("id_upm", cursor.getInt(2));
                    row.put("id_movimiento", cursor.getInt(3));
                    row.put("codigo", cursor.getString(4));
                    row.put("descripcion", cursor.getString(5));
                    row.put("apiestado", cursor.getString(6));
                    row.put("contador_anterior", cursor.getInt(7));
                    row.put("contador_actual", cursor.getInt(8));
                    // -1 marks a row with no qualifying observation, so this key does not hold
                    // null.
                    row.put("observacion", (cursor.getString(9) == null ? "-1" : cursor.getString(9)));
                    res.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Lists the non-annulled children of idPadre in numeric code order. Each child comes with its
     * newest observation found through id_tab_inf_persona, and with incidencia_anterior: the code
     * answered for question 14992 by the previous-round row that id_informante_anterior points to.
     * Missing values become '-1', and idPadre is copied into each map.
     */
    public ArrayList<Map<String, Object>> obtenerListado2(int idPadre) {
        ArrayList<Map<String, Object>> res = null;
        try {
            res = new ArrayList<>();
            String query;

            query = "SELECT i.id_informante, i.id_nivel, i.id_upm, i.id_movimiento, codigo, i.descripcion, i.apiestado, (SELECT o.observacion FROM enc_observacion o WHERE i.id_informante = o.id_tab_inf_persona ORDER BY o.feccre DESC LIMIT 1)\n" +
                    ", (select codigo_respuesta FROM enc_informante_anterior eia join enc_encuesta_anterior eea on (eia.id_informante=i.id_informante_anterior and eia.id_informante= eea.id_informante and eea.id_pregunta=14992 ) limit 1 )" +
                    "FROM enc_informante i\n" +
                    "WHERE i.apiestado <> 'ANULADO'\n" +
                    "AND id_informante_padre = " + idPadre + "\n" +
                    "ORDER BY CAST(codigo AS Int)";
            Cursor cursor = conn.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id_informante", cursor.getInt(0));
                    row.put("id_nivel", cursor.getInt(1));
                    row.put("id_upm", cursor.getInt(2));
                    row.put("id_movimiento", cursor.getInt(3));
                    row.put("codigo", cursor.getString(4));
                    row.put("descripcion", cursor.getString(5));
                    row.put("apiestado", cursor.getString(6));
                    row.put("observacion", (cursor.getString(7) == null ? "-1" : cursor.getString(7)));
                    row.put("incidencia_anterior", (cursor.getString(8) == null ? "-1" : cursor.getString(8)));
                    row.put("id_informante_padre", idPadre);
                    res.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Lists the UPM's non-annulled rows of level idNivel, with numeric codes and a VOE label built
     * from the answer to question 2205. flag picks the wording: true shows the answer itself or '0
     * (NO FUE SORTEADA)', false shows only whether the row enters the draw. The phone key holds
     * the 2205 answer when that answer is above 0 and the same informant has a 15318 code above
     * 999 or a 15320 code above 9999, or either code between 6 and 996. Otherwise it holds '0'.
     */
    public ArrayList<Map<String, Object>> obtenerListadoViviendas(int idUpm, int idNivel, boolean flag) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        Cursor cursor = null;
        try {
            String query;
            // Both branches wrap the 2205 answer in COALESCE with '0'.
            query = "SELECT i.id_informante, i.id_nivel, i.id_movimiento, CAST(i.codigo AS Int) codigo, i.descripcion, i.apiestado, COALESCE((SELECT e.respuesta FROM enc_encuesta e WHERE e.id_informante = i.id_informante AND e.id_pregunta = 2205),'0'), i.id_informante_anterior, i.codigo_anterior, COALESCE((SELECT e.respuesta FROM enc_encuesta e WHERE e.id_informante = i.id_informante AND (e.id_pregunta = 2205 AND CAST(e.respuesta AS Int) > 0) AND (SELECT COUNT(*) FROM enc_encuesta where id_informante = i.id_informante AND ((id_pregunta = 15318 AND (CAST(codigo_respuesta AS Int) > 999 OR (CAST(codigo_respuesta AS Int) < 997 AND CAST(codigo_respuesta AS Int) > 5))) OR (id_pregunta = 15320 AND (CAST(codigo_respuesta AS Int) > 9999 OR (CAST(codigo_respuesta AS Int) < 997 AND CAST(codigo_respuesta AS Int) > 5)))))>0) ,'0')\n" +
                    "FROM enc_informante i, ope_movimiento m\n"+
                    "WHERE i.id_movimiento = m.id_movimiento\n"+
                    "AND i.apiestado <> 'ANULADO'\n" +
                    "AND i.id_nivel = " + idNivel + "\n" +
                    "AND m.id_upm = " + idUpm + "\n" +
                    "AND i.id_upm IS NULL\n" +
                    "UNION\n" +
                    "SELECT i.id_informante, i.id_nivel, i.id_movimiento, CAST(i.codigo AS Int) codigo, i.descripcion, i.apiestado, COALESCE((SELECT e.respuesta FROM enc_encuesta e WHERE e.id_informante = i.id_informante AND e.id_pregunta = 2205),'0'), i.id_informante_anterior, i.codigo_anterior, COALESCE((SELECT e.respuesta FROM enc_encuesta e WHERE e.id_informante = i.id_informante AND (e.id_pregunta = 2205 AND CAST(e.respuesta AS Int) > 0) AND (SELECT COUNT(*) FROM enc_encuesta where id_informante = i.id_informante AND ((id_pregunta = 15318 AND (CAST(codigo_respuesta AS Int) > 999 OR (CAST(codigo_respuesta AS Int) < 997 AND CAST(codigo_respuesta AS Int) > 5))) OR (id_pregunta = 15320 AND (CAST(codigo_respuesta AS Int) > 9999 OR (CAST(codigo_respuesta AS Int) < 997 AND CAST(codigo_respuesta AS Int) > 5)))))>0) ,'0')\n" +
                    "FROM enc_informante i\n" +
                    "WHERE i.apiestado <> 'ANULADO'\n" +
                    "AND i.id_nivel = " + idNivel + "\n" +
                    "AND i.id_upm = " + idUpm + "\n" +
                    "ORDER BY codigo";

            cursor = conn.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id_informante", cursor.getInt(0));
                    row.put("id_nivel", cursor.getInt(1));
                    row.put("id_movimiento", cursor.getInt(2));
                    row.put("codigo", cursor.getString(3));
                    row.put("descripcion", cursor.getString(4));
                    row.put("apiestado", cursor.getString(5));
                    String val;
                    // voe is not null here because of the COALESCE. An answer containing 'No
                    // aplica', 'Se niega' or 'No sabe', or exactly '0', counts as not eligible. An
                    // answer of '3' gives 'VOE: 3' with flag set and 'VOE: 1 (LISTA PARA EL
                    // SORTEO)' without.
                    String voe =  cursor.getString(6);
                    if(flag){
                        if(!voe.contains("No aplica") && !voe.contains("Se niega") && !voe.contains("No sabe") && !voe.equals("0")){
                            val = "VOE: "+ voe;
                        }  else{
                            val = "VOE: 0 (NO FUE SORTEADA)";
                        }
                    } else {
                        if(!voe.contains("No aplica") && !voe.contains("Se niega") && !voe.contains("No sabe") && !voe.equals("0")){
                            val = "VOE: 1 (LISTA PARA EL SORTEO)";
                        } else {
                            val = "VOE: 0 (NO SE SORTEARÁ)";
                        }
                    }
                    row.put("nro_orden_vivienda", val);
                    row.put("id_informante_anterior", cursor.getInt(7));
                    row.put("codigo_anterior", cursor.getString(8));
                    row.put("phone", cursor.getString(9));
                    res.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // When reading fails the cursor is closed here too, and the rows read so far are
            // returned.
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * Moves a level-0 row from ELABORADO to SELECCIONADO and leaves any other state alone. LIKE
     * without wildcards compares the whole text, ignoring ASCII case in SQLite.
     */
    public static void marcarViviendaSeleccionada(int idInformante){
        try {
            conn.beginTransaction();
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'SELECCIONADO'\n" +
                    "WHERE id_informante = "+idInformante+"\n"+
                    "AND id_nivel = 0 AND apiestado LIKE 'ELABORADO'";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Reverses marcarViviendaSeleccionada: only a level-0 row in SELECCIONADO returns to
     * ELABORADO, so concluded or annulled rows are untouched.
     */
    public static void desmarcarViviendaSeleccionada(int idInformante){
        try {
            conn.beginTransaction();
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'ELABORADO'\n" +
                    "WHERE id_informante = "+idInformante+"\n"+
                    "AND id_nivel = 0 AND apiestado LIKE 'SELECCIONADO'";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Builds the summary rows for one section of idInformante. It adds a header for every section
     * above level 0 and, for informants at level 2 or deeper, an entry per non-annulled child of
     * the level-1 ancestor. It also adds the informant's answers in idSeccion whose id_last is
     * above -1. ORDER BY codigo groups everything under its section code, with headers (ord 1)
     * before entries and answers (ord 2).
     */
    public ArrayList<Map<String, Object>> resumen(int idInformante, int idSeccion) {

        ArrayList<Map<String, Object>> res = new ArrayList<>();
        // The hierarchy decides whether the sibling entries are added, and it feeds the
        // observation check below.
        Map<Integer, Integer> jerarquia = jerarquia(idInformante);

        String query;

        query = "SELECT 1 ord, null ord2, id_seccion, codigo, seccion, null id_informante, null descripcion, id_nivel, null id_pregunta, null mostrar_ventana, null codigo_pregunta, null pregunta, null respuesta, null observacion, null fila\n" +
                "FROM enc_seccion s\n" +
                "WHERE s.id_nivel > 0\n";

        if (jerarquia.containsKey(2)) {
            query += "UNION\n" +
                    "SELECT 2 ord, i.id_informante ord2, s.id_seccion, s.codigo, s.seccion, i.id_informante, i.descripcion, i.id_nivel, null id_pregunta, null mostrar_ventana, null codigo_pregunta, null pregunta, null respuesta, null observacion, null fila\n" +
                    "FROM enc_seccion s, enc_informante i\n" +
                    "WHERE s.id_nivel >= i.id_nivel\n" +
                    "AND i.id_informante_padre = " + String.valueOf(jerarquia.get(2)) + "\n" +
                    "AND i.apiestado <> 'ANULADO'\n";
        }

        // For a level-3 answer ord2 is the parent's id, so after sorting the answer sits next to
        // its parent's level-2 entry. Other answers use their own id.
        query += "UNION\n" +
                "SELECT 2 ord, CASE i.id_nivel WHEN 3 THEN i.id_informante_padre ELSE i.id_informante END ord2, p.id_seccion, s.codigo, null seccion, e.id_informante, null descripcion, p.id_nivel, p.id_pregunta, p.mostrar_ventana, p.codigo_pregunta, p.pregunta, e.respuesta, e.observacion, e.fila\n" +
                "FROM enc_seccion s, enc_pregunta p, enc_encuesta e, enc_informante i\n" +
                "WHERE s.id_seccion = p.id_seccion\n" +
                "AND p.id_pregunta = e.id_pregunta\n" +
                "AND e.id_informante = i.id_informante\n" +
                "AND e.id_last > -1\n" +
                "AND e.id_informante = " + idInformante + "\n" +
                "AND p.id_seccion = " + idSeccion + "\n" +
                "AND i.apiestado <> 'ANULADO'\n" +
                "ORDER BY codigo, ord, ord2, id_informante, codigo_pregunta, fila";


        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // Looked up once per call. When the informant is closed, no observation lookups run
            // and cod_obs is null on every row.
            final boolean isClosed = isClosed(idInformante);
            do {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id_seccion", (cursor.isNull(2) ? null : cursor.getInt(2)));
                row.put("seccion", (cursor.isNull(4) ? null : cursor.getString(4)));
                row.put("id_informante", (cursor.isNull(5) ? null : cursor.getInt(5)));
                row.put("descripcion", (cursor.isNull(6) ? null : cursor.getString(6)));
                row.put("id_nivel", (cursor.isNull(7) ? null : cursor.getInt(7)));
                row.put("id_pregunta", (cursor.isNull(8) ? null : cursor.getInt(8)));
                row.put("mostrar_ventana", (cursor.isNull(9) ? null : cursor.getInt(9)));
                row.put("codigo_pregunta", (cursor.isNull(10) ? null : cursor.getString(10)));
                row.put("pregunta", (cursor.isNull(11) ? null : cursor.getString(11)));
                row.put("respuesta", (cursor.isNull(12) ? null : cursor.getString(12)));
                row.put("observacion", (cursor.isNull(13) ? null : cursor.getString(13)));
                row.put("fila", (cursor.isNull(14) ? null : cursor.getInt(14)));

                // cod_obs is 1 when the Observacion lookup for the row's kind returns true.
                // Section headers are checked by section, sibling entries by informant and
                // section, and answers by question.
                if (!isClosed) {
                    if (row.get("id_pregunta") == null) {
                        if (row.get("id_informante") == null) {
                            if (Observacion.observacionSeccion(Integer.parseInt(row.get("id_seccion").toString()))) {
                                row.put("cod_obs", 1);
                            } else {
                                row.put("cod_obs", null);
                            }
                        } else {
                            if (Observacion.observacionInformante(Integer.parseInt(row.get("id_informante").toString()), Integer.parseInt(row.get("id_seccion").toString()))) {
                                row.put("cod_obs", 1);
                            } else {
                                row.put("cod_obs", null);
                            }
                        }
                    } else {
                        // The third argument is true when the hierarchy has no level-2 key, that
                        // is, when the informant sits at level 1 or 0.
                        if (Observacion.observacionPregunta(idInformante, Integer.parseInt(row.get("id_pregunta").toString()), !jerarquia.containsKey(2))) {
                            row.put("cod_obs", 1);
                        } else {
                            row.put("cod_obs", null);
                        }
                    }
                } else {
                    row.put("cod_obs", null);
                }

                res.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * True when the informant is not annulled and its newest observation by feccre has type 8. If
     * several observations share that newest feccre, any one of type 8 is enough. An informant
     * with no observations gives false.
     */
    public static boolean isClosed(Integer idInformante) {
        String strQuery = "SELECT i.id_informante\n" +
                "FROM enc_informante i, enc_observacion o\n" +
                "WHERE i.apiestado <> 'ANULADO'\n" +
                "AND i.id_informante = " + idInformante + "\n" +
                "AND i.id_informante = o.id_tab_informante\n" +
                "AND o.id_tipo_obs = 8\n" +
                "AND o.feccre = (SELECT MAX(obs.feccre) FROM enc_observacion obs WHERE obs.id_tab_informante = i.id_informante)";
        Cursor cursor = conn.rawQuery(strQuery, null);
        boolean flag = cursor.moveToFirst();
        cursor.close();
        return flag;
    }

    /**
     * LIMIT 1 returns at most one row, so the loop only sets the flag when a non-annulled child
     * exists.
     */
    public boolean tieneHijos(int idPadre) {
        boolean res = false;
        String query;
        query = "SELECT id_informante\n" +
                "FROM enc_informante\n" +
                "WHERE id_informante_padre = " + idPadre + "\n" +
                "AND apiestado <> 'ANULADO'\n" +
                "ORDER BY id_informante\n" +
                "LIMIT 1";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                res = true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Finds the first non-annulled child, in id order, that has a step still to answer at its own
     * level. For each child it takes the last answered question from Encuesta.ultima and the next
     * step from Flujo.siguiente. A step with a positive first element whose third element equals
     * the child's level returns {child id, step[0], step[1]}. Null means no child has such a step.
     */
    public int[] tienePendiente(int idPadre) {
        int[] res = null;
        String query;
        query = "SELECT id_informante, id_nivel\n" +
                "FROM enc_informante\n" +
                "WHERE id_informante_padre = " + idPadre + "\n" +
                "AND apiestado <> 'ANULADO'\n" +
                "ORDER BY id_informante";
        Flujo flujoEntity = new Flujo();
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                int idPregunta = Encuesta.ultima(cursor.getInt(0));
                int[] idSiguiente = flujoEntity.siguiente(cursor.getInt(0), idPregunta);
                if (idSiguiente[0] > 0 && idSiguiente[2] == cursor.getInt(1)) {
                    res = new int[]{cursor.getInt(0), idSiguiente[0], idSiguiente[1]};
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Counts non-annulled children; same filter as contar.
     */
    public static int contarHijos(int idPadre) {
        int res = 0;
        String query;
        query = "SELECT count(id_informante)\n" +
                "FROM enc_informante\n" +
                "WHERE id_informante_padre = " + idPadre + "\n" +
                "AND apiestado <> 'ANULADO'";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Counts previous-round rows whose parent is this row's id_informante_anterior, without
     * checking whether they are annulled. A row without id_informante_anterior matches nothing and
     * gives 0.
     */
    public static int contarHijosAnterior(int idPadre) {
        int res = 0;
        String query;
        query = "SELECT count(i1.id_informante)\n" +
                "FROM enc_informante_anterior i1, enc_informante i2\n" +
                "WHERE i1.id_informante_padre = i2.id_informante_anterior\n" +
                "AND i2.id_informante = " + idPadre;
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0);
        }
        cursor.close();
        return res;
    }

    /**
     * True when the informant's answer to question 2205, for the project from Usuario.getProyecto,
     * reads as an integer above 0. Only the first matching answer is checked, and no answer gives
     * false.
     */
    public static boolean isSelectable(int idInformante) {
        boolean res = false;
        String query;
        query = "SELECT e.respuesta\n" +
                "FROM enc_pregunta p, enc_encuesta e\n" +
                "WHERE p.id_pregunta = e.id_pregunta\n" +
                "AND p.id_pregunta = 2205\n" +
                "AND p.id_proyecto = " + Usuario.getProyecto() + "\n" +
                "AND e.id_informante = " + idInformante + "\n" +
                "AND e.respuesta > 0";
        Cursor cursor = conn.rawQuery(query, null);
        // moveToNext on a fresh cursor moves to the first row.
        if (cursor.moveToNext()) {
            if (cursor.getInt(0) > 0) {
                res = true;
            } else {
                res = false;
            }
        }
        cursor.close();
        return res;
    }

    /**
     * Disables every concluded level-1 row across all movements; habilitaBoletas or
     * habilitaBoletas2 move them back. Errors are printed and the transaction is rolled back.
     */
    public static void inhabilitaBoletas() {
        conn.beginTransaction();
        try {
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'INHABILITADO'\n" +
                    "WHERE apiestado LIKE 'CONCLUIDO'\n" +
                    "AND id_nivel = 1";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Restores to CONCLUIDO only the disabled level-1 rows whose newest observation has type 2;
     * the others stay INHABILITADO. When several observations tie on the newest feccre, it is
     * enough that any one of them has type 2.
     */
    public static void habilitaBoletas() {
        try {
            conn.beginTransaction();
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'CONCLUIDO'\n" +
                    "WHERE id_informante IN (SELECT id_informante FROM enc_informante i\n" +
                    "WHERE i.apiestado LIKE 'INHABILITADO'\n" +
                    "AND i.id_nivel = 1\n" +
                    "AND i.id_informante IN (SELECT o.id_tab_informante FROM enc_observacion o WHERE o.id_tipo_obs=2 AND o.feccre = (SELECT MAX(feccre) FROM enc_observacion o WHERE o.id_tab_informante = i.id_informante))\n" +
                    ")";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Restores every disabled level-1 row to CONCLUIDO without checking observations.
     */
    public static void habilitaBoletas2() {
        try {
            conn.beginTransaction();
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'CONCLUIDO'\n" +
                    "WHERE apiestado LIKE 'INHABILITADO'\n" +
                    "AND id_nivel = 1";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.endTransaction();
        }
    }
    /**
     * Sets the given informant back to ELABORADO only when it is the parent of a disabled level-1
     * row whose newest observation has type 2; otherwise its state stays. Once habilitaBoletas has
     * run, those children are CONCLUIDO and this update matches nothing, so it has effect only
     * when called before that.
     */
    public static void ActualizaEstado(int Id_informante) {
        try {
            conn.beginTransaction();
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'ELABORADO'\n" +
                    "WHERE id_informante IN ("+Id_informante+")\n"+
                    "AND id_informante IN (\n" +
                    "SELECT id_informante_padre FROM enc_informante i\n" +
                   "WHERE i.apiestado LIKE 'INHABILITADO'\n" +
                    "AND i.id_nivel = 1\n" +
                    "AND i.id_informante IN (SELECT o.id_tab_informante FROM enc_observacion o WHERE o.id_tipo_obs=2 AND o.feccre = (SELECT MAX(feccre) FROM enc_observacion o WHERE o.id_tab_informante = i.id_informante))\n" +
                    ")";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Annuls every level-2 child of idPadre in any state, so later queries that skip ANULADO no
     * longer see them.
     */
    public static void descartarNivel2(int idPadre) {
        try {
            conn.beginTransaction();
            String query = "UPDATE enc_informante\n" +
                    "SET apiestado = 'ANULADO'\n" +
                    "WHERE id_informante_padre="+idPadre+"\n"+
                    "AND id_nivel = 2";
            conn.execSQL(query);
            conn.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Returns a comma-separated list of disabled informant ids whose movement exists in
     * ope_movimiento. group_concat gives NULL when nothing matches, so the caller gets null rather
     * than the empty initial string.
     */
    public static String getIdInhabilitado() {
        String res = "";
        String query;
        query = "SELECT group_concat(i.id_informante, ',')\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado LIKE 'INHABILITADO'\n"+
                "AND id_movimiento in (select id_movimiento from ope_movimiento)";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Same filter as getIdInhabilitado but lists movement ids, one per disabled row, so a movement
     * with two disabled rows appears twice.
     */
    public static String getIdMovimientoInhabilitado() {
        String res = "";
        String query;
        query = "SELECT group_concat(i.id_movimiento, ',')\n" +
                "FROM enc_informante i\n" +
                "WHERE i.apiestado LIKE 'INHABILITADO'\n"+
                "AND id_movimiento in (select id_movimiento from ope_movimiento)";
        Cursor cursor = conn.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Matches the current informant to a previous-round row of the UPM by code and level. It then
     * matches that row to one with the same UPM, code and level in
     * enc_informante_anterior_primero, and reads that row's answers to questions 15355 and 15357.
     * Only level-0 previous rows take part, and the current row must belong to the first movement
     * found for the UPM. LIMIT 1 keeps the previous row with the highest id, and no match gives an
     * empty list.
     */
    public static ArrayList<Map<String, Object>> obtenerPrimeraRespuesta(int idUpm, int idInformante) {
        ArrayList<Map<String, Object>> res = null;
        try {
            res = new ArrayList<>();
            String query = "SELECT ei.id_informante, (SELECT id_respuesta||'|'||codigo_respuesta FROM enc_encuesta_anterior_primero WHERE enc_encuesta_anterior_primero.id_informante=eiap.id_informante AND enc_encuesta_anterior_primero.id_pregunta=15355)respuesta_1,(SELECT id_respuesta||'|'||codigo_respuesta FROM enc_encuesta_anterior_primero WHERE enc_encuesta_anterior_primero.id_informante=eiap.id_informante AND enc_encuesta_anterior_primero.id_pregunta=15357) respuesta_2\n" +
                    " FROM enc_informante ei JOIN\n" +
                    "enc_informante_anterior eia ON  eia.id_upm="+idUpm+" AND  ei.codigo=eia.codigo AND ei.id_nivel= eia.id_nivel \n"+
                    "LEFT JOIN enc_informante_anterior_primero eiap \n"+
                    "ON eia.id_upm=eiap.id_upm AND  eia.codigo=eiap.codigo AND eia.id_nivel= eiap.id_nivel \n"+
                    "WHERE eia.id_nivel=0 AND eiap.id_informante is not NULL AND ei.id_movimiento=( SELECT id_movimiento from ope_movimiento where id_upm="+idUpm+" LIMIT 1) AND ei.id_informante="+idInformante+"\n" +
                    "ORDER by eia.id_informante DESC\n" +
                    "LIMIT 1";
            Cursor cursor = conn.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id_informante", cursor.getInt(0));
                    row.put("respuesta1", cursor.getInt(1));
                    row.put("respuesta2", cursor.getInt(2));
                    res.add(row);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns 0 when no row is loaded; the other getters read filaActual without that check.
     */
    public Integer get_id_informante() {
        return filaActual == null ? 0 : filaActual.getInt(filaActual.getColumnIndex("id_informante"));
    }

    /**
     * Setters only stage values in filaNueva; the getters keep reading filaActual.
     */
    public void set_id_informante(Integer value) {
        filaNueva.put("id_informante", value);
    }

    public Integer get_id_tab_informante() {
        return filaActual.getInt(filaActual.getColumnIndex("id_tab_informante"));
    }

    public void set_id_tab_informante(Integer value) {
        filaNueva.put("id_tab_informante", value);
    }

    public Integer get_id_informante_padre() {
        return filaActual.getInt(filaActual.getColumnIndex("id_informante_padre"));
    }

    public void set_id_informante_padre(Integer value) {
        filaNueva.put("id_informante_padre", value);
    }

    public Integer get_id_tab_informante_padre() {
        return filaActual.getInt(filaActual.getColumnIndex("id_tab_informante_padre"));
    }

    public void set_id_tab_informante_padre(Integer value) {
        filaNueva.put("id_tab_informante_padre", value);
    }

    /**
     * A NULL id_upm comes back as null, the case that obtenerListado resolves through the movement
     * instead.
     */
    public Integer get_id_upm() {
        return filaActual.isNull(filaActual.getColumnIndex("id_upm")) ? null : filaActual.getInt(filaActual.getColumnIndex("id_upm"));
    }

    public void set_id_upm(Integer value) {
        filaNueva.put("id_upm", value);
    }

    public Integer get_id_nivel() {
        return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
    }

    public void set_id_nivel(Integer value) {
        filaNueva.put("id_nivel", value);
    }

    public Integer get_id_movimiento() {
        return filaActual.getInt(filaActual.getColumnIndex("id_movimiento"));
    }

    public void set_id_movimiento(Integer value) {
        filaNueva.put("id_movimiento", value);
    }

    public Double get_latitud() {
        return filaActual.getDouble(filaActual.getColumnIndex("latitud"));
    }

    public void set_latitud(Double value) {
        filaNueva.put("latitud", value);
    }

    public Double get_longitud() {
        return filaActual.getDouble(filaActual.getColumnIndex("longitud"));
    }

    public void set_longitud(Double value) {
        filaNueva.put("longitud", value);
    }

    public String get_codigo() {
        return filaActual.getString(filaActual.getColumnIndex("codigo"));
    }

    public void set_codigo(String value) {
        filaNueva.put("codigo", value);
    }

    public String get_descripcion() {
        return filaActual.getString(filaActual.getColumnIndex("descripcion"));
    }

    public void set_descripcion(String value) {
        filaNueva.put("descripcion", value);
    }

    /**
     * Estado.valueOf throws IllegalArgumentException when the stored text is not the name of an
     * Estado constant.
     */
    public Estado get_apiestado() {
        return Estado.valueOf(filaActual.getString(filaActual.getColumnIndex("apiestado")));
    }

    public void set_apiestado(Estado value) {
        filaNueva.put("apiestado", value.toString());
    }

    public String get_usucre() {
        return filaActual.getString(filaActual.getColumnIndex("usucre"));
    }

    public void set_usucre(String value) {
        filaNueva.put("usucre", value);
    }

    public Long get_feccre() {
        return filaActual.getLong(filaActual.getColumnIndex("feccre"));
    }

    public void set_feccre(Long value) {
        filaNueva.put("feccre", value);
    }

    public String get_usumod() {
        return filaActual.getString(filaActual.getColumnIndex("usumod"));
    }

    public void set_usumod(String value) {
        filaNueva.put("usumod", value);
    }

    public Long get_fecmod() {
        return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
    }

    public void set_fecmod(Long value) {
        filaNueva.put("fecmod", value);
    }

    /**
     * Like get_id_upm, a NULL previous id returns null instead of 0.
     */
    public Integer get_id_informante_anterior() {
        return filaActual.isNull(filaActual.getColumnIndex("id_informante_anterior")) ? null : filaActual.getInt(filaActual.getColumnIndex("id_informante_anterior"));
    }

    public void set_id_informante_anterior(Integer value) {
        filaNueva.put("id_informante_anterior", value);
    }

    public String get_codigo_anterior() {
        return filaActual.getString(filaActual.getColumnIndex("codigo_anterior"));
    }

    public void set_codigo_anterior(String value) {
        filaNueva.put("codigo_anterior", value);
    }
}
