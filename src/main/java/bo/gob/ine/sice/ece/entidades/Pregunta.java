/*
 * Maps the enc_pregunta question table. Static helpers look up particular questions, render one as
 * HTML, and apply two fixed data changes inside transactions. Instance getters and setters move
 * single columns between the current row filaActual and the pending row filaNueva.
 * Observacion.preparaHistorial calls getPregunta for its question line. Several getters return
 * null for NULL columns, and the question type is stored as a TipoPregunta ordinal.
 */
package bo.gob.ine.sice.ece.entidades;

import android.database.Cursor;

public class Pregunta extends Entidad{
	public Pregunta() {
        super("enc_pregunta");
    }
	
	/**
	 * Returns the id of the question with the lowest code starting with Z, or 0 when none exists;
	 * with LIMIT 1 the loop body runs at most once.
	 */
	public static int cierre(){
		int res = 0;
		String sql = "SELECT id_pregunta\n"+
				"FROM enc_pregunta\n" +
				"WHERE codigo_pregunta LIKE 'Z%'\n" +
				"ORDER BY codigo_pregunta\n" +
				"LIMIT 1";
		Cursor c = conn.rawQuery(sql, null);
    	if(c.moveToFirst()){
    		do {
    			res = c.getInt(0);
    	    } while (c.moveToNext());
    	}
    	c.close();
    	return res;
	}

	/**
	 * Rewrites separators in every row. Each ':' in regla, rpn, formula and rpn_formula becomes
	 * '|', e.g. 'a:b' becomes 'a|b'. In variable only '::' pairs become '||', so a lone ':' there
	 * stays. A second run changes nothing more.
	 */
	public void updateRegla() {
	    // If execSQL throws, setTransactionSuccessful is skipped and endTransaction in finally
	    // rolls the update back.
	    conn.beginTransaction();
	    try {
	    	String sql = "UPDATE enc_pregunta\n" +
	    			"SET regla = replace(regla, ':', '|'),\n" +
	    			"variable = replace(variable, '::', '||'),\n" +
	    			"rpn = replace(rpn, ':', '|'),\n" +
	    			"formula = replace(formula, ':', '|'),\n" +
	    			"rpn_formula = replace(rpn_formula, ':', '|')";
	        conn.execSQL(sql);
	        conn.setTransactionSuccessful();
	    } finally {
	    	conn.endTransaction();
	    }
	}
	
	/**
	 * True only when cp_usr equals the highest codigo_pregunta in project 1 by text order; with
	 * codes 'A_01' and 'B_02', only 'B_02' is last. The code is bound as a parameter instead of
	 * being concatenated into the SQL.
	 */
	public static boolean esUltimaPregunta(String cp_usr){
		String sql = "SELECT codigo_pregunta FROM enc_pregunta\n" +
				"WHERE id_pregunta IN (SELECT id_pregunta FROM enc_pregunta WHERE id_proyecto = 1\n" +
				"ORDER BY codigo_pregunta DESC LIMIT 1)\n" +
				"AND codigo_pregunta = ?";
		Cursor c = conn.rawQuery(sql, new String[]{String.valueOf(cp_usr)});
		boolean es_ultima = c.moveToFirst();
		c.close();
		return es_ultima;
	}
	
	/**
	 * Inserts one fixed question row whose 30 positional values must match the column count and
	 * order of enc_pregunta. It also sets maximo to 3 on question 2200, and both statements commit
	 * together or not at all.
	 */
	public static void agregaPregunta(){
		conn.beginTransaction();
	    try {
	    	conn.execSQL("INSERT INTO enc_pregunta VALUES (15007, 1, 0, 18, 'A_01m', '<font color=#0000cd><strong>MANZANA A LA QUE SE UNI\u00d3</strong></font><br/>', '', '', 18, 13, 0, '--', 13, 0, '', '', 1, '', 7, '', '', '', '', '', '', 'ELABORADO', 'usr_demo', 1444749020, 'usr_demo', 1444749020) ");
	        conn.execSQL("UPDATE enc_pregunta SET maximo = 3 WHERE id_pregunta = 2200");
	        conn.setTransactionSuccessful();
	    } finally {
	    	conn.endTransaction();
	    }
	}
	
	/**
	 * Returns '<i><b>CODE</b>, TEXT</i>' for a non-annulled question, or an empty string when no
	 * row matches. In SQLite a NULL code or text makes the whole || expression NULL, which
	 * getString returns as null.
	 */
	public static String getPregunta(Integer id_pregunta){
		String res = "";
		String sql = "SELECT '<i><b>'|| p.codigo_pregunta ||'</b>, '|| p.pregunta ||'</i>'\n" +
				"FROM enc_pregunta p\n" +
				"WHERE id_pregunta = "+ id_pregunta +"\n" +
				"AND apiestado <> 'ANULADO'";
		Cursor c = conn.rawQuery(sql, null);
		if(c.moveToFirst()){
			res = c.getString(0);
		}
		c.close();
		return res;
	}

	/**
	 * Getters read the named column of filaActual and setters only put a value into filaNueva.
	 */
	public Integer get_id_pregunta() {
		return filaActual.getInt(filaActual.getColumnIndex("id_pregunta"));
	}

	public void set_id_pregunta(Integer valor) {
		filaNueva.put("id_pregunta", valor);
	}

	public Integer get_id_proyecto() {
		return filaActual.getInt(filaActual.getColumnIndex("id_proyecto"));
	}

	public void set_id_proyecto(Integer valor) {
		filaNueva.put("id_proyecto", valor);
	}

	public Integer get_id_nivel() {
		return filaActual.getInt(filaActual.getColumnIndex("id_nivel"));
	}

	public void set_id_nivel(Integer valor) {
		filaNueva.put("id_nivel", valor);
	}

	public Integer get_id_seccion() {
		// id_seccion may be NULL; the isNull check returns null rather than the 0 getInt would
		// give. ayuda, instruccion, longitud, usumod and fecmod follow the same pattern.
		return filaActual.isNull(filaActual.getColumnIndex("id_seccion")) ? null : filaActual.getInt(filaActual.getColumnIndex("id_seccion"));
	}

	public void set_id_seccion(Integer valor) {
		filaNueva.put("id_seccion", valor);
	}

	public String get_codigo_pregunta() {
		return filaActual.getString(filaActual.getColumnIndex("codigo_pregunta"));
	}

	public void set_codigo_pregunta(String valor) {
		filaNueva.put("codigo_pregunta", valor);
	}

	public String get_pregunta() {
		return filaActual.getString(filaActual.getColumnIndex("pregunta"));
	}

	public void set_pregunta(String valor) {
		filaNueva.put("pregunta", valor);
	}

	public String get_ayuda() {
		return filaActual.isNull(filaActual.getColumnIndex("ayuda")) ? null : filaActual.getString(filaActual.getColumnIndex("ayuda"));
	}

	public void set_ayuda(String valor) {
		filaNueva.put("ayuda", valor);
	}

	public String get_instruccion() {
		return filaActual.isNull(filaActual.getColumnIndex("instruccion")) ? null : filaActual.getString(filaActual.getColumnIndex("instruccion"));
	}

	public void set_instruccion(String valor) {
		filaNueva.put("instruccion", valor);
	}

	public TipoPregunta get_id_tipo_pregunta() {
		// The stored integer indexes TipoPregunta.values(), so a value outside
		// 0..values().length-1 throws ArrayIndexOutOfBoundsException. Reordering the enum
		// constants also changes what stored rows mean.
		return TipoPregunta.values()[filaActual.getInt(filaActual.getColumnIndex("id_tipo_pregunta"))];
	}

	public void set_id_tipo_pregunta(TipoPregunta valor) {
		// Stores the ordinal, the inverse of the getter above.
		filaNueva.put("id_tipo_pregunta", valor.ordinal());
	}

	public Integer get_minimo() {
		return filaActual.getInt(filaActual.getColumnIndex("minimo"));
	}

	public void set_minimo(Integer valor) {
		filaNueva.put("minimo", valor);
	}

	public Integer get_maximo() {
		return filaActual.getInt(filaActual.getColumnIndex("maximo"));
	}

	public void set_maximo(Integer valor) {
		filaNueva.put("maximo", valor);
	}

	public String get_catalogo() {
		return filaActual.getString(filaActual.getColumnIndex("catalogo"));
	}

	public void set_catalogo(String valor) {
		filaNueva.put("catalogo", valor);
	}

	public Integer get_longitud() {
		return filaActual.isNull(filaActual.getColumnIndex("longitud")) ? null : filaActual.getInt(filaActual.getColumnIndex("longitud"));
	}

	public void set_longitud(Integer valor) {
		filaNueva.put("longitud", valor);
	}

	public Integer get_bucle() {
		return filaActual.getInt(filaActual.getColumnIndex("bucle"));
	}

	public void set_bucle(Integer valor) {
		filaNueva.put("bucle", valor);
	}

	public String get_variable_bucle() {
		return filaActual.getString(filaActual.getColumnIndex("variable_bucle"));
	}

	public void set_variable_bucle(String valor) {
		filaNueva.put("variable_bucle", valor);
	}

	public String get_codigo_especifique() {
		return filaActual.getString(filaActual.getColumnIndex("codigo_especifique"));
	}

	public void set_codigo_especifique(String valor) {
		filaNueva.put("codigo_especifique", valor);
	}

	public Integer get_mostrar_ventana() {
		return filaActual.getInt(filaActual.getColumnIndex("mostrar_ventana"));
	}

	public void set_mostrar_ventana(Integer valor) {
		filaNueva.put("mostrar_ventana", valor);
	}

	public String get_variable() {
		return filaActual.getString(filaActual.getColumnIndex("variable"));
	}

	public void set_variable(String valor) {
		filaNueva.put("variable", valor);
	}

	public Integer get_codigo_especial() {
		return filaActual.getInt(filaActual.getColumnIndex("codigo_especial"));
	}

	public void set_codigo_especial(Integer valor) {
		filaNueva.put("codigo_especial", valor);
	}

	public String get_formula() {
		return filaActual.getString(filaActual.getColumnIndex("formula"));
	}

	public void set_formula(String valor) {
		filaNueva.put("formula", valor);
	}

	public String get_rpn_formula() {
		return filaActual.getString(filaActual.getColumnIndex("rpn_formula"));
	}

	public void set_rpn_formula(String valor) {
		filaNueva.put("rpn_formula", valor);
	}

	public String get_regla() {
		return filaActual.getString(filaActual.getColumnIndex("regla"));
	}

	public void set_regla(String valor) {
		filaNueva.put("regla", valor);
	}

	public String get_rpn() {
		return filaActual.getString(filaActual.getColumnIndex("rpn"));
	}

	public void set_rpn(String valor) {
		filaNueva.put("rpn", valor);
	}

	public String get_mensaje() {
		return filaActual.getString(filaActual.getColumnIndex("mensaje"));
	}

	public void set_mensaje(String valor) {
		filaNueva.put("mensaje", valor);
	}

	public String get_revision() {
		return filaActual.getString(filaActual.getColumnIndex("revision"));
	}

	public void set_revision(String valor) {
		filaNueva.put("revision", valor);
	}

	public String get_apiestado() {
		return filaActual.getString(filaActual.getColumnIndex("apiestado"));
	}

	public void set_apiestado(String valor) {
		filaNueva.put("apiestado", valor);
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

}
