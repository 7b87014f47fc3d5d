/*
 * Shows and saves the opening screen of a survey for one informant at one level. onCreate reads
 * the informant, level, movement and parent ids from the launching intent. It builds one
 * PreguntaView per question marked for this window and refills each view from any stored Encuesta
 * row. guardar checks every answer, creates or edits the Informante, writes one Encuesta row per
 * question and asks Flujo for the next question to pick the next screen. evaluar checks RPN
 * consistency rules against the answers that cargar collects. The observation buttons and dialogs
 * share the indice field to know which question an observation belongs to.
 */
package bo.gob.ine.sice.ece;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Flujo;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Movimiento;
import bo.gob.ine.sice.ece.entidades.Pregunta;
import bo.gob.ine.sice.ece.entidades.Respuesta;
import bo.gob.ine.sice.ece.entidades.Seleccion;
import bo.gob.ine.sice.ece.entidades.Upm;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.ece.preguntas.Abierta;
import bo.gob.ine.sice.ece.preguntas.Cerrada;
import bo.gob.ine.sice.ece.preguntas.Decimal;
import bo.gob.ine.sice.ece.preguntas.Fecha;
import bo.gob.ine.sice.ece.preguntas.Foto;
import bo.gob.ine.sice.ece.preguntas.Memoria;
import bo.gob.ine.sice.ece.preguntas.Multiple;
import bo.gob.ine.sice.ece.preguntas.Numero;
import bo.gob.ine.sice.ece.preguntas.NumeroTelefono;
import bo.gob.ine.sice.ece.preguntas.PreguntaView;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EncuestaInicialActivity extends ActionBarActivityNavigator {
	/**
	 * One Encuesta record object reused for every lookup and save; each abrir or nuevo is paired
	 * with free before the next question uses it.
	 */
	private Encuesta encuesta;
	/**
	 * idInformante is 0 for an informant not saved yet, and guardar replaces it with the saved id.
	 * indice is the position in pregs whose observation is being edited; it stays -1 until an
	 * observation button or the sex check sets it.
	 */
	private int idInformante, idNivel, idMovimiento, idPadre, indice= -1;
	/**
	 * Question views in display order; guardar and cargar walk this array, and the folio uses
	 * positions 0 and 1.
	 */
	private PreguntaView[] pregs;
	/**
	 * Observation buttons, one per entry in pregs at the same index, though only some are added to
	 * the layout.
	 */
	private Button[] buttons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encuesta_inicial);
		Bundle bundle= this.getIntent().getExtras();
		this.idInformante= bundle.getInt("IdInformante");
		this.idNivel= bundle.getInt("IdNivel");
		this.idMovimiento= bundle.getInt("IdMovimiento");
		this.idPadre= bundle.getInt("IdPadre");
		// Level 0 is the listing form and gets its own title and a red action bar; every other
		// level is shown as a survey.
		if (this.idNivel == 0) {
			this.getSupportActionBar().setTitle(" Listado");
			this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd0000")));
		} else {
			this.getSupportActionBar().setTitle(" Encuesta");
		}
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		this.getSupportActionBar().setLogo(R.mipmap.ic_launcher);
		this.getSupportActionBar().setDisplayUseLogoEnabled(true);
		this.encuesta = new Encuesta();
		LinearLayout layout= (LinearLayout)this.findViewById(R.id.layout_encuesta_inicial);
		Pregunta pregunta= new Pregunta();		
		// Loads the questions for this level that are flagged for this window. When none match, an
		// error is shown whose callback name is "finish".
		if (pregunta.abrir("id_nivel = " + this.idNivel + " AND mostrar_ventana = 1", "codigo_pregunta")) {
			// The instruction is read while the cursor is on the first row, so only that
			// question's instruction is shown.
			if (pregunta.get_instruccion() != null) {
				this.informationMessage(null, "Lea con atención.", Html.fromHtml(pregunta.get_instruccion()));
			}
			// Both arrays are sized from the row count, so every row read by the loop below has a
			// slot.
			this.pregs= new PreguntaView[pregunta.count()];
			this.buttons = new Button[pregunta.count()];
			int i= 0;
			do {
				String p= pregunta.get_pregunta();
		        Informante informante= new Informante();
		        // The parent informant's description replaces the [NOMBRE] placeholder in italics.
		        // With no parent found, the text keeps the placeholder.
		        if (informante.abrir(this.idPadre)) {
		        	p= p.replace("[NOMBRE]", "<i>" + informante.get_descripcion() + "</i>");
		        }
		        informante.free();
				switch (pregunta.get_id_tipo_pregunta()) {
				case Abierta:
					this.pregs[i]= new Abierta(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Cerrada:
					Map<Integer, String> respuestas= Respuesta.getRespuestas(pregunta.get_id_pregunta());
					this.pregs[i]= new Cerrada(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
					break;
				case Numero:
					// The question with code DV_09 uses the phone-number view; every other number
					// question uses the plain Numero view.
					if (pregunta.get_codigo_pregunta().equals("DV_09")) {
						this.pregs[i]= new NumeroTelefono(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
					} else {
						this.pregs[i]= new Numero(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
					}
					break;
				case Decimal:
					this.pregs[i]= new Decimal(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
					break;
				case Multiple:
					respuestas= Respuesta.getRespuestas(pregunta.get_id_pregunta());
					this.pregs[i]= new Multiple(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas, pregunta.get_codigo_especial());
					break;
				case Fecha:
					this.pregs[i]= new Fecha(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_codigo_especial());
					break;
				case Fotografia:
					// The photo view is given the informant's getMax() plus one as its sequence
					// value.
					this.pregs[i]= new Foto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, this.idMovimiento, informante.getMax() + 1);
					break;
				case Memoria:
					String[] values= new String[0];
					Movimiento movimiento= new Movimiento();
					// Memory questions are given the answers already stored for the movement's UPM
					// under the same question code, or an empty array when the movement is not
					// found.
					if (movimiento.abrir(this.idMovimiento)) {
						values= Encuesta.getRespuesta(movimiento.get_id_upm(), pregunta.get_codigo_pregunta());
					}
					movimiento.free();
					this.pregs[i]= new Memoria(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial(), values);
					break;
				default:
					break;
				}
				// Restores a saved answer for this informant and question. Closed questions also
				// get their answer id, multiple questions their answer code, and all types get the
				// text, observation and state.
				if (this.encuesta.abrir("id_informante = " + this.idInformante + " AND id_pregunta = " + pregunta.get_id_pregunta(), null)) {
					try {
						switch (pregunta.get_id_tipo_pregunta()) {
						case Cerrada:
							this.pregs[i].setIdResp(this.encuesta.get_id_respuesta());
							break;
						case Multiple:
							this.pregs[i].setCodResp(this.encuesta.get_codigo_respuesta());
							break;
						}
						this.pregs[i].setResp(this.encuesta.get_respuesta());
						this.pregs[i].setObservacion(this.encuesta.get_observacion());
						this.pregs[i].setEstado(this.encuesta.get_apiestado());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				this.encuesta.free();
				layout.addView(this.pregs[i]);
				this.buttons[i] = new Button(this);
				this.buttons[i].setText("Observación");
				// The tag keeps the question index, so the shared listener below knows which
				// question the button belongs to.
				this.buttons[i].setTag(i);
				this.buttons[i].setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						// indice records the question so that the "obs" callback writes the typed
						// text back to the same view.
						indice = (Integer) view.getTag();
						observationMessage("obs", Html.fromHtml("Introduzca observación"),
								pregs[indice].getObservacion(), 450);
					}
				});
				i++;
				// i already counts the built questions, so i == 1 adds the button of the first
				// question. At level 2 the buttons of the second and third questions are added as
				// well; other buttons are created but not shown.
				if (i == 1 || (i == 3 && this.idNivel == 2) || (i == 2 && this.idNivel == 2)) {
					layout.addView(this.buttons[i-1]);
				}
			} while(pregunta.siguiente());
			// Focus starts on the first question. This line is reached only when at least one row
			// was loaded.
			this.pregs[0].setFocus();
		} else {
			this.errorMessage("finish", "Error!", Html.fromHtml("No se encontraron preguntas."));
		}
		pregunta.free();
	}
	
	/**
	 * Callback named "obs" in the button listener; it copies the inherited observation text into
	 * the question at indice.
	 */
	public void obs() {
		this.pregs[this.indice].setObservacion(this.observation);
	}
	/**
	 * Callback named "pasarObservado" in the sex check of guardar. It writes the observation to
	 * the question whose index guardar stored in indice.
	 */
	public void pasarObservado(){			
		this.pregs[this.indice].setObservacion(this.observation);			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_encuesta_inicial, menu);
		// The UPM change item is hidden whenever the menu is built, so its handler below is
		// reachable only if another path shows it.
		menu.findItem(R.id.action_change).setVisible(false);
		invalidateOptionsMenu();
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_change:
			AlertDialog.Builder dialog= new AlertDialog.Builder(this);
			dialog.setTitle("UPM");
			final Spinner upmSpinner= new Spinner(this);
			ArrayList<String> spinnerArray= new ArrayList<String>();
			Upm upm= new Upm();
			// The spinner lists the codes of the UPMs for the current user's project and
			// assignment.
			ArrayList<Map<String, Object>> values= upm.obtenerListado(Usuario.getProyecto() , String.valueOf(Usuario.getAsignacion()));
			for (Map<String, Object> map: values) {
				spinnerArray.add(map.get("codigo").toString());
			}
			ArrayAdapter<String> spinnerArrayAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			upmSpinner.setAdapter(spinnerArrayAdapter);
			dialog.setView(upmSpinner);
			dialog.setCancelable(false);
			dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Upm upm= new Upm();
					// The selected code is placed in a quoted condition to find its UPM record.
					if (upm.abrir("codigo = '" + upmSpinner.getSelectedItem() + "'", null)) {
						Informante informante= new Informante();
						if (informante.abrir(EncuestaInicialActivity.this.idInformante)) {
							// Level and parent are read before editing so the navigation after
							// saving uses the original values.
							int nivel= informante.get_id_nivel(), idP= informante.get_id_informante_padre();
							informante.editar();
							informante.set_id_upm(upm.get_id_upm());
							// For a level-1 informant the folio keeps its last five characters and
							// takes the new UPM code as prefix. For example, "123-0072" moved to
							// UPM "456" becomes "456-0072".
							if (informante.get_id_nivel() == 1) {
								String cod= informante.get_codigo();
								cod= upm.get_codigo() + cod.substring(cod.length() - 5, cod.length());
								informante.set_codigo(cod);
							}
							informante.guardar();
							// After moving the informant, level 0 goes to the listing of the new
							// UPM and other levels go to the informant list there; this activity
							// then closes.
							if (idNivel == 0) {
								irListado(upm.get_id_upm());
							} else {
								irInformante(upm.get_id_upm(), nivel, idP);
							}
							finish();
						} else {
							errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
						}
					} else {
						errorMessage(null, "Error!", Html.fromHtml("No se encontró la UPM."));
					}
					upm.free();
				}
			});
			dialog.setNegativeButton("Cancelar", null);
			AlertDialog alert= dialog.create();
			alert.show();
			return true;
		case R.id.action_next:
			// The next action saves and moves on; guardar itself decides which screen comes next.
			this.guardar();
			return true;
		case R.id.action_previous:
			Movimiento movimiento= new Movimiento();
			movimiento.abrir(this.idMovimiento);
			// Back navigation: level 0 returns to the listing of the movement's UPM. Other levels
			// return to the informant list, using the informant's own UPM when it exists and the
			// movement's UPM for a new or missing informant.
			if (this.idNivel == 0) {
				irListado(movimiento.get_id_upm());
			} else {
				if (this.idInformante == 0) {
					this.irInformante(movimiento.get_id_upm(), this.idNivel, this.idPadre);
				} else {
					Informante informante= new Informante();
					if (informante.abrir(this.idInformante)) {
						try {
							this.irInformante(informante.get_id_upm(), this.idNivel, this.idPadre);							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						this.irInformante(movimiento.get_id_upm(), this.idNivel, this.idPadre);
					}
					informante.free();
				}
			}
			movimiento.free();
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Checks every question in order and stops at the first failure with a message and focus on
	 * that question. If all pass, it saves the informant, then the answers, and finally navigates
	 * by the flow.
	 */
	public void guardar() {
		try {
			Map<String, String> valores= null;
			// cont counts every question, including skipped ones, so it always equals the index of
			// p in pregs.
			int cont = 0;
			for (PreguntaView p: this.pregs) {
				// Questions in the NOAPLICA, SENIEGA or NOSABE state skip all checks.
				if (!(p.getEstado() == Estado.NOAPLICA || p.getEstado() == Estado.SENIEGA || p.getEstado() == Estado.NOSABE)) {
					// A code of "-1" or "-1.0" means nothing was entered or selected.
					if (p.getCodResp().equals("-1") || p.getCodResp().equals("-1.0")) {
						this.errorMessage(null, "Error!", Html.fromHtml("Debe introducir/seleccionar un valor."));
						p.setFocus();
						return;
					}
					Pregunta pregunta= new Pregunta();
					if (pregunta.abrir(p.getId())) {
						if (p instanceof Numero || p instanceof Decimal) {
							try{
								// A bound is enforced only when it is above zero. For example,
								// with minimum 0 and maximum 120, a value of 130 is rejected,
								// while -5 passes because the minimum of 0 is ignored.
								if ((Float.parseFloat(p.getCodResp()) < pregunta.get_minimo() && pregunta.get_minimo() > 0) || (Float.parseFloat(p.getCodResp()) > pregunta.get_maximo() && pregunta.get_maximo() > 0)) {
									this.errorMessage(null, "Error!", Html.fromHtml(String.format("El valor de " + pregunta.get_codigo_pregunta() + " debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo())));
									p.setFocus();
									pregunta.free();
									return;
								}
							}catch (Exception e) {
								this.errorMessage(null, "Error!", Html.fromHtml(String.format("El valor de " + pregunta.get_codigo_pregunta() + " debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo())));
								p.setFocus();
								pregunta.free();
								return;
							}
						} else if ((p instanceof Abierta || p instanceof Memoria)  && Float.parseFloat(p.getCodResp()) < pregunta.get_minimo() && pregunta.get_minimo() > 0) {
							this.errorMessage(null, "Error!", Html.fromHtml(String.format("La longitud de " + pregunta.get_codigo_pregunta() + " debe ser %d", pregunta.get_minimo())));
							p.setFocus();
							pregunta.free();
							return;
						}
					} else {
						this.errorMessage(null, "Error!", Html.fromHtml("No existe la pregunta."));
						return;
					}
					Movimiento movimiento= new Movimiento();
					movimiento.abrir(this.idMovimiento);
					// On visits with revisita 0 or 10, the answer to S1A_01 must hold at least two
					// words separated by spaces. "Juan" gives one part and is rejected; "Juan
					// Perez" gives two and passes.
					if ((movimiento.get_revisita() == 0 || movimiento.get_revisita() == 10) && p.getCod().equals("S1A_01") &&  p.getResp().split(" ").length < 2) {
						this.errorMessage(null, "Error de consistencia!", Html.fromHtml("Ingrese el nombre completo"));
						p.setFocus();
						movimiento.free();
						pregunta.free();
						return ;
					}
					movimiento.free();
					if (p.getCod().equals("S1A_02")) {
						p.getCodResp();
						// If the sex answer differs from the one recorded for this informant
						// earlier, saving is blocked until an observation exists. indice is set to
						// this question so the pasarObservado callback stores the observation on
						// it, and the user must save again afterwards.
						String genero= Encuesta.sexo_anterior(this.idInformante);						
						if (genero != null && !p.getCodResp().equals(genero)) {
							indice = cont;							
							String obs= p.getObservacion();
							if(obs==null ||  obs.equals("")){
								this.observationMessage("pasarObservado", Html.fromHtml("El sexo de la persona es diferente al registrado en una anterior visita"),
										p.getObservacion(), 450);
								p.setFocus();
								pregunta.free();
								return ;
							}
						}
					}
					// Consistency rules run only at level 0. The code-to-answer map is built once,
					// on the first question that needs it, and then reused.
					if (pregunta.get_rpn() != null && this.idNivel == 0) {
						if (valores == null) {
							valores= this.cargar();
						}
						if (evaluar(pregunta.get_rpn(), valores) == 0) {
							// A rule result of 0 fails the check. The shown message drops the
							// first six characters of the stored text.
							this.errorMessage(null, "Error de consistencia!", Html.fromHtml(pregunta.get_mensaje().substring(6)));
							p.setFocus();
							pregunta.free();
							return ;
						}
					}
					pregunta.free();
				}
				cont++;
			}
			
			Informante informante= new Informante();
			boolean esNuevo= false, esEditado= false;
            // An id of 0 creates a new informant; otherwise the existing one is opened for editing
            // and its modification time is set in Unix seconds.
            if (this.idInformante == 0) {
                esNuevo= informante.nuevo();
            } else {
                informante.abrir(this.idInformante);
            	esEditado= informante.editar();
                informante.set_fecmod(System.currentTimeMillis() / 1000L);
            }
            if (esNuevo|| esEditado) {
                informante.set_id_movimiento(this.idMovimiento);
                
                if (this.idPadre > 0) {
                     informante.set_id_informante_padre(this.idPadre);
                }
                informante.set_id_nivel(this.idNivel);
                // calculando codigo del informante (folio)
                String codigo="";
                // Level-1 folio: the UPM code comes from the movement for a new informant, and
                // from the informant's UPM (or the movement UPM if it has none) when editing.
                if (this.idNivel == 1) {
                    if (esNuevo) {
                         codigo = Upm.getCodigo(this.idMovimiento);
                    } else {
                         Upm upm = new Upm();
                         if(informante.get_id_upm()==null){
                        	 if(upm.abrir(Movimiento.get_upm(this.idInformante))) {codigo =upm.get_codigo(); }
                         	else{this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la UPM."));upm.free();informante.free();return ; }
                         }else{
                            if(upm.abrir(informante.get_id_upm())) {codigo =upm.get_codigo(); } else{ // no existia id_upm 
                            	this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la UPM."));upm.free();informante.free();return ;}
                         }
                         upm.free();
                    }
                    if ( codigo == null ){
                    	this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la UPM."));
                    	return ;
                    }
                    // The first answer is padded to three digits and the second answer is
                    // appended. For example, UPM "123" with answers "7" and "2" gives "123-0072";
                    // an answer of three or more characters is used unchanged.
                    switch(this.pregs[0].getResp().length())
                    {
                      case 1: codigo +="-00"+this.pregs[0].getResp()+""; break;
                      case 2: codigo +="-0"+this.pregs[0].getResp()+""; break;
                      default:
                    	  codigo +="-"+this.pregs[0].getResp()+""; break;
                    }
                    codigo +=this.pregs[1].getResp();
                    // The folio must be unique within the movement; the informant's own id is
                    // passed so that an edit does not clash with itself.
                    if (Informante.exists(codigo, informante.get_id_informante(), this.idMovimiento)) {
                    	informante.free();
                        this.errorMessage(null, "Error!", Html.fromHtml("El folio ya existe."));
                        return ;
                    }
                } else if(esNuevo) {
                      // New informants at other levels get the code "999", and edited ones keep
                      // their current code.
                      codigo = "999";
                } else {
                	  codigo=informante.get_codigo();
                }

                informante.set_codigo(codigo);
                // descripcion del informante: primera respuesta
                informante.set_descripcion(this.pregs[0].getResp());
                if (esNuevo) {
                     informante.set_usucre(Usuario.getLogin());
                } else {
                     informante.set_usumod(Usuario.getLogin());                        
                }
                // Saving depends on the level: level 0 uses guardarLV with the movement, level 1
                // uses guardar(), and deeper levels pass the parent id. The returned id becomes
                // idInformante, and a value of 0 or less counts as failure.
                switch (this.idNivel) {
                case 0:
                    this.idInformante = informante.guardarLV(this.idMovimiento);
                    break;
                case 1:
                    this.idInformante = informante.guardar();
                    break;
                default:
                    this.idInformante = informante.guardar(this.idPadre);
                    break;
                }
                
                
                if (this.idInformante > 0) {
                	String respuesta="";
                    for(PreguntaView preg : this.pregs) {
                       	// Each question is updated if a row already exists for this informant and
                       	// question, and inserted otherwise, so saving twice does not duplicate
                       	// rows.
                       	if (this.encuesta.abrir("id_informante = " + this.idInformante + " AND id_pregunta = " + preg.getId(), null)) {
                       		this.encuesta.editar();
                       	} else {
                            this.encuesta.nuevo();                           	
                       	}
                       	this.encuesta.set_id_movimiento(this.idMovimiento);
                       	this.encuesta.set_id_informante(this.idInformante);
                       	this.encuesta.set_id_pregunta(preg.getId());
                       	this.encuesta.set_id_respuesta(preg.getIdResp());
                       	this.encuesta.set_codigo_respuesta(preg.getCodResp());
                       	this.encuesta.set_respuesta(preg.getResp());
                       	this.encuesta.set_observacion(preg.getObservacion());
                       	this.encuesta.set_usucre(Usuario.getLogin());
                       	this.encuesta.set_apiestado(preg.getEstado());
                       	this.encuesta.guardar();
                        // Answers with codes 997, 998 or 999 are left out of the joined
                        // description; each kept answer is followed by a space.
                        if(!(preg.getCodResp().equals("997") || preg.getCodResp().equals("998") || preg.getCodResp().equals("999")))  {
                    	   respuesta+=preg.getResp()+" ";
                        }
                    }
                    // The activity is closed here, but the method keeps running, storing the
                    // description and choosing where to go next.
                    this.finish();

                    this.encuesta.free();
                    
                    if(informante.abrir(this.idInformante)){
                      if(informante.editar()){
                    	  informante.set_descripcion(respuesta);
                    	  informante.guardar();
                      }
                    }
                    
                    // The next step is asked from the flow, starting at the last answered
                    // question. Element 0 is the next question id (0 or less when there is none),
                    // and element 1 is passed on to irEncuesta.
                    int idPregunta = Encuesta.ultima(this.idInformante);
    				int[] idSiguiente= new Flujo().siguiente(this.idInformante, idPregunta);
    				if (idSiguiente[0] > 0) {
    					Pregunta pregunta= new Pregunta();
    					if (pregunta.abrir(idSiguiente[0])) {
    						// Level 0 goes back to the listing. Level 2 continues to the survey at
    						// the next question, and other levels go to the informant list; this
    						// choice is the same whether or not the informant has a UPM.
    						if (this.idNivel == 0) {
    							this.irListado(Movimiento.get_upm(this.idInformante));
    						} else {
    							if (informante.abrir(this.idInformante)) {
    								if (informante.get_id_upm() == null) {
                                                        if (this.idNivel == 2) {
                                                             this.irEncuesta(this.idInformante, this.idNivel, idSiguiente[0], idSiguiente[1]);                                                                
    								    } else {
        								this.irInformante(Movimiento.get_upm(this.idInformante), this.idNivel, this.idPadre);	
    								    }    								
    								} else {
    								    if (this.idNivel == 2) {
                                            this.irEncuesta(this.idInformante, this.idNivel, idSiguiente[0], idSiguiente[1]);   
    								    } else {
        								this.irInformante(Movimiento.get_upm(this.idInformante), this.idNivel, this.idPadre);
    								    }
    								}
    							} else {
    								this.errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
    							}
    						}
    						this.finish();
    					} else {
    						this.errorMessage(null, "Error!", Html.fromHtml("No se encontró la pregunta."));
    					}
    					pregunta.free();
    				}else {
                      this.errorMessage(null, "Error!", Html.fromHtml("Final inesperado."));
    				}
                } else {
                    this.errorMessage(null, "Error!", Html.fromHtml("No se pudo guardar."));
                }
            } else {
                this.errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el informante."));
            }

                    informante.free();
		} catch(Exception e) {
               // Any exception during the checks or the save is shown as its message, or as its
               // class text when the message is null.
               this.errorMessage(null, "Error!", Html.fromHtml(e.getMessage() != null ? e.getMessage() : e.toString()));
		}
    }
	
	/**
	 * Maps each question code to its current text answer; if two questions share a code, the later
	 * one wins.
	 */
	private Map<String, String> cargar() {
		Map<String, String> res= new HashMap<String, String>();
		for (PreguntaView p : pregs) {
			res.put(p.getCod(), p.getResp());
		}
		return res;
	}
	
	// Evalua una expresion en notacion polaca inversa (RPN)
	private float evaluar(String rpn, Map<String, String> valores) {
		float a, b;
		LinkedList<Float> pila= null;
		try {
			pila= new LinkedList<Float>();
			byte fl;
			for (String element : rpn.split(" ")) {
				fl= (byte) element.charAt(0);
				if (fl > 64 && fl < 91) {
					switch(element) {
					case "SORTEADO":
						// SORTEADO gives 1 when a selection exists for the UPM of this movement,
						// and 0 otherwise.
						if (Seleccion.hasSelected(Upm.getId(this.idMovimiento)) == true) {
							pila.add((float) 1);
						} else {
							pila.add((float) 0);
						}
						break;
					default:
						// An empty or non-numeric answer counts as 0, as in Flujo.evaluar.
						try {
							pila.add(Float.valueOf(valores.get(element)));
						} catch (NumberFormatException e) {
							pila.add((float) 0);
						}
						break;
					}
				} else if (fl > 47 && fl < 58) {
					pila.add(Float.parseFloat(element));
				} else {
					b= pila.pollLast();
					if (element.equals("!")) {
						// "!" is the only unary operator: it turns 0 into 1 and any other value
						// into 0.
						pila.add((b == (float) 0) ? (float) 1 : (float) 0);
					} else {
						a= pila.pollLast();
						switch (element) {
						case "+": pila.add(a + b); break;
						case "-": pila.add(a - b); break;
						case "*": pila.add(a * b); break;
						case "/": pila.add(a / b); break;
						case "%": pila.add(a % b); break;
						case "^": pila.add((float) Math.pow(a, b)); break;
						case "=": case "==": pila.add((a == b) ? (float) 1 : (float) 0); break;  
						case "!=": pila.add((a != b) ? (float) 1 : (float) 0); break;
						case "<=": pila.add((a <= b) ? (float) 1 : (float) 0); break;
						case ">=": pila.add((a >= b) ? (float) 1 : (float) 0); break;
						case "<": pila.add((a < b) ? (float) 1 : (float) 0); break;
						case ">": pila.add((a > b) ? (float) 1 : (float) 0); break;
						// && gives 1 only when both values are positive. || gives 1 when their sum
						// is positive, so 1 and -1 give 0.
						case "&&": pila.add((a > 0 && b > 0) ? (float) 1 : (float) 0); break;
						case "||": pila.add(((a + b) > 0) ? (float) 1 : (float) 0); break;
						}
					}
				}
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return pila.getLast();
	}
	
	@Override
	public void onBackPressed() {
		Movimiento movimiento= new Movimiento();
		movimiento.abrir(this.idMovimiento);
		if (this.idNivel == 0) {
			this.irListado(movimiento.get_id_upm());
		} else {
				this.irInformante(movimiento.get_id_upm(), this.idNivel, this.idPadre);
		}
		movimiento.free();
		this.finish();
	}
}
