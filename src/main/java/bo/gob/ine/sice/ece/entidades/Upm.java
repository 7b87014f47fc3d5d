/*
 * Maps the cat_upm table and answers UPM questions through SQL run on the shared conn. Instance
 * getters read named columns from filaActual, and setters stage values in filaNueva. Static
 * helpers do the rest: they list a project's UPMs with per-movement form counts, resolve codes,
 * ids and panels from movement or UPM ids, and gather PDF URLs and child UPMs. borrar either
 * annuls or deletes an assignment's level-0 informants on a UPM, depending on what
 * Movimiento.getRevisita reports. Every query cursor is closed on the normal path before the
 * result is returned.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Upm extends Entidad {

    /**
     * Passes the table name cat_upm to Entidad, which the inherited state is bound to.
     */
    public Upm() { super("cat_upm"); }

    /* getters */
    public Integer get_id_upm() { return this.filaActual.getInt(filaActual.getColumnIndex("id_upm")); }
    /**
     * Each getter looks its column up by name in filaActual, so it only gives a value once
     * filaActual sits on a row that carries that column.
     */
    public Integer get_id_proyecto() {
        return this.filaActual.getInt(filaActual.getColumnIndex("id_proyecto"));
    }
    public Integer get_id_departamento() {
        return this.filaActual.getInt(filaActual.getColumnIndex("id_departamento"));
    }
    public String get_codigo() { return this.filaActual.getString(filaActual.getColumnIndex("codigo")); }
    public String get_nombre() {
        return this.filaActual.getString(filaActual.getColumnIndex("nombre"));
    }
    public Long get_fecinicio() { return this.filaActual.getLong(filaActual.getColumnIndex("fecinicio")); }
    public Long get_fecfinal() { return this.filaActual.getLong(filaActual.getColumnIndex("fecfinal")); }
    public Double get_latitud() { return this.filaActual.getDouble(filaActual.getColumnIndex("latitud")); }
    public Double get_longitud() { return this.filaActual.getDouble(filaActual.getColumnIndex("longitud")); }
    public String get_apiestado() { return this.filaActual.getString(filaActual.getColumnIndex("apiestado")); }
    public String get_usucre() { return this.filaActual.getString(filaActual.getColumnIndex("usucre")); }
    public Long get_feccre() { return this.filaActual.getLong(filaActual.getColumnIndex("feccre")); }
    public String get_usumod() { return this.filaActual.getString(filaActual.getColumnIndex("usumod")); }
    public Long get_fecmod() { return this.filaActual.getLong(filaActual.getColumnIndex("fecmod")); }
    public Integer get_reciclada() {
        return this.filaActual.getInt(filaActual.getColumnIndex("reciclada"));
    }
    public String get_url_pdf() {
        return this.filaActual.getString(filaActual.getColumnIndex("url_pdf"));
    }

    public String get_codigo_titular() {
        return this.filaActual.getString(filaActual.getColumnIndex("codigo_titular"));
    }
    public Integer get_id_tipo() {
        return this.filaActual.getInt(filaActual.getColumnIndex("id_tipo"));
    }

    /* setters */
    public void set_id_upm(Integer val) { this.filaNueva.put("id_upm", val); }
    /**
     * Setters only put the value into filaNueva under the column name. They do not change
     * filaActual, so the getters keep returning the row's previous values.
     */
    public void set_id_proyecto(Integer val) { this.filaNueva.put("id_proyecto", val); }
    public void set_id_departamento(Integer val) { this.filaNueva.put("id_departamento", val); }
    public void set_codigo(String val) { this.filaNueva.put("codigo", val); }
    public void set_nombre(String val) { this.filaNueva.put("nombre", val); }
    public void set_fecinicio(Long val) { this.filaNueva.put("fecinicio", val); }
    public void set_fecfinal(Long val) { this.filaNueva.put("fecfinal", val); }
    public void set_latitud(Double val) { this.filaNueva.put("latitud", val); }
    public void set_longitud(Double val) { this.filaNueva.put("longitud", val); }
    public void set_apiestado(String val) { this.filaNueva.put("apiestado", val); }
    public void set_usucre(String val) { this.filaNueva.put("usucre", val); }
    public void set_feccre(Long val) { this.filaNueva.put("feccre", val); }
    public void set_usumod(String val) { this.filaNueva.put("usumod", val); }
    public void set_fecmod(Long val) { this.filaNueva.put("fecmod", val); }
    public void set_reciclada(Integer val) { this.filaNueva.put("reciclada", val); }
    public void set_url_pdf(String val) { this.filaNueva.put("url_pdf", val); }
    public void set_codigo_titular(String val) { this.filaNueva.put("codigo_titular", val); }
    public void set_id_tipo(Integer val) { this.filaNueva.put("id_tipo", val); }


    /**
     * Returns one LinkedHashMap per result row, with keys in select order, sorted by fecinicio.
     * idAsignacion is a LIKE pattern, so "%" covers every assignment of the project. An empty
     * result gives an empty list.
     */
    public ArrayList<Map<String,Object>> obtenerListado(int idProyecto, String idAsignacion) {
        ArrayList<Map<String,Object>> lst = new ArrayList<Map<String,Object>>();
        String consulta;

        // Only when every assignment is requested ("%"), movements are kept only if they have at
        // least one level-1 informant that is not ANULADO. A specific assignment lists all of its
        // movements.
        String qRevisitas = idAsignacion.equals("%") ? "AND id_movimiento IN(SELECT id_movimiento FROM enc_informante WHERE id_nivel = 1 AND apiestado <> 'ANULADO')\n" : "";
        // Correlated count of the movement's level-1 informants whose apiestado is ELABORADO. It
        // is 0 when there are none.
        String qBoletasElaboradas = "(SELECT COUNT(*) FROM enc_informante ei WHERE ei.id_movimiento = m.id_movimiento AND id_nivel = 1 AND apiestado LIKE 'ELABORADO') AS qBoletasElaboradas";
        // CONCLUIDO and INHABILITADO are counted together as concluded, so a movement with 2
        // CONCLUIDO and 1 INHABILITADO forms reports 3.
        String qBoletasConcluidas = "(SELECT COUNT(*) FROM enc_informante ei WHERE ei.id_movimiento = m.id_movimiento AND id_nivel = 1 AND (apiestado LIKE 'CONCLUIDO' OR apiestado LIKE 'INHABILITADO')) AS qBoletasConcluidas";

        // The select order fixes the column indexes 0 to 13 read below; adding or moving a column
        // shifts every later getXxx index. semana is read from cat_upm here even though no getter
        // exposes it.
        consulta = "SELECT distinct u.id_upm, codigo, nombre, u.fecinicio, u.latitud, u.longitud, u.apiestado, u.semana, m.trimestre_ope, m.gestion_ope, m.revisita, u.reciclada, "
                +  qBoletasElaboradas +","+ qBoletasConcluidas +"\n"
                + "FROM cat_upm u, ope_movimiento m\n"
                + "WHERE u.id_upm = m.id_upm\n"
                + "AND u.id_proyecto = " + idProyecto + "\n"
                + "AND m.id_asignacion LIKE ?\n"
                + qRevisitas
                + "ORDER BY fecinicio";
        Log.d("Lista",""+consulta);
        // idAsignacion fills the single ? placeholder, while idProyecto is an int written straight
        // into the text.
        Cursor fila = conn.rawQuery(consulta, new String[]{idAsignacion});
        if (fila.moveToFirst()) {
            do {
                Map<String,Object> item = new LinkedHashMap<String,Object>();
                item.put("id_upm", fila.getInt(0));
                item.put("codigo", fila.getString(1));
                item.put("nombre", fila.getString(2));
                item.put("fecinicio", fila.getLong(3));
                item.put("latitud", fila.getDouble(4));
                item.put("longitud", fila.getDouble(5));
                item.put("apiestado",fila.getString(6));
                item.put("semana",fila.getInt(7));
                item.put("trimestre_ope",fila.getInt(8));
                item.put("gestion_ope",fila.getInt(9));
                item.put("revisita",fila.getInt(10));
                item.put("reciclada",fila.getInt(11));
                item.put("qBoletasElaboradas",fila.getInt(12));
                item.put("qBoletasConcluidas",fila.getInt(13));

                lst.add(item);
            } while (fila.moveToNext());
        }
        fila.close();

        return lst;
    }


    /**
     * Scans every matching row and keeps the last code. It returns null when the movement has no
     * joined UPM.
     */
    public static String getCodigo(int idMovimiento)
    {
        String res = null;
        String consulta = "SELECT codigo\n"
                +"FROM cat_upm u, ope_movimiento m\n"
                +"WHERE u.id_upm = m.id_upm\n"
                +"AND m.id_movimiento = "+idMovimiento;
        Cursor fila = conn.rawQuery(consulta,null);
        if (fila.moveToFirst()) {
            do {
                res = fila.getString(0);
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }

    /**
     * Returns 0 when the UPM is not found. Otherwise id_panel is read as text and parsed into an
     * int.
     */
    public static int getPanel(int idUpm)
    {
        int res = 0;
        String consulta = "SELECT id_panel\n"
                +"FROM cat_upm u\n"
                +"WHERE u.id_upm = "+idUpm;
        Cursor fila = conn.rawQuery(consulta,null);
        if (fila.moveToFirst()) {
            do {
                res = Integer.parseInt(fila.getString(0));
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }

    /**
     * Returns -1 when no UPM is joined to the movement, so callers can tell "not found" from a
     * real id.
     */
    public static int getId(int idMovimiento)
    {
        int res = -1;
        String consulta = "SELECT u.id_upm\n"
                +"FROM cat_upm u, ope_movimiento m\n"
                +"WHERE u.id_upm = m.id_upm\n"
                +"AND m.id_movimiento = "+idMovimiento;
        Cursor fila = conn.rawQuery(consulta,null);
        if (fila.moveToFirst()) {
            do {
                res = fila.getInt(0);
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }

    /**
     * Errors are only printed, so callers get no signal when the update or delete fails.
     */
    public static void borrar(int idUpm, int idAsignacion)
    {
        String consulta;

        try{
            /* Determinar si es revisita */
            if (Movimiento.getRevisita(idAsignacion, idUpm)) {
                /* Revisita */
                /* Solo se anulan los informantes de nivel 0 */
                conn.beginTransaction();
                // This branch runs in a transaction: if execSQL throws, setTransactionSuccessful
                // is skipped and endTransaction rolls the update back.
                try {
                    consulta = "UPDATE enc_informante SET apiestado = 'ANULADO' WHERE id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_asignacion = "+idAsignacion+" AND id_upm = "+idUpm+") AND id_nivel = 0";
                    conn.execSQL(consulta);
                    conn.setTransactionSuccessful();
                } finally {
                    conn.endTransaction();
                }
            } else {
                // Survey rows are deleted before informants because this subquery finds level-0
                // informants in enc_informante. Deleting the informants first would leave those
                // surveys unmatched.
                consulta = "DELETE FROM enc_encuesta WHERE id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_asignacion = "+idAsignacion+" AND id_upm = "+idUpm+") AND id_informante IN (SELECT id_informante FROM enc_informante WHERE id_nivel = 0)";
                conn.execSQL(consulta);
                consulta = "DELETE FROM enc_informante WHERE id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_asignacion = "+idAsignacion+" AND id_upm = "+idUpm+") AND id_nivel = 0";
                conn.execSQL(consulta);
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Collects non-null url_pdf values of UPMs on movements whose assignment belongs to the user
     * and is ELABORADO. There is no DISTINCT, so a UPM on two movements appears twice. On any
     * exception the values gathered so far are returned.
     */
    public static ArrayList<String> getUrlPdf(int idUsuario)
    {

        ArrayList<String> res = new ArrayList<String>();
        try{
            String consulta = "SELECT u.url_pdf\n"
                    +"FROM ope_movimiento m, cat_upm u\n"
                    +"WHERE m.id_upm = u.id_upm\n"
                    +"AND u.url_pdf IS NOT NULL\n"
                    +"AND m.id_asignacion IN (SELECT id_asignacion FROM ope_asignacion WHERE id_usuario = "+idUsuario+" AND apiestado LIKE 'ELABORADO')";
            Cursor fila = conn.rawQuery(consulta,null);
            if (fila.moveToFirst()) {
                do {

                    res.add(fila.getString(0));

                } while (fila.moveToNext());
            }
            fila.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Maps id_upm to a label string, in query order. The first SELECT labels the UPM itself "
     * Titular", and the second adds id_tipo 2 UPMs whose codigo_titular equals this UPM's code.
     * The merged rows are ordered by id_upm, so the titular is not necessarily first.
     */
    public static Map<Integer, String> getUpmHijo(int idUpm){
        Map<Integer, String> res = new LinkedHashMap<Integer, String>();
        String strQuery = "SELECT id_upm, codigo || ' Titular' codigo\n"
                + "FROM cat_upm\n"
                + "WHERE id_upm = " + idUpm + "\n"
                + "UNION\n"
                + "SELECT id_upm, codigo || CASE id_tipo WHEN 2 THEN ' Adicional' ELSE ' Reemplazo' END codigo\n"
                + "FROM cat_upm\n"
                + "WHERE id_tipo = 2\n"
                + "AND codigo_titular IN (SELECT codigo FROM cat_upm WHERE id_upm = "+idUpm+")\n"
                + "ORDER BY id_upm";
        Cursor fila = conn.rawQuery(strQuery,null);
        if (fila.moveToFirst()) {
            do {
                int id = fila.getInt(fila.getColumnIndex("id_upm"));
                String cod = fila.getString(fila.getColumnIndex("codigo"));
                String resp = fila.getString(fila.getColumnIndex("codigo"));
                // Each value is the label twice plus a 0, separated by pipes: UPM 5 with code A1
                // becomes 5 -> "A1 Titular|A1 Titular|0".
                res.put(id, cod + "|" + resp + "|0");
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }
    /**
     * Obtiene el c\u00f3digo de la upm en base al ID recibido
     */
    public static String getCodigoUpm(int idUpm)
    {
        // Returns null when the id is absent; if several rows matched, the last one would win.
        String res = null;
        String consulta = "SELECT u.codigo\n"
                +"FROM cat_upm u\n"
                +"WHERE u.id_upm = "+idUpm;
        Cursor fila = conn.rawQuery(consulta,null);
        if (fila.moveToFirst()) {
            do {
                res = fila.getString(0);
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }
    /**
     * Lists the descriptions of cat_catalogo entries whose catalogo equals the given UPM code, or
     * an empty list when there are none.
     */
    public static List<String> getListadoManzanas(String codigoUpm){
        List<String> res = new ArrayList<>();
        String strQuery = "SELECT c.descripcion\n"
                + "FROM cat_catalogo c\n"
                + "WHERE c.catalogo = ?";
        Cursor fila = conn.rawQuery(strQuery, new String[]{String.valueOf(codigoUpm)});
        if (fila.moveToFirst()) {
            do {
                String descripcion = fila.getString(fila.getColumnIndex("descripcion"));
                res.add(descripcion);
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }
}
