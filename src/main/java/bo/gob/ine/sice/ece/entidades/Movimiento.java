/*
 * Looks up and stages ope_movimiento rows, each linking an upm to an assignment, through the
 * shared conn from Entidad. Each static helper builds one SQL string, runs it with rawQuery and
 * closes the cursor. The helpers either return an id or return true when at least one row matches
 * a condition. Those conditions join cat_upm for year, panel and revisit checks, and
 * enc_informante for informant checks. agregaMovimiento inserts one fixed ope_movimiento row and
 * one cat_upm row together.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;
import android.util.Log;

public class Movimiento extends Entidad {

    public Movimiento() {
        super("ope_movimiento");
    }

    /**
     * Returns the id of the movimiento for this upm and assignment, or null when none exists. With
     * several matches, the last row read wins because the loop keeps overwriting id.
     */
    public static Integer get_movimiento(int id_upm, int id_asignacion) {
        Integer id = null;
        String query = "SELECT id_movimiento\n"
                + "FROM ope_movimiento\n" + "WHERE id_upm = " + id_upm
                + "\n" + "AND id_asignacion = " + id_asignacion;

        Cursor row = conn.rawQuery(query, null);
        if (row.moveToFirst()) {
            do {
                id = row.getInt(0);
            } while (row.moveToNext());
        }
        row.close();
        return id;
    }

    /**
     * The two UNION branches exclude each other: the first gives the informant's own id_upm when
     * it is set, the second gives the id_upm of its movimiento when it is not. Returns null when
     * neither branch yields a row.
     */
    public static Integer get_upm(int id_informante) {
        Integer id = null;
        String query = "SELECT id_upm\n"
                + "FROM enc_informante\n"
                + "WHERE id_informante = "
                + id_informante
                + "\n"
                + "AND id_upm IS NOT NULL\n"
                + "UNION\n"
                + "SELECT m.id_upm\n"
                + "FROM ope_movimiento m, enc_informante i\n"
                + "WHERE m.id_movimiento = i.id_movimiento\n"
                + "AND i.id_informante = "
                + id_informante
                + "\n"
                + "AND i.id_upm IS NULL";
        Cursor row = conn.rawQuery(query, null);
        if (row.moveToFirst()) {
            do {
                id = row.getInt(0);
            } while (row.moveToNext());
        }
        row.close();
        return id;
    }

    /**
     * True when the movimiento's upm exists in cat_upm and the operation year and quarter fall in
     * the listed ranges. Only the existence of a first row is checked, never its content.
     */
    public static boolean isAccepted(int nId) {
        boolean res = false;
        String sQuery = "SELECT m.id_movimiento\n"
                + "FROM ope_movimiento m, cat_upm u\n" + "WHERE m.id_movimiento = " + nId + "\n"
                + "AND m.id_upm = u.id_upm\n" + "AND ((m.gestion_ope = 2018 AND trimestre_ope = 1 AND u.semana >= 1)\n"
                + "OR (m.gestion_ope = 2018 AND trimestre_ope > 0)\n" + "OR (m.gestion_ope > 2018))";
        // The full SQL is logged at info level before it runs.
        Log.i("ConsultaWW ", sQuery);
        Cursor row = conn.rawQuery(sQuery, null);
        if (row.moveToFirst()) {
            res = true;
        }
        row.close();
        return res;
    }

    /**
     * True when the movimiento is a special revisit: panel 0 on its first revisit, a panel on revisit 4
     * or 8, or panels 20 to 22.
     */
    public static boolean revisitaEspecial(int nId) {
        boolean res = false;
        // Because of the inner join on cat_upm, a movimiento whose upm has no cat_upm row is never
        // special.
        String sQuery = "SELECT m.id_movimiento\n"
                + "FROM ope_movimiento m, cat_upm u\n"
                + "WHERE m.id_movimiento = " + nId + "\n"
                + "AND m.id_upm = u.id_upm\n"
                + "AND ((u.id_panel = 0 \n"
                + "AND m.revisita = 1)\n"
                + "OR (u.id_panel > 0 \n"
                + "AND (m.revisita = 4\n"
                + "OR m.revisita = 8))\n"
                + "OR (u.id_panel = 20) \n"
                + "OR (u.id_panel = 21)"
                + "OR (u.id_panel = 22))";
        Log.i("ConsultaWW ", sQuery);
        Cursor row = conn.rawQuery(sQuery, null);
        if (row.moveToFirst()) {
            res = true;
        }
        row.close();
        return res;
    }

    /**
     * True when the movimiento has at least one informant at id_nivel 0 whose apiestado is not
     * 'ANULADO'. A NULL apiestado also excludes the informant, since <> is never true for NULL.
     */
    public static boolean verificaViviendas(int nId) {
        boolean res = false;
        String sQuery = "SELECT id_informante\n"
                + "FROM ope_movimiento m, enc_informante i\n"
                + "WHERE m.id_movimiento = " + nId + "\n" + "AND m.id_movimiento = i.id_movimiento\n"
                + "AND i.id_nivel = 0\n" + "AND i.apiestado <> 'ANULADO'";
        Cursor row = conn.rawQuery(sQuery, null);
        if (row.moveToFirst()) {
            res = true;
        }
        row.close();
        return res;
    }

    /**
     * True when this upm and assignment have a movimiento with revisita 0. Returns false both when
     * no movimiento exists and when every match has another revisita value.
     */
    public static boolean getRevisita(int id_asignacion, int id_upm) {
        boolean res = false;
        String sQuery = "SELECT revisita\n"
                + "FROM ope_movimiento \n"
                + "WHERE id_upm = " + id_upm + "\n"
                + "AND id_asignacion = " + id_asignacion + "\n"
                + "AND revisita = 0";
        Log.i("ConsultaWW ", sQuery);
        Cursor row = conn.rawQuery(sQuery, null);
        if (row.moveToFirst()) {
            res = true;
        }
        row.close();
        return res;
    }
    public static void agregaMovimiento() {
        // Both inserts share one transaction, so if either throws, neither row stays. The cat_upm
        // insert gives its values by position and therefore depends on that table's column order.
        conn.beginTransaction();
        try {
            conn.execSQL("INSERT INTO ope_movimiento " +
                    "(id_movimiento, id_asignacion, id_upm, gestion, mes, apiestado, usucre, feccre, usumod, fecmod, revisita) " +
                    "VALUES " +
                    "(92776, 37974, 5022, 2017, 3, 'ELABORADO', 'admin', 0, '', 0, 0) ");

            conn.execSQL("INSERT INTO cat_upm " +
                    "VALUES " +
                    "(5022, 1, 2, '14032017', 'CAP ECP PAN', 1489498686, 1489498686, 0, 0, 'ELABORADO', 'admin', 1489498686, 'adm1', 1489498686, 1, 0) ");

            conn.setTransactionSuccessful();
        } finally {
            conn.endTransaction();
        }
    }

    /**
     * Getters read the named column of the current row in filaActual; setters stage the value in
     * filaNueva under the same column name.
     */
    public Integer get_id_movimiento() {
        return filaActual.getInt(filaActual.getColumnIndex("id_movimiento"));
    }

    public void set_id_movimiento(Integer x) {
        filaNueva.put("id_movimiento", x);
    }

    public Integer get_id_asignacion() {
        return filaActual.getInt(filaActual.getColumnIndex("id_asignacion"));
    }

    public void set_id_asignacion(Integer x) {
        filaNueva.put("id_asignacion", x);
    }

    public Integer get_id_upm() {
        return filaActual.getInt(filaActual.getColumnIndex("id_upm"));
    }

    public void set_id_upm(Integer x) {
        filaNueva.put("id_upm", x);
    }

    public Integer get_gestion() {
        return filaActual.getInt(filaActual.getColumnIndex("gestion"));
    }

    public void set_gestion(Integer x) {
        filaNueva.put("gestion", x);
    }

    public Integer get_mes() {
        return filaActual.getInt(filaActual.getColumnIndex("mes"));
    }

    public void set_mes(Integer x) {
        filaNueva.put("mes", x);
    }

    public String get_apiestado() {
        return filaActual.getString(filaActual.getColumnIndex("apiestado"));
    }

    public void set_apiestado(String x) {
        filaNueva.put("apiestado", x);
    }

    public String get_usucre() {
        return filaActual.getString(filaActual.getColumnIndex("usucre"));
    }

    public void set_usucre(String x) {
        filaNueva.put("usucre", x);
    }

    public Long get_feccre() {
        return filaActual.getLong(filaActual.getColumnIndex("feccre"));
    }

    public void set_feccre(Long x) {
        filaNueva.put("feccre", x);
    }

    public String get_usumod() {
        return filaActual.getString(filaActual.getColumnIndex("usumod"));
    }

    public void set_usumod(String x) {
        filaNueva.put("usumod", x);
    }

    public Long get_fecmod() {
        return filaActual.getLong(filaActual.getColumnIndex("fecmod"));
    }

    public void set_fecmod(Long x) {
        filaNueva.put("fecmod", x);
    }

    public Integer get_revisita() {
        return filaActual.getInt(filaActual.getColumnIndex("revisita"));
    }

    public void set_revisita(Integer x) {
        filaNueva.put("revisita", x);
    }
}
