package bo.gob.ine.sice.ece.entidades;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of one catalogue of cat_catalogo (codigo, descripcion).
 */
public class Catalogo extends Entidad {

    protected String catalogo;

    public Catalogo(String catalogo) {
        super("cat_catalogo");
        this.catalogo = catalogo;
    }

    /**
     * The catalogue's rows that meet the condition. The condition goes last in the query, so it
     * may end with a LIMIT.
     */
    @Override
    public ArrayList<Map<String, Object>> obtenerListado(String where) {
        String query = "SELECT *\n" +
                "FROM cat_catalogo\n" +
                "WHERE catalogo = ?\n" +
                "AND " + where;
        // Only catalogo is bound. where is pasted in as SQL, must be a non-empty condition (for
        // example "1=1"), and must not come from user input.
        return listado(conn.rawQuery(query, new String[]{catalogo}));
    }
}
