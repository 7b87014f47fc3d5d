/*
 * Reads and writes rows of enc_observacion through the connection and cursor fields inherited from
 * Entidad. Static queries answer two questions. The first is which level-1 informants have a
 * pending latest observation (obtenerObservacionesRecientes, countObs). The second is whether open
 * observations exist for a section, question or person (the boolean observacion* methods).
 * obtenerHistorial fetches non-annulled observations oldest first, and preparaHistorial renders
 * them as HTML, which obtenerObservacionesRecientes attaches to each row. Getters read columns of
 * the current row filaActual, and setters put values into filaNueva.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;
import android.util.Log;

import bo.gob.ine.sice.ece.herramientas.Movil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Observacion extends Entidad {
	
	public Observacion() {
        super("enc_observacion");
    }
	
	/**
	 * Returns one map per level-1 informant whose id_movimiento appears in ope_movimiento and
	 * whose newest observation by feccre is type 2 and ELABORADO, ordered by informant code. The
	 * MAX subquery looks at every type and state, so an informant whose newest observation is,
	 * say, type 8 drops out even if an older type-2 one exists.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })	
	public static ArrayList<Map<String, Object>> obtenerObservacionesRecientes() {
		ArrayList<Map<String, Object>> lista = new ArrayList<Map<String, Object>>();
		
		String sql = "SELECT o.id_observacion, eto.id_tipo_obs, eto.descripcion, i.id_informante, i.codigo, o.observacion, o.usucre, o.feccre\n" +
				"FROM enc_observacion o, cat_tipo_obs eto, enc_informante i\n" +
				"WHERE o.id_tipo_obs = eto.id_tipo_obs\n" +
				"AND i.id_informante = o.id_tab_informante\n" +
				"AND i.id_nivel = 1\n" +
				"AND o.id_tipo_obs = 2\n" +
				"AND o.apiestado LIKE 'ELABORADO'\n" +
				"AND o.feccre = (SELECT MAX(feccre) FROM enc_observacion WHERE id_tab_informante = i.id_informante)\n" +
				"AND i.id_movimiento IN (SELECT id_movimiento FROM ope_movimiento)\n" +
				"ORDER BY i.codigo";
		Log.d("observacion", sql);
		Cursor c = conn.rawQuery(sql, null);
		
		// On an empty result moveToFirst is false, so the list stays empty and the do-while never
		// reads a missing row.
		if (c.moveToFirst()) {
			do {
				// LinkedHashMap keeps the keys in the order they are put, which here follows the
				// SELECT columns.
				Map row = new LinkedHashMap();
				
				row.put("id_observacion", c.getInt(0));
				row.put("id_tipo_obs", c.getInt(1));
				row.put("descripcion", c.getString(2));
				row.put("id_informante", c.getInt(3));
				row.put("codigo", c.getString(4));
				// A NULL observation text becomes an empty string, so this key never holds null.
				row.put("observacion", c.getString(5) == null ? "" : c.getString(5));
				row.put("usucre", c.getString(6));
				row.put("feccre", Movil.dateExtractor(c.getLong(7)));
				// Runs one more query per row, building this informant's level-1 history as HTML.
				row.put("observacion_historial", preparaHistorial(c.getInt(3),1));
				
				lista.add(row);
			} while (c.moveToNext());
		}
		c.close();
		
		return lista;
	}
	
	/**
	 * Any nivel other than 1 filters on id_tab_inf_persona; e.g. obtenerHistorial(5, 2) selects
	 * rows with o.id_tab_inf_persona = 5. Annulled rows are skipped and results come oldest first.
	 */
	public static ArrayList<Map<String, Object>> obtenerHistorial(int id, int nivel) {
		ArrayList<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		String cod = nivel == 1 ? "id_tab_informante" : "id_tab_inf_persona";
		String sql = "SELECT o.id_observacion, o.id_tipo_obs, co.descripcion, o.observacion, o.id_pregunta, o.usucre, o.feccre\n" +
				"FROM enc_observacion o, cat_tipo_obs co\n" +
				"WHERE o.apiestado <> 'ANULADO'\n" +
				"AND o.id_tipo_obs = co.id_tipo_obs\n" +
				"AND o."+ cod +" = " + id + "\n" +
				"ORDER BY o.feccre";
		Cursor c = conn.rawQuery(sql, null);
		
		if (c.moveToFirst()) {
			do {
				Map row = new LinkedHashMap();
				
				row.put("id_observacion", c.getInt(0));
				row.put("id_tipo_obs", c.getInt(1));
				row.put("descripcion", c.getString(2));
				row.put("observacion", c.getString(3) == null ? "" : c.getString(3));
				// On an SQLite cursor a NULL id_pregunta reads as 0, which preparaHistorial treats
				// as no linked question.
				row.put("id_pregunta", c.getInt(4));
				row.put("usucre", c.getString(5));
				row.put("feccre", Movil.dateExtractor(c.getLong(6)));
				
				res.add(row);
			} while (c.moveToNext());
		}
		c.close();
		return res;
	}
	
	/**
	 * Emits one HTML block per history entry in the order obtenerHistorial returns; an empty
	 * history gives an empty string.
	 */
	public static String preparaHistorial(int id, int nivel) {
		ArrayList<Map<String, Object>> historial = obtenerHistorial(id,nivel);
		StringBuilder res = new StringBuilder();
		for (Map<String, Object> row : historial) {
			String color = "";
			// Types 1 and 8 each get their own color and every other type takes the default;
			// placing default before case 8 does not stop case 8 from matching.
			switch ((Integer) row.get("id_tipo_obs")) {
			case 1:
				color = "#c9b416";
				break;
			default:
				color = "#e20017";
				break;
			case 8:
				color = "#50ac27";
			}
			res.append("<font color=" + color + ">");
			res.append("<b>").append("(" + row.get("descripcion") + ")").append("</b><br>");
			res.append("Obs.: ").append(row.get("observacion")).append("<br>");
			// A zero id means no linked question, so the Preg. part, code and text from
			// Pregunta.getPregunta, is added only for non-zero ids.
			if ((Integer) row.get("id_pregunta") != 0) {
				res.append("Preg.: ").append(Pregunta.getPregunta((Integer) row.get("id_pregunta")));
			}
			res.append("<i>Creado por: " + row.get("usucre")).append(" (" + row.get("feccre") + ")").append("</i><br><br>");
			res.append("</font>");
		}
		return res.toString();
	}
	
	
	/**
	 * Counts level-1, non-annulled informants whose newest observation is type 2 and ELABORADO.
	 * Subquery a finds each informant's MAX(feccre) and b joins back to fetch that observation.
	 * Unlike obtenerObservacionesRecientes there is no ope_movimiento filter.
	 */
	public static int countObs() {
		String sql = "SELECT b.id_tipo_obs, i.id_informante, b.observacion, b.feccre, b.apiestado, i.codigo\n" +
				"FROM (SELECT id_tab_informante, MAX(feccre) AS max\n"+
				"FROM enc_observacion\n"+
				"GROUP BY id_tab_informante) AS a,\n" +
				"(SELECT observacion, id_tipo_obs, id_tab_informante, feccre, apiestado\n" +
				"FROM enc_observacion) AS b,\n" +
				"enc_informante i\n" +
				"WHERE a.id_tab_informante = b.id_tab_informante\n" +
				"AND a.max = b.feccre\n" +
				"AND i.id_informante = a.id_tab_informante\n" +
				"AND i.apiestado <> 'ANULADO'\n" +
				"AND b.id_tipo_obs = 2\n" +
				"AND b.apiestado LIKE 'ELABORADO'\n" +
				"AND i.id_nivel = 1";
		Cursor c = conn.rawQuery(sql, null);
		int res = c.getCount();
		c.close();
		return res;
	}
	
	/**
	 * True if any ELABORADO observation other than type 8 points to an ELABORADO project-1
	 * question in the section, across all informants; moveToFirst is true only when a row exists.
	 */
	public static boolean observacionSeccion(Integer id_seccion) {
		String sql = "SELECT p.id_seccion\n" +
				"FROM enc_pregunta p, enc_observacion o\n" +
				"WHERE p.id_seccion = "+ id_seccion +"\n" +
				"AND p.apiestado LIKE 'ELABORADO'\n" +
				"AND o.apiestado LIKE 'ELABORADO'\n" +
				"AND p.id_proyecto = 1\n" +
				"AND o.id_pregunta <> 0\n" +
				"AND p.id_pregunta = o.id_pregunta\n" +
				"AND o.id_tipo_obs <> 8";
		Cursor c = conn.rawQuery(sql, null);
		boolean res = c.moveToFirst();
		c.close();
		return res;
	}
	
	/**
	 * The same test for one question, limited to one informant when porInformante is true or one
	 * person record when false.
	 */
	public static boolean observacionPregunta(Integer id, Integer id_pregunta,
			boolean porInformante) {
		String cod = porInformante ? "id_tab_informante" : "id_tab_inf_persona";
		String sql = "SELECT p.id_pregunta\n" +
				"FROM enc_pregunta p, enc_observacion o\n" +
				"WHERE p.id_pregunta = o.id_pregunta\n" +
				"AND p.apiestado LIKE 'ELABORADO'\n" +
				"AND o.apiestado LIKE 'ELABORADO'\n" +
				"AND p.id_proyecto = 1\n" +
				"AND p.id_pregunta = "+ id_pregunta +"\n" +
				"AND o.id_tipo_obs <> 8\n" +
				"AND o."+ cod +" = " + id;
		Cursor c = conn.rawQuery(sql, null);
		boolean resultado = c.moveToFirst();
		c.close();
		return resultado;
	}
	
	/**
	 * Matches the id against o.id_tab_inf_persona, not id_tab_informante, and keeps only questions
	 * of the given project-1 section.
	 */
	public static boolean observacionInformante(Integer id_informante, Integer id_seccion) {
		String sql = "SELECT i.id_informante\n" +
				"FROM enc_informante i, enc_observacion o\n" +
				"WHERE i.id_informante = o.id_tab_inf_persona\n" +
				"AND o.apiestado LIKE 'ELABORADO'\n" +
				"AND o.id_tipo_obs <> 8\n" +
				"AND i.id_informante = "+ id_informante +"\n" +
				"AND o.id_pregunta IN (SELECT id_pregunta FROM enc_pregunta WHERE apiestado LIKE 'ELABORADO' AND id_proyecto=1 AND id_seccion = "+ id_seccion +")";
		Cursor c = conn.rawQuery(sql, null);
		boolean res = c.moveToFirst();
		c.close();
		return res;
	}

	/**
	 * Getters read from filaActual, so it must be positioned on a row that includes the named
	 * column.
	 */
	public Integer get_id_observacion() {
		return filaActual.getInt(filaActual.getColumnIndex("id_observacion"));
	}

	/**
	 * Setters only put the value into filaNueva and leave filaActual unchanged.
	 */
	public void set_id_observacion(Integer valor) {
		filaNueva.put("id_observacion", valor);
	}

	public Integer get_id_tipo_obs() {
		return filaActual.getInt(filaActual.getColumnIndex("id_tipo_obs"));
	}

	public void set_id_tipo_obs(Integer valor) {
		filaNueva.put("id_tipo_obs", valor);
	}

	public Integer get_id_asignacion() {
		return filaActual.getInt(filaActual.getColumnIndex("id_asignacion"));
	}

	public void set_id_asignacion(Integer valor) {
		filaNueva.put("id_asignacion", valor);
	}

	public Integer get_id_informante() {
		return filaActual.getInt(filaActual.getColumnIndex("id_informante"));
	}

	public void set_id_informante(Integer valor) {
		filaNueva.put("id_informante", valor);
	}

	public Integer get_id_tab_informante() {
		return filaActual.getInt(filaActual.getColumnIndex("id_tab_informante"));
	}

	public void set_id_tab_informante(Integer valor) {
		filaNueva.put("id_tab_informante", valor);
	}

	public Integer get_id_pregunta() {
		return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
	}

	public void set_id_pregunta(Integer valor) {
		filaNueva.put("id_pregunta", valor);
	}

	public String get_observacion() {
		return filaActual.getString(filaActual.getColumnIndex("observacion"));
	}

	public void set_observacion(String valor) {
		filaNueva.put("observacion", valor);
	}

	public String get_usucre() {
		return filaActual.getString(filaActual.getColumnIndex("usucre"));
	}

	public void set_usucre(String valor) {
		filaNueva.put("usucre", valor);
	}

	public Long get_feccre() {
		return filaActual.getLong(filaActual.getColumnIndex("feccre"));
	}

	public void set_feccre(Long valor) {
		filaNueva.put("feccre", valor);
	}

	public String get_usumod() {
		// usumod and fecmod may be NULL; checking isNull returns null instead of a default empty
		// or zero value.
		return filaActual.isNull(filaActual.getColumnIndex("usumod")) ? null : filaActual.getString(filaActual.getColumnIndex("usumod"));
	}

	public void set_usumod(String valor) {
		filaNueva.put("usumod", valor);
	}

	public Long get_fecmod() {
		return filaActual.isNull(filaActual.getColumnIndex("fecmod")) ? null : filaActual.getLong(filaActual.getColumnIndex("fecmod"));
	}

	public void set_fecmod(Long valor) {
		filaNueva.put("fecmod", valor);
	}

	public String get_apiestado() {
		return filaActual.getString(filaActual.getColumnIndex("apiestado"));
	}

	public void set_apiestado(String valor) {
		filaNueva.put("apiestado", valor);
	}

}
