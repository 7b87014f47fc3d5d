/*
 * Lists the informants of one survey level and routes the user into the questionnaire, the summary
 * or a child list. Level 1 is households under a UPM and level 2 is household members under a
 * parent informant. The intent extras IdUpm, IdNivel and IdPadre fix the level and the parent.
 * cargarListado fills the shared valores list, and every adapter and context-menu callback indexes
 * into it by row position, so valores and the adapter must always be replaced together. Actions
 * that go through a dialog pass the chosen informant in idTemp, which must be set before continuar
 * or descartar runs.
 */
package bo.gob.ine.sice.ece;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.ece.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ece.adaptadores.AdapterMove;
import bo.gob.ine.sice.ece.adaptadores.InformanteAdapter;
import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Flujo;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Movimiento;
import bo.gob.ine.sice.ece.entidades.Pregunta;
import bo.gob.ine.sice.ece.entidades.Proyecto;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

public class InformanteActivity extends ActionBarActivityNavigator implements AdapterEvents, AdapterMove {
	private ListView list;
	/**
	 * One map per list row, in adapter order; the keys read here include id_informante,
	 * id_movimiento, id_nivel, codigo, descripcion and id_informante_padre.
	 */
	private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String, Object>>();
	private int idUpm;
	/**
	 * 1 means households and 2 means household members; any other value gets no title and none of
	 * the level-specific branches.
	 */
	private int idNivel;
	/**
	 * A parent id of 0 marks a top-level list, which cargarListado loads by UPM instead of by
	 * parent.
	 */
	private int idPadre;
	/**
	 * Holds the informant id chosen by a menu action until a later dialog callback reads it
	 * (continuar after the unlock code, descartar after the delete confirmation).
	 */
	private int idTemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informante);
		list = (ListView) findViewById(R.id.list_view);
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for any missing extra.
		idUpm = bundle.getInt("IdUpm");
		idNivel = bundle.getInt("IdNivel");
		idPadre = bundle.getInt("IdPadre");
		switch(idNivel){
		case 1:
			getSupportActionBar().setTitle("  Boletas (Hogar)");
			break;
		case 2:
			getSupportActionBar().setTitle("  Personas (Miembros del hogar)");
			break;
		}
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        cargarListado();
        registerForContextMenu(list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_informante, menu);
        // At level 1 the parent id is 0, so there is no parent whose summary could be shown.
        if(idNivel == 1){
        	menu.findItem(R.id.action_resumen).setVisible(false);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.action_resumen:
			resumen();
			break;
		case R.id.action_add:
			agregarInformante();
			break;
		case R.id.action_cerrar:
			// Closes the main activity through its static self reference and clears that reference
			// before closing this one; self must be non-null at this point.
			MainActivity.self.finish();
			MainActivity.self = null;
			finish();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/**
	 * Adds a new informant at this level, and at level 2 it first refuses if the parent household
	 * is already concluded. It then looks up this UPM's movement for the current user's
	 * assignment. A revisita of 0 or 10 starts a blank questionnaire. Any other value starts from
	 * the previous period: a top-level list passes 0 as the previous informant, and a member list
	 * passes the parent's id_informante_anterior, falling back to a blank questionnaire when that
	 * is null.
	 */
	private void agregarInformante(){
		if(idNivel > 1){
			Informante informante = new Informante();
			informante.abrir(idPadre);
			if(informante.get_apiestado() == Estado.CONCLUIDO){
				errorMessage(null, "Error!", Html.fromHtml("La boleta fue concluída."));
				informante.free();
				return;
			}
			informante.free();
		}
		
		Integer id = Movimiento.get_movimiento(idUpm, Usuario.getAsignacion());
		if(id == null){
			errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
		} else {
			Movimiento movimiento = new Movimiento();
			if(movimiento.abrir(id)){
				// Example: with revisita 3, idPadre 5 and parent 5 linked to previous informant
				// 42, the call is irInformanteAnterior(2, upm, 5, 42).
				if(movimiento.get_revisita() == 0 || movimiento.get_revisita() == 10){
					irEncuestaInicial(0, idNivel, id, idPadre);
					finish();
				} else {
					if(idPadre == 0){
						irInformanteAnterior(idNivel, movimiento.get_id_upm(), idPadre, 0);
					} else{
						Informante informante = new Informante();
						if(informante.abrir(idPadre)){
							if(informante.get_id_informante_anterior() == null){
								irEncuestaInicial(0, idNivel, id, idPadre);
							} else{
								irInformanteAnterior(idNivel, movimiento.get_id_upm(), idPadre, informante.get_id_informante_anterior());
							}
						} else{
							errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
						}
						informante.free();
					}
					finish();
				}
			} else {
				errorMessage(null, "Error!", Html.fromHtml("No se pudo abrir el movimiento."));
			}
			movimiento.free();
		}
	}
	
	/**
	 * The list switches to the new rows only if the query and the adapter both succeed; if the
	 * query throws, the previous valores and adapter stay and the exception is only printed.
	 */
	private void cargarListado() {
		try {
			Informante informante = new Informante();
			if(idPadre == 0){
				valores = informante.obtenerListado(idUpm);
			} else{
				valores = informante.obtenerListado2(idPadre);
			}
			InformanteAdapter adapter = new InformanteAdapter(this, valores);
			list.setAdapter(adapter);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Goes to the parent's summary only when Encuesta.ultima(idPadre) gives a question id that
	 * Pregunta can open; otherwise nothing happens and this screen stays open.
	 */
	private void resumen(){
		int idPregunta = Encuesta.ultima(idPadre);
		Pregunta pregunta = new Pregunta();
		if(pregunta.abrir(idPregunta)){
			irResumen(idPadre,0);
			finish();
		}
		pregunta.free();
	}
	
	/**
	 * Resumes the questionnaire of the idTemp informant with its stored level, movement and parent
	 * ids; unlike most other paths, it does not finish this activity.
	 */
	public void continuar(){
		Informante informante = new Informante();
		if(informante.abrir(idTemp)){
			irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_movimiento(), informante.get_id_informante_padre());
		} else{
			errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
		}
		informante.free();
	}
	
	/**
	 * Reopening a concluded informant requires an access code. Aceptar compares the typed text
	 * with Proyecto.getCodigoDesbloqueo() using equals, so only an exact, case-sensitive match
	 * calls continuar. setCancelable(false) means only a button can close the dialog.
	 */
	public void continuarConcluido(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		alertDialog.setTitle("Codigo");
		
		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView textMensaje = new TextView(this);
		textMensaje.setText("Introduzca código de acceso:");
		linearLayout.addView(textMensaje);
		
		final EditText cod = new EditText(this);
		cod.setSingleLine();
		linearLayout.addView(cod);
		
		alertDialog.setView(linearLayout); 
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(cod.getText().toString().equals(Proyecto.getCodigoDesbloqueo())){
					continuar();
				} else{
					errorMessage(null, "Error!", Html.fromHtml("Código incorrecto."));
				}
			}
		});
		alertDialog.setNegativeButton("Cancelar",null);
		
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	
	@Override
	public void onItemClick(int mPosition) {
		try{
			Map<String, Object> values = valores.get(mPosition);
			if(idNivel == 2){
				Movimiento movimiento = new Movimiento();
				if(movimiento.abrir((int)values.get("id_movimiento"))){
					// The member-count check applies only when revisita is 1 through 8. Example:
					// with revisita 2, 3 members now and 4 in the previous period, an error is
					// shown and the method returns.
					if(movimiento.get_revisita() > 0 && movimiento.get_revisita() < 9 && Informante.contarHijos(idPadre) < Informante.contarHijosAnterior(idPadre)){
						errorMessage(null, "Error!", Html.fromHtml("Debe agregar a todos los residentes del anterior periodo."));
						movimiento.free();
						return;
					}
				}
				movimiento.free();
			}
			
			int idInformante = (int)values.get("id_informante");
			int idPregunta = Encuesta.ultima(idInformante);
			int [] idSiguiente;
			
			try{
				Flujo flujo = new Flujo();
				idSiguiente = flujo.siguiente(idInformante, idPregunta);
			} catch(Exception ex){
				// A failing flow rule is reported with the question id it started from.
				errorMessage(null, "Error!", Html.fromHtml("Regla de flujo "+idPregunta));
				return;
			}
			
			if(idSiguiente[0] > 0){
				Pregunta pregunta = new Pregunta();
				if(pregunta.abrir(idSiguiente[0])){
					if(pregunta.get_id_nivel() == idNivel){
						if (idNivel==2){
							// For this next-question id, the member's questionnaire restarts from
							// the beginning with the UPM's current movement instead of jumping to
							// that question.
							if(idSiguiente[0]==14992){
								Integer idMovimiento = Movimiento.get_movimiento(idUpm, Usuario.getAsignacion());
								irEncuestaInicial(idInformante, idNivel, idMovimiento, idPadre);
								finish();
							}else{
								irEncuesta(idInformante, idNivel, idSiguiente[0], idSiguiente[1]);
								finish();
							}
							finish();
						}else{
							irEncuesta(idInformante, idNivel, idSiguiente[0], idSiguiente[1]);
							finish();
						}
					} else{
						if(idNivel == 1){
							// The member list needs the UPM id, which is looked up from the
							// household informant.
							int id_upm = Movimiento.get_upm(idInformante);
							irInformante(id_upm, idNivel+1, idInformante);
							finish();
						} else{
							irResumen(idInformante,0);
							finish();
						}
					}
				} else{
					errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
				}
				pregunta.free();
			} else{
				irResumen(idInformante,0);
				finish();
			}
		}catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onLongItemClick(int mPosition) {
		// The menu opens for the row's view; for an off-screen row, getViewByPosition builds a
		// detached view.
		openContextMenu(getViewByPosition(mPosition, list));
	}

	/**
	 * Restarts the chosen informant's questionnaire from the beginning. Concluded informants first
	 * go through the access-code dialog, with idTemp set for continuar. All others open at once,
	 * and their level, movement and parent come from the row map.
	 */
	public void editarDesdeElPrincipio(int mPos){
		try{
			Map<String, Object> values = valores.get(mPos);
			if(idNivel == 2){
				Movimiento movimiento = new Movimiento();
				if(movimiento.abrir((int)values.get("id_movimiento"))){
					if(movimiento.get_revisita() > 0 && movimiento.get_revisita() < 9 && Informante.contarHijos(idPadre) < Informante.contarHijosAnterior(idPadre)){
						errorMessage(null, "Error!", Html.fromHtml("Debe agregar a todos los residentes del anterior periodo."));
					}
				}
				movimiento.free();
			}
			
			Informante informante = new Informante();
			if(informante.abrir((int)values.get("id_informante"))){
				if(informante.get_apiestado() == Estado.CONCLUIDO){
					idTemp = informante.get_id_informante();
					continuarConcluido();
				} else{
					// This local shadows the idPadre field; a household row has no parent, so null
					// becomes 0 before the int cast.
					Object idPadre = values.get("id_informante_padre");
					if(idPadre == null){
						idPadre = 0;
					}
					irEncuestaInicial((int)values.get("id_informante"), (int)values.get("id_nivel"), (int)values.get("id_movimiento"), (int)idPadre);
					finish();
				}
			} else{
				errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
			}
			informante.free();
		}catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if(idNivel > 1){
			Informante informante = new Informante();
			if(informante.abrir(idPadre)){
				if(informante.get_id_upm() == null){
					irInformante(Movimiento.get_upm(informante.get_id_informante()), informante.get_id_nivel(), informante.get_id_informante_padre());
				} else{
					irInformante(informante.get_id_upm(), informante.get_id_nivel(), informante.get_id_informante_padre());
				}
				finish();
			} else{
				errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
			}
			informante.free();
		} else{
			super.onBackPressed();
		}
	}

	@Override
	/// Moverse a la izquierda
	public void onLeft(int mPosition) {
		if(idNivel == 2){
			int codigo = Integer.valueOf((String)valores.get(mPosition).get("codigo"));
			if(codigo > 1){
				Informante informante = new Informante();
				// Rows are matched by parent, code and an apiestado other than ANULADO, so
				// cancelled members never take part in a swap.
				if(informante.abrir("apiestado <> 'ANULADO' AND id_informante_padre = "+idPadre+" AND codigo = "+codigo, null)) {
					Informante informante2 = new Informante();
					if(informante2.abrir("apiestado <> 'ANULADO' AND id_informante_padre = "+idPadre+" AND codigo = "+(codigo-1), null)) {
						informante.editar();
						informante.set_codigo(String.valueOf(codigo-1));
						informante.guardar();
						
						informante2.editar();
						informante2.set_codigo(String.valueOf(codigo));
						informante2.guardar();
	
						cargarListado();
					} else{
						errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
					}
					informante2.free();
				} else{
					errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
				}
				informante.free();
			}
		}
	}

	@Override
	/// Moverse a la derecha
	public void onRight(int mPosition) {
		if(idNivel == 2){
			int codigo = Integer.valueOf((String)valores.get(mPosition).get("codigo"));
			// Codes run 1 to contar(idPadre); the last cannot move down.
			if(codigo>=1 && codigo<Informante.contar(idPadre)){
				Informante informante = new Informante();
				if(informante.abrir("apiestado <> 'ANULADO' AND id_informante_padre = "+idPadre+" AND codigo = "+codigo, null)) {
					Informante informante2 = new Informante();
					if(informante2.abrir("apiestado <> 'ANULADO' AND id_informante_padre = "+idPadre+" AND codigo = "+(codigo+1), null)) {
						informante.editar();
						informante.set_codigo(String.valueOf(codigo+1));
						informante.guardar();
						
						informante2.editar();
						informante2.set_codigo(String.valueOf(codigo));
						informante2.guardar();
	
						cargarListado();
					} else{
						errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
					}
					informante2.free();
				} else{
					errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
				}
				informante.free();
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.menu_contextual_informante, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Obtenemos un array con las palabras de la descripcion del informante
		String[] descripcionSeparada = valores.get(info.position).get("descripcion").toString().split(" ");
		// Example: a description "A B C D" gives the title " A B" with a leading space; a
		// description of fewer than three words gives an empty title.
		String nombreInformante = "";
		// Recorremos el array descripcionSeparada omitiendo sus dos ultimos elementos
		for (int i = 0; i <= descripcionSeparada.length-3; i++) {
			// Concatenamos los nombres del informante
			nombreInformante = nombreInformante + " " + descripcionSeparada[i];	
		}
		// Mandamos el nombre del informante
		menu.setHeaderTitle(nombreInformante);
		
		if(idNivel == 1){
			menu.findItem(R.id.action_subir).setVisible(false);
			menu.findItem(R.id.action_bajar).setVisible(false);
			menu.findItem(R.id.action_change).setVisible(false);
			menu.findItem(R.id.action_orden_manual).setTitle("Editar desde el principio");
			menu.findItem(R.id.action_marcar_seleccionado).setVisible(false);
		} else if(idNivel == 2){
			menu.findItem(R.id.action_change).setVisible(false);
			menu.findItem(R.id.action_orden_manual).setTitle("Editar desde el principio");
			menu.findItem(R.id.action_marcar_seleccionado).setVisible(false);
		}
		
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean retVal = true;
		Map<String, Object> values = valores.get(info.position);
		switch (item.getItemId()) {
		case R.id.action_orden_manual:
			editarDesdeElPrincipio(info.position);
			break;
		case R.id.action_subir: // Este item va arriba
			onLeft(info.position);// Nos movemos a la izquierda
			break;
		case R.id.action_bajar:// Este item va abajo
			onRight(info.position);// Nos movemos a la derecha
			break;
		case R.id.action_eliminar:
			idTemp = (int)values.get("id_informante");
			decisionMessage("descartar", null, "¿Desea borrar?", Html.fromHtml("Se perdera la información."));
			break;
		case R.id.action_detalles:
			String detalleIdInformante = "<b>ID INFORMANTE: </b>" +values.get("id_informante")+"<br>";
			String detalleIdNivel = "<b>ID NIVEL: </b>" +values.get("id_nivel")+"<br>";
			String detalleIdUpm = "<b>ID UPM: </b>" +values.get("id_upm")+"<br>";
			String detalleIdMovimiento = "<b>ID MOVIMIENTO: </b>" +values.get("id_movimiento")+"<br>";
			String detalleCodigo = "<b>CODIGO: </b>" +values.get("codigo")+"<br>";
			String detalleDescripcion= "<b>DESCRIPCION: </b>" +values.get("descripcion")+"<br>";
			String detalleApiestado= "<b>APIESTADO: </b>" +values.get("apiestado")+"<br>";
			String informacion = detalleIdInformante+detalleIdNivel+detalleIdUpm+detalleIdMovimiento+detalleCodigo+detalleDescripcion+detalleApiestado;
			informationMessage(null, "Detalles", Html.fromHtml(informacion));
			break;
		default:
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Marks the idTemp informant ANULADO instead of removing its row, then calls
	 * Informante.descartarNivel2 with the same id and reloads the list so the change appears.
	 */
	public void descartar(){
		Informante informante = new Informante();
		if(informante.abrir(idTemp)){
			informante.editar();
			informante.set_apiestado(Estado.ANULADO);
			informante.guardar();
			Informante.descartarNivel2(idTemp);
			cargarListado();
		}else{
			errorMessage(null, "Error!", Html.fromHtml("No se pudo encontrar el informante"));
		}
		informante.free();
	}
	
	/**
	 * A ListView keeps child views only for visible rows, so a visible position maps to child (pos
	 * minus the first visible position), and any other position gets a new view from the adapter
	 * that is not attached to the list. Example: with first visible 10 and 6 children, positions
	 * 10 to 15 are children 0 to 5, and position 20 is built by the adapter.
	 */
	public View getViewByPosition(int pos, ListView listView) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return listView.getAdapter().getView(pos, null, listView);
	    } else {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}

}
