package bo.gob.ine.sice.ece.entidades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Informants of the previous period (enc_informante_anterior), offered to be copied into the
 * current one.
 */
public class InformanteAnterior extends Entidad {

    public InformanteAnterior() {
        super("enc_informante_anterior");
    }

    /**
     * The UPM's households of the previous period, after a first blank row (id_informante 0) that
     * starts an empty one.
     */
    public ArrayList<Map<String, Object>> obtenerListado(int idUpm) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        // The blank row goes in first, so index 0 is always "new household", even when the query
        // returns no rows.
        res.add(filaVacia(1));
        String query = "SELECT *\n" +
                "FROM enc_informante_anterior\n" +
                "WHERE id_nivel = 1\n" +
                "AND apiestado <> 'ANULADO'\n" +
                "AND id_upm = ?\n" +
                "ORDER BY codigo";
        res.addAll(listado(conn.rawQuery(query, new String[]{String.valueOf(idUpm)})));
        return res;
    }

    /**
     * The residents of a previous-period household, after a first blank row (id_informante 0)
     * that starts an empty one.
     */
    public ArrayList<Map<String, Object>> obtenerResidente(int idPadre) {
        ArrayList<Map<String, Object>> res = new ArrayList<>();
        res.add(filaVacia(2));
        String query = "SELECT *\n" +
                "FROM enc_informante_anterior\n" +
                "WHERE id_informante_padre = ?\n" +
                "AND apiestado <> 'ANULADO'\n" +
                "ORDER BY CAST(codigo AS Int)";
        res.addAll(listado(conn.rawQuery(query, new String[]{String.valueOf(idPadre)})));
        return res;
    }

    /**
     * id_informante 0 marks a row with no previous-period source; its codigo is empty.
     */
    private static Map<String, Object> filaVacia(int idNivel) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id_informante", 0);
        row.put("id_nivel", idNivel);
        row.put("codigo", "");
        row.put("descripcion", "NUEVO (SIN DATOS DEL PERIODO ANTERIOR)");
        row.put("apiestado", Estado.ELABORADO.toString());
        return row;
    }
}
