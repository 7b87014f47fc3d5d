/*
 * Opens the app's other screens, one helper per target Activity. Each helper puts its int
 * arguments into a Bundle under fixed string keys, attaches the Bundle to an explicit Intent as
 * extras and starts the Activity. Screens that extend this class get these calls along with
 * whatever ActionBarActivityMessage provides. The key strings are a contract with the receiving
 * screen, which has to read the same names, case included, so a key renamed here must also be
 * renamed there.
 */
package bo.gob.ine.sice.ece.herramientas;

import android.content.Intent;
import android.os.Bundle;

import bo.gob.ine.sice.ece.ConsistenciaActivity;
import bo.gob.ine.sice.ece.EncuestaActivity;
import bo.gob.ine.sice.ece.EncuestaInicialActivity;
import bo.gob.ine.sice.ece.EncuestaListadoViviendaActivity;
import bo.gob.ine.sice.ece.InformanteActivity;
import bo.gob.ine.sice.ece.InformanteAnteriorActivity;
import bo.gob.ine.sice.ece.ListadoViviendasActivity;
import bo.gob.ine.sice.ece.MapActivity;
import bo.gob.ine.sice.ece.ResumenActivity;

public class ActionBarActivityNavigator extends ActionBarActivityMessage {
	
	/**
	 * Passes the UPM, level and parent ids together, so the informant screen gets all three from
	 * one Intent.
	 */
	protected void irInformante(int idUpm, int idNivel, int idPadre){
		Bundle b=new Bundle();
		b.putInt("IdUpm", idUpm);
		b.putInt("IdNivel", idNivel);
		b.putInt("IdPadre", idPadre);
		
		Intent i=new Intent(getApplicationContext(),InformanteActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	protected void irListado(int idUpm){
		Bundle b=new Bundle();
		b.putInt("IdUpm", idUpm);		
		
		Intent i=new Intent(getApplicationContext(),ListadoViviendasActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * Sends only the form id, under the key "IdBoleta".
	 */
	protected void irConsistencia(int idBoleta){
		Bundle b=new Bundle();
		b.putInt("IdBoleta", idBoleta);		
		
		Intent i=new Intent(getApplicationContext(),ConsistenciaActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	protected void irEncuestaInicial(int idInformante,int idNivel, int idMovimiento, int idPadre){
		Bundle b=new Bundle();
		b.putInt("IdInformante", idInformante);	
		b.putInt("IdNivel", idNivel);
		b.putInt("IdMovimiento", idMovimiento);
		b.putInt("IdPadre", idPadre);
		
		Intent i=new Intent(getApplicationContext(),EncuestaInicialActivity.class);
		i.putExtras(b);
		startActivity(i);
	}

	protected void irEncuestaListadoVivienda(int idInformante,int idNivel, int idMovimiento, int idPadre){
		Bundle b=new Bundle();
		b.putInt("IdInformante", idInformante);	
		b.putInt("IdNivel", idNivel);
		b.putInt("IdMovimiento", idMovimiento);
		b.putInt("IdPadre", idPadre);
		
		Intent i=new Intent(getApplicationContext(),EncuestaListadoViviendaActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * Besides the current parent it sends IdPadreAnterior, so the receiving screen gets both the
	 * current and the earlier parent id.
	 */
	protected void irInformanteAnterior(int idNivel, int idUpm, int idPadre, int idPadreAnterior){
		Bundle b=new Bundle();
		b.putInt("IdNivel", idNivel);
		b.putInt("IdUpm", idUpm);
		b.putInt("IdPadre", idPadre);
		b.putInt("IdPadreAnterior", idPadreAnterior);
		
		Intent i=new Intent(getApplicationContext(),InformanteAnteriorActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * IdPregunta and Fila tell the survey screen which question and row to open, along with the
	 * informant and level.
	 */
	protected void irEncuesta(int idInformante, int idNivel, int idPregunta, int fila){
		Bundle b=new Bundle();
		b.putInt("IdInformante", idInformante);	
		b.putInt("IdNivel", idNivel);
		b.putInt("IdPregunta", idPregunta);
		b.putInt("Fila", fila);
		
		Intent i=new Intent(getApplicationContext(),EncuestaActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	protected void irResumen(int idInformante, int idSeccion){
		Bundle b=new Bundle();
		b.putInt("IdInformante", idInformante);	
		b.putInt("IdSeccion", idSeccion);
		
		Intent i=new Intent(getApplicationContext(),ResumenActivity.class);
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * Unlike irListado, which uses "IdUpm", this stores the UPM under the lowercase key "idUpm",
	 * so the map screen has to read that exact spelling.
	 */
	public void irMap(int idUpm){
		Bundle b=new Bundle();
		b.putInt("idUpm", idUpm);
		
		Intent i=new Intent(getApplicationContext(),MapActivity.class);			
		i.putExtras(b);
		startActivity(i);
	}
}
