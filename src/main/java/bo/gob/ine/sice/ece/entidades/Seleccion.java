/*
 * Runs the dwelling draw for a sampling unit (UPM) over local SQLite tables through the shared
 * connection conn. Non-annulled informants with a positive answer to question 2205 are numbered
 * 1..n in order of their code. cat_seleccion is looked up with that count to get the numbers to
 * pick, and the informants with those numbers are marked SELECCIONADO. After marking, each
 * informant's descripcion is rebuilt by joining its answers with spaces. Most writing methods wrap
 * their updates in a transaction that is ended in finally and committed only if no exception
 * occurred; deshacer uses none, hasSelected tells whether a draw has already been applied, and
 * adicionarOmitidaEncuesta appends one informant after the current highest number.
 */
package bo.gob.ine.sice.ece.entidades;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class Seleccion extends Entidad{

	  public Seleccion() {
		 super("cat_seleccion");	 
		}
	  /**
	   * Puts 1 back into the positive 2205 answers, then sets every non-annulled level-0 informant
	   * of the UPM to ELABORADO and rebuilds its descripcion. There is no transaction, so if the
	   * second statement throws, the first stays applied and the method returns false.
	   */
	  public static boolean deshacer(int idUpm) {
		  boolean res=false;
		  try {
			  // The movement comes from the UPM plus the user's current assignment, so only that
			  // movement's 2205 answers are reset.
			  int idMovimiento = Movimiento.get_movimiento(idUpm, Usuario.getAsignacion());
			  ContentValues paquete = new ContentValues();
			  paquete.put("respuesta", 1);
			  // The respuesta > 0 filter leaves rows with zero or lower untouched, the same rows
			  // that sortear leaves out of the numbering.
			  conn.update("enc_encuesta", paquete, "id_movimiento = ? AND id_pregunta = 2205 AND respuesta > 0", new String[]{String.valueOf(idMovimiento)});
			  String query =
			  "UPDATE enc_informante\n" + 
			  "SET apiestado = 'ELABORADO',\n" + 
			  "descripcion = (SELECT group_concat(respuesta, ' ')\n" + 
			  "    FROM enc_encuesta e, enc_pregunta p\n" + 
			  "    WHERE e.id_pregunta = p.id_pregunta\n" + 
			  "    AND e.id_informante = enc_informante.id_informante)\n" + 
			  "WHERE id_nivel = 0\n" + 
			  "AND apiestado <> 'ANULADO'\n" + 
			  "AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")";
			  conn.execSQL(query);
			  res = true;
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  return res;
	  }
	  /**
	   * count(*) yields one row even when nothing matches, so res ends as count > 0. The LIKE
	   * prefix also counts any state that merely starts with SELECCIONADO.
	   */
	  public static boolean hasSelected(int idUpm) {
		  boolean res=false;
		  String query =
		  "SELECT count(*)\n" + 
		  "FROM enc_informante\n" + 
		  "WHERE id_nivel = 0\n" + 
		  "AND apiestado LIKE 'SELECCIONADO%'\n" + 
		  "AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")";
		  Cursor cursor = conn.rawQuery(query, null);
		  if(cursor.moveToNext()) res = cursor.getInt(0)>0;
		  cursor.close();
		  return res;
	  }
	  /*
	   * Obtiene de la tabla cat_seleccion los numeros de vivienda a seleccionar
	   * segun el area y el total de viviendas
	   * */
	  public static Set<Integer> seleccion(int urbano, int total){
			Set<Integer> res = new TreeSet<Integer>();
			String query =
			  "SELECT viv01, viv02, viv03, viv04, viv05, viv06, viv07, viv08, viv09, viv10, viv11, viv12\n" + 
			  "FROM cat_seleccion\n" + 
			  "WHERE urbano = " + urbano + "\n" +
			  "AND nro_viviendas = " + total;
			Cursor cursor = conn.rawQuery(query, null);
			if(cursor.moveToNext())
				for(int i=0; i<12; i++) res.add(cursor.getInt(i));
			cursor.close();
			return res;
	  }
/**
 * Takes the UPM's non-annulled informants whose 2200 answer casts to 1 and writes the value of i
 * into each one's 2205 answer, all in one transaction.
 */
public static void presortear(int idUpm){
	    String query;
	    Cursor	cursor;
	 int idPregunta          = 2200;
	 int idPregunta_cambio   = 2205;

	  
	    // The inner select yields the qualifying informant ids, and the outer select returns their
	    // 2205 rows so that id_encuesta can target the update.
	    query = "SELECT id_informante, id_encuesta\n"
				   + "FROM enc_encuesta\n" +
                   "WHERE id_informante IN " +
						"(SELECT ee.id_informante FROM enc_encuesta ee JOIN enc_informante ei ON ee.id_informante = ei.id_informante\n" +
							   "WHERE ei.id_movimiento IN " +
									   "(SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")\n" +
							   "AND ee.id_pregunta = " + idPregunta + "\n" +
							   "AND CAST(ee.respuesta AS Int) = 1 AND ei.apiestado <> 'ANULADO')\n" +
                   "AND id_pregunta = " + idPregunta_cambio;
		   // The cursor is opened before the transaction and is closed only on the success path
		   // inside try.
		   cursor = conn.rawQuery(query, null);

		    conn.beginTransaction();
			   try {
		 int i = 1;
				   while (cursor.moveToNext()) {
					   ContentValues paquete = new ContentValues();
					   paquete.put("respuesta", i);
					   conn.update("enc_encuesta", paquete, "id_encuesta = ? AND id_pregunta = ?", new String[]{cursor.getString(1), String.valueOf(idPregunta_cambio)});
		   }
				  cursor.close();
				  conn.setTransactionSuccessful();
			   }catch (Exception ex){
				  ex.printStackTrace();
			  }finally {
			  conn.endTransaction();
		    }
	  }
	  /*
	   * Metodo de Sorteo: numera las viviendas de la UPM por codigo y marca como
	   * SELECCIONADO las que indica cat_seleccion
	   * */
	  public static void sortear(int idUpm) {
		  String query;
		  Cursor cursor;
		  int idPregunta = 2205;//id PREGUNTA
		  // Casting codigo to Int gives numeric order, so code 10 follows 9 rather than 1. Rows
		  // whose 2205 answer is not positive take no part.
		  query = "SELECT i.id_informante, e.id_encuesta\n"
				  + "FROM enc_informante i, enc_encuesta e\n"
				  + "WHERE i.id_informante = e.id_informante\n"
				  + "AND e.id_pregunta = " + idPregunta + "\n"
				  + "AND CAST(e.respuesta AS Int) > 0\n"
				  + "AND i.id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")\n"
				  + "AND i.apiestado <> 'ANULADO'\n"
				  + "ORDER BY CAST(codigo AS Int)";

		  int i = 1;
		  cursor = conn.rawQuery(query, null);
		  // The count is taken before iterating, and the area flag is fixed at 1. Example: 15 rows
		  // leads to seleccion(1, 15).
		  Set<Integer> sel = seleccion(1, cursor.getCount());
		  conn.beginTransaction();
		  try {
			  while (cursor.moveToNext()) {
				  ContentValues paquete = new ContentValues();
				  paquete.put("respuesta", i);
				  paquete.put("codigo_respuesta", i);
				  // Both respuesta and codigo_respuesta receive the sequence number.
				  conn.update("enc_encuesta", paquete, "id_encuesta = ? AND id_pregunta = ?", new String[]{cursor.getString(1), String.valueOf(idPregunta)});
				  // Example: if the set is {3, 7}, the third and seventh dwellings by code become
				  // SELECCIONADO and the others keep their state.
				  if (sel.contains(i)) {
					  paquete.clear();
					  paquete.put("apiestado", Estado.SELECCIONADO.toString());
					  conn.update("enc_informante", paquete, "id_informante = ?", new String[]{cursor.getString(0)});
				  }
				  i++;
			  }
			  cursor.close();
			  // Runs inside the same transaction, so a failure rolls back the numbering and the
			  // marks as well.
			  conn.execSQL("UPDATE enc_informante\n"
					  + "SET descripcion = (SELECT group_concat(respuesta, ' ')\n"
					  + "FROM enc_encuesta e, enc_pregunta p\n"
					  + "WHERE e.id_pregunta = p.id_pregunta\n"
					  + "AND e.id_informante = enc_informante.id_informante)\n"
					  + "WHERE id_nivel = 0\n"
					  + "AND apiestado <> 'ANULADO'\n"
					  + "AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm =" + idUpm + ")");
			  conn.setTransactionSuccessful();
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  } finally {
			  conn.endTransaction();
		  }
	  }
	 /*
	   * Sorteo de las viviendas cuya respuesta de omitidas es distinta de 1; luego las
	   * viviendas con respuesta 1 se agregan como seleccionadas continuando la numeracion
	   * */
	  
	  public static void sortearOmitidas(int idUpm) {
		  String query;
		  Cursor cursor;
		  int idPregunta = 2205;//ID PREGUNTA CAMBIO
		  int idPreguntaOmitidas = 15355;//ID PREGUNTAS DE OMITIDAS
		  query = "SELECT i.id_informante, e1.id_encuesta\n" +
		    "                FROM enc_informante i, enc_encuesta e1,enc_encuesta e2\n" +
		    "                WHERE i.id_informante = e1.id_informante AND i.id_informante = e2.id_informante\n" +
		    "                AND e1.id_pregunta = "+idPregunta+"\n" +
		    "AND e2.id_pregunta = "+idPreguntaOmitidas+"\n" +
		    "                AND CAST(e1.respuesta AS Int) > 0\n" +
		    "AND CAST(e2.codigo_respuesta AS Int) != 1\n" +
		    "                AND i.id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = "+idUpm+")\n" +
		    "                AND i.apiestado <> 'ANULADO'\n" +
		    "                ORDER BY CAST(codigo AS Int)";

		  int i = 1;
		  cursor = conn.rawQuery(query, null);
		  int numeroSeleccion = cursor.getCount();
		  Log.d("numeroSeleccion", String.valueOf(numeroSeleccion));
		  Set<Integer> sel = seleccion(1, cursor.getCount());
		  conn.beginTransaction();
		  try {
			  while (cursor.moveToNext()) {
				  ContentValues paquete = new ContentValues();
				  paquete.put("respuesta", i);
				  conn.update("enc_encuesta", paquete, "id_encuesta = ? AND id_pregunta = ?", new String[]{cursor.getString(1), String.valueOf(idPregunta)});
				  if (sel.contains(i)) {
					  paquete.clear();
					  paquete.put("apiestado", Estado.SELECCIONADO.toString());
					  conn.update("enc_informante", paquete, "id_informante = ?", new String[]{cursor.getString(0)});
				  }
				  i++;
			  }
			  cursor.close();

			  conn.execSQL("UPDATE enc_informante\n"
					  + "SET descripcion = (SELECT group_concat(respuesta, ' ')\n"
					  + "FROM enc_encuesta e, enc_pregunta p\n"
					  + "WHERE e.id_pregunta = p.id_pregunta\n"
					  + "AND e.id_informante = enc_informante.id_informante)\n"
					  + "WHERE id_nivel = 0\n"
					  + "AND apiestado <> 'ANULADO'\n"
					  + "AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm =" + idUpm + ")");
			  conn.setTransactionSuccessful();
		  } catch (Exception ex) {
			  ex.printStackTrace();
			  // A failure in the first phase skips the second one, while finally still ends the
			  // transaction.
			  return;
		  } finally {
			  conn.endTransaction();
		  }
		  
		  //2 paso, se agregan omitidas al muestreo
		  query = "SELECT i.id_informante, e1.id_encuesta\n" +
		    "                FROM enc_informante i, enc_encuesta e1,enc_encuesta e2\n" +
		    "                WHERE i.id_informante = e1.id_informante AND i.id_informante = e2.id_informante\n" +
		    "                AND e1.id_pregunta = "+idPregunta+"\n" +
		    "AND e2.id_pregunta = "+idPreguntaOmitidas+"\n" +
		    "                AND CAST(e1.respuesta AS Int) > 0\n" +
		    "AND CAST(e2.codigo_respuesta AS Int) == 1\n" +
		    "                AND i.id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = "+idUpm+")\n" +
		    "                AND i.apiestado <> 'ANULADO'\n" +
		    "                ORDER BY CAST(codigo AS Int)";
		  
		  // i carries over from the first phase, so numbering continues at n+1.
		  cursor = conn.rawQuery(query, null);
		  numeroSeleccion = cursor.getCount();
		  Log.d("numeroSeleccion33", String.valueOf(numeroSeleccion));
		  Log.d("numeroSeleccionii", String.valueOf(i));
		  // This is a separate transaction, so the first phase stays committed if this one fails.
		  conn.beginTransaction();
		  try {
			  while (cursor.moveToNext()) {
				  ContentValues paquete = new ContentValues();
				  paquete.put("respuesta", i);
				  conn.update("enc_encuesta", paquete, "id_encuesta = ? AND id_pregunta = ?", new String[]{cursor.getString(1), String.valueOf(idPregunta)});
				  paquete.clear(); 
				  paquete.put("apiestado", Estado.SELECCIONADO.toString());
				  conn.update("enc_informante", paquete, "id_informante = ?", new String[]{cursor.getString(0)});
				  i++; 
			  }
			  cursor.close();
			  
			  conn.execSQL("UPDATE enc_informante\n"
					  + "SET descripcion = (SELECT group_concat(respuesta, ' ')\n"
					  + "FROM enc_encuesta e, enc_pregunta p\n"
					  + "WHERE e.id_pregunta = p.id_pregunta\n"
					  + "AND e.id_informante = enc_informante.id_informante)\n"
					  + "WHERE id_nivel = 0\n"
					  + "AND apiestado <> 'ANULADO'\n"
					  + "AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm =" + idUpm + ")");
			  conn.setTransactionSuccessful();
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  } finally {
			  conn.endTransaction();
		  }
	  }
	  /**
	   * Renumbers the positive 2205 answers 1..n in code order without touching apiestado,
	   * codigo_respuesta or descripcion.
	   */
	  public static void verificaSortear(int idUpm) {
		  String query;
		  Cursor cursor;
		  int idPregunta = 2205;//id PREGUNTA
		  query = "SELECT i.id_informante, e.id_encuesta\n"
				  + "FROM enc_informante i, enc_encuesta e\n"
				  + "WHERE i.id_informante = e.id_informante\n"
				  + "AND e.id_pregunta = " + idPregunta + "\n"
				  + "AND CAST(e.respuesta AS Int) > 0\n"
				  + "AND i.id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")\n"
				  + "AND i.apiestado <> 'ANULADO'\n"
				  + "ORDER BY CAST(codigo AS Int)";

		  cursor = conn.rawQuery(query, null);
		  conn.beginTransaction();

		  try {
			  int i=1;
			  while (cursor.moveToNext()) {
				  ContentValues paquete = new ContentValues();
				  paquete.put("respuesta", i);
				  conn.update("enc_encuesta", paquete, "id_encuesta = ? AND id_pregunta = ?", new String[]{cursor.getString(1), String.valueOf(idPregunta)});
				  i++;
			  }
			  cursor.close();
			   conn.setTransactionSuccessful();
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  } finally {
			  conn.endTransaction();
		  }
	  }
	/**
	 * Gives this informant's 2205 respuesta and codigo_respuesta the current maximum in its
	 * movement plus one. Example: a maximum of 22 gives 23. It does not change apiestado.
	 */
	public static void adicionarOmitidaEncuesta(int idInformante) {
			int idPregunta = 2205;//id PREGUNTA
		    conn.beginTransaction();
		    try {
		      // The maximum is read inside the transaction, so the read and the update run against
		      // the same uncommitted state.
		      int numSortear = contarVoes(idInformante) + 1;
		      ContentValues paquete = new ContentValues();
		      paquete.put("respuesta", numSortear);
		      paquete.put("codigo_respuesta", numSortear);
		      conn.update("enc_encuesta", paquete, "id_informante = ? AND id_pregunta = ?", new String[]{String.valueOf(idInformante), String.valueOf(idPregunta)});
		      conn.setTransactionSuccessful();
		    }catch (Exception e){
		    	e.printStackTrace();
		    	return;
		    }finally {
		      conn.endTransaction();
		    }
		  }
	
	/**
	 * Returns the highest 2205 answer, cast to INT, among non-annulled level-0 informants that
	 * share the given informant's movement. If no row is returned, the result stays 0.
	 */
	public static int contarVoes(int idInformante) {
			int res =0;
		 String query = " SELECT max(cast(ee.respuesta as INT))\n" +
				 " from enc_informante ei JOIN \n" +
				 " enc_encuesta ee ON ei.id_informante=ee.id_informante\n" +
				 " WHERE ei.id_movimiento=(SELECT id_movimiento FROM enc_informante where id_informante= "+idInformante+" ) AND ei.id_nivel=0\n" +
				 " AND ei.apiestado<> 'ANULADO' \n" +
				 " AND ee.id_pregunta=2205\n";
		
		    Cursor cursor = conn.rawQuery(query, null);
		    Log.d("Quey Voe: ",query);
		    if (cursor.moveToFirst()){
		    	res = cursor.getInt(0);
		    }
		    cursor.close();
		    return res;
		  }

}
