/*
 * Shows one screen of survey questions for an informant at a given level and saves the answers.
 * onCreate loads the Pregunta rows of the level that have mostrar_ventana = 1, in codigo_pregunta
 * order. It builds one PreguntaView per row into pregs, fills in answers already stored in
 * Encuesta, and turns views on or off depending on the visit type and on whether the informant has
 * a previous informant. On "next", guardar adjusts answers at fixed positions of pregs, checks
 * every view, creates or edits the Informante, stores one Encuesta row per view, then asks Flujo
 * for the next question and returns to the listing or informant screen. Because guardar reads
 * views by index, the question order set by the query must match those positions.
 */
package bo.gob.ine.sice.ece;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import bo.gob.ine.sice.ece.entidades.Catalogo;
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
import bo.gob.ine.sice.ece.preguntas.Autocompletar;
import bo.gob.ine.sice.ece.preguntas.Cerrada;
import bo.gob.ine.sice.ece.preguntas.Decimal;
import bo.gob.ine.sice.ece.preguntas.Fecha;
import bo.gob.ine.sice.ece.preguntas.Foto;
import bo.gob.ine.sice.ece.preguntas.Memoria;
import bo.gob.ine.sice.ece.preguntas.Multiple;
import bo.gob.ine.sice.ece.preguntas.Numero;
import bo.gob.ine.sice.ece.preguntas.PreguntaView;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EncuestaListadoViviendaActivity extends ActionBarActivityNavigator {

    /**
     * Zero means a new informant; guardar replaces it with the id returned by the save, so later
     * steps use the stored row.
     */
    private int idInformante;
    private int idNivel;
    private int idMovimiento;
    private int idPadre;
    /**
     * Set in onCreate from the informant row, or 0 when there is none. A non-zero value locks
     * several questions and selects the previous-visit branches in guardar.
     */
    private int idInformanteAnterior;
    /**
     * Becomes true once any stored answer is found for this informant; onCreateOptionsMenu uses it
     * to decide whether the change-UPM item is shown.
     */
    private boolean discard = false;
    /**
     * One view per question, in the query's codigo_pregunta order. guardar reads fixed positions
     * (0, 1, 3, 4, 11, 16, 20, 21), so the array must be at least 22 long for those branches.
     */
    private PreguntaView[] pregs;
    private Encuesta encuesta;
    /**
     * One button per question, tagged with its index, whose click opens the observation dialog for
     * that question.
     */
    private Button[] buttons;
    /**
     * Index of the question whose observation dialog was opened last; obs() writes into pregs at
     * this index, so it must be set before the dialog returns.
     */
    private int indice = -1;
    /**
     * True for a special revisit or when the movement's revisita is 0 or 10; outside those cases
     * question 15007 is locked.
     */
    private boolean visitaUpm = false;
    /**
     * Stored answer of question 2193, kept so guardar can write it back when that question's code
     * is 997.
     */
    private String codigoAnteriorManzana = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_encuesta_inicial);

        // The four ids come from the launching intent; a missing key gives 0, which for
        // IdInformante means a new informant.
        Bundle bundle = getIntent().getExtras();

        idInformante = bundle.getInt("IdInformante");
        idNivel = bundle.getInt("IdNivel");
        idMovimiento = bundle.getInt("IdMovimiento");
        idPadre = bundle.getInt("IdPadre");

        // Level 0 is the dwelling listing and gets a red action bar; every other level is titled
        // as a survey.
        if (idNivel == 0) {
            getSupportActionBar().setTitle(" Listado");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#dd0000")));
        } else {
            getSupportActionBar().setTitle(" Encuesta");
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        encuesta = new Encuesta();

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_encuesta_inicial);

        Movimiento mov = new Movimiento();
        mov.abrir(idMovimiento);

        // Decides visitaUpm once from the movement row before it is released.
        if (mov.revisitaEspecial(idMovimiento) || mov.get_revisita() == 0 || mov.get_revisita() == 10) {
            visitaUpm = true;
        }

        mov.free();

        // Only questions of this level flagged for display are loaded; the ordering argument below
        // fixes their positions in pregs.
        String query = "id_nivel = " + idNivel + " AND mostrar_ventana = 1";

        Pregunta pregunta = new Pregunta();

        // abrir leaves the cursor on the first row and returns false when no question matches,
        // which ends in an error dialog tagged "finish".
        if (pregunta.abrir(query, "codigo_pregunta")) {
            // Only the first row's instruction is shown, as HTML, before the views are built.
            if (pregunta.get_instruccion() != null) {
                informationMessage(null, "Lea con atenci\u00f3n.", Html.fromHtml(pregunta.get_instruccion()));
            }

            // Both arrays are sized from the row count, so index i stays in range while the
            // do-while walks the rows.
            pregs = new PreguntaView[pregunta.count()];
            buttons = new Button[pregunta.count()];
            int i = 0;

            // A do-while is used because abrir already loaded the first row; siguiente advances
            // and returns false after the last one.
            do {
                String p = pregunta.get_pregunta();

                // The [NOMBRE] placeholder is replaced by the parent informant's description in
                // italics; when idPadre does not open, the text stays as it is.
                Informante informante = new Informante();
                if (informante.abrir(idPadre)) {
                    p = p.replace("[NOMBRE]", "<i>" + informante.get_descripcion() + "</i>");
                }
                informante.free();

                // The question type picks the view class; each constructor gets the id, section,
                // code, text with the name filled in, and type-specific settings.
                switch (pregunta.get_id_tipo_pregunta()) {
                    case Abierta:
                        pregs[i] = new Abierta(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                        break;

                    case Cerrada:
                        Map<Integer, String> respuestas;

                        // Question A_01a takes its options from the child UPMs of the movement's
                        // UPM instead of from the answer table.
                        if (pregunta.get_codigo_pregunta().equals("A_01a")) {
                            respuestas = Upm.getUpmHijo(Upm.getId(idMovimiento));
                        } else {
                            respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());
                        }

                        pregs[i] = new Cerrada(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas, pregunta.get_codigo_especifique(), pregunta.get_codigo_especial());
                        break;

                    case Numero:
                        pregs[i] = new Numero(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                        break;

                    case Decimal:
                        pregs[i] = new Decimal(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial());
                        break;

                    case Multiple:
                        respuestas = Respuesta.getRespuestas(pregunta.get_id_pregunta());

                        pregs[i] = new Multiple(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, respuestas, pregunta.get_codigo_especial());
                        break;

                    case Fecha:
                        pregs[i] = new Fecha(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_codigo_especial());
                        break;

                    case Fotografia:
                        // The photo view gets the movement id and a sequence number one above
                        // informante.getMax().
                        pregs[i] = new Foto(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, idMovimiento, informante.getMax() + 1);
                        break;

                    case Memoria:
                        // Starts as an empty array so the view still gets a list when the movement
                        // row cannot be opened.
                        String[] values = new String[0];

                        Movimiento movimiento = new Movimiento();
                        if (movimiento.abrir(idMovimiento)) {
                            Catalogo catalogo = new Catalogo(Upm.getCodigoUpm(movimiento.get_id_upm()));

                            // The list of blocks for the movement's UPM code is copied into the
                            // array and offered to the Memoria view.
                            values = Upm.getListadoManzanas(Upm.getCodigoUpm(movimiento.get_id_upm())).toArray(values);
                        }

                        movimiento.free();

                        pregs[i] = new Memoria(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_longitud(), pregunta.get_codigo_especial(), values);
                        break;

                    case Autocompletar:
                        // For A_01 and A_01mu the autocomplete source is the movement's UPM code;
                        // other questions use the catalogue set on the question row.
                        if (pregunta.get_codigo_pregunta().equals("A_01") || pregunta.get_codigo_pregunta().equals("A_01mu")) {
                            movimiento = new Movimiento();
                            if (movimiento.abrir(idMovimiento)) {
                                String upmCat = Upm.getCodigoUpm(movimiento.get_id_upm());

                                pregs[i] = new Autocompletar(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, upmCat, pregunta.get_codigo_especial());
                            }
                            movimiento.free();
                        } else {
                            pregs[i] = new Autocompletar(this, pregunta.get_id_pregunta(), pregunta.get_id_seccion(), pregunta.get_codigo_pregunta(), p, pregunta.get_catalogo(), pregunta.get_codigo_especial());
                        }
                        break;

                }

                // Registrar y editar encuesta
                if (encuesta.abrir("id_informante = " + idInformante + " AND id_pregunta = " + pregunta.get_id_pregunta(), null)) {

                    try {
                        // Closed questions restore the answer id and list-based types restore the
                        // answer code; the text, observation and state are then restored for every
                        // type.
                        switch (pregunta.get_id_tipo_pregunta()) {
                            case Cerrada:
                                pregs[i].setIdResp(encuesta.get_id_respuesta());
                                break;

                            case Multiple:
                                pregs[i].setCodResp(encuesta.get_codigo_respuesta());

                            case Autocompletar:
                                pregs[i].setCodResp(encuesta.get_codigo_respuesta());
                                break;
                        }

                        // Keeps the stored answer of question 2193 for guardar, which writes it
                        // back when the question is marked 997.
                        if (pregunta.get_id_pregunta() == 2193) {
                            codigoAnteriorManzana = encuesta.get_respuesta();
                            Log.d("Codigo_anterior1", codigoAnteriorManzana);
                        }

                        pregs[i].setResp(encuesta.get_respuesta());
                        pregs[i].setObservacion(encuesta.get_observacion());
                        pregs[i].setEstado(encuesta.get_apiestado());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any stored answer marks the informant as already recorded, which makes the
                    // change-UPM menu item possible.
                    discard = true;
                }//fin registrar y editar encuesta


                // abrir runs first, so the row is read even for id 0; the other two checks then
                // decide whether a previous informant id is kept or reset to 0.
                if (informante.abrir(idInformante) && idInformante != 0 && informante.get_id_informante_anterior() != null) {
                    idInformanteAnterior = informante.get_id_informante_anterior();
                } else {
                    idInformanteAnterior = 0;
                }


                // Question 2205 is locked when there is no previous informant, unless the movement
                // is a special revisit.
                if (pregunta.get_id_pregunta() == 2205 && idInformanteAnterior == 0 && !mov.revisitaEspecial(idMovimiento)) {
                    PreguntaView.setViewAndChildrenEnabled(pregs[i], false);
                }


                // With a previous informant, these questions keep their carried-over answers and
                // are locked for editing.
                if ((pregunta.get_id_pregunta() == 2193 ||
                        pregunta.get_id_pregunta() == 2194 ||
                        pregunta.get_id_pregunta() == 2195 ||


                        pregunta.get_id_pregunta() == 2196 ||


                        pregunta.get_id_pregunta() == 2197 ||

                        pregunta.get_id_pregunta() == 2198 ||
                        pregunta.get_id_pregunta() == 2199 ||
                        pregunta.get_id_pregunta() == 15357 ||

                        pregunta.get_id_pregunta() == 15350 || pregunta.get_id_pregunta() == 15365 ||

                        pregunta.get_id_pregunta() == 15355

                ) && idInformanteAnterior != 0) {
                    PreguntaView.setViewAndChildrenEnabled(pregs[i], false);
                }

                // Runs after the lock above, so on a special revisit question 2195 becomes
                // editable again even with a previous informant.
                if (mov.revisitaEspecial(idMovimiento) && (pregunta.get_id_pregunta() == 2195)) {
                    PreguntaView.setViewAndChildrenEnabled(pregs[i], true);
                }

                // Outside visitaUpm question 15007 is locked; when no stored answer was found it
                // is also marked NOAPLICA, so guardar's checks skip it.
                if (pregunta.get_id_pregunta() == 15007 && !visitaUpm) {
                    PreguntaView.setViewAndChildrenEnabled(pregs[i], false);
                    if (encuesta.count() == 0) {
                        pregs[i].setEstado(Estado.NOAPLICA);
                    }
                }

                if (pregs[0].getResp().equals("05186899765-A")) {

                    PreguntaView.setViewAndChildrenEnabled(pregs[1], true);
                }

                informante.free();
                encuesta.free();

                // Views are added in the same order as pregs, so what the user sees lines up with
                // the indexes guardar uses.
                layout.addView(pregs[i]);

                buttons[i] = new Button(this);
                buttons[i].setText("Manzano al que se uni\u00f3");

                // The index in the tag lets the one listener class find which question's
                // observation to edit.
                buttons[i].setTag(i);
                buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        indice = (int) view.getTag();

                        // "obs" is the name of the method below that copies the entered
                        // observation into pregs[indice].
                        observationMessage("obs", Html.fromHtml("Introduzca observaci\u00f3n"), pregs[indice].getObservacion(), 13);
                    }
                });//fin onclick observacion
                ++i;
            } while (pregunta.siguiente());

            // Focus starts on the first question once every view exists.
            pregs[0].setFocus();
        } else {
            errorMessage("finish", "Error!", Html.fromHtml("No se encontraron preguntas."));
        }

        pregunta.free();
    }//fin oncreate

    /**
     * Copies the inherited observation text into the question last picked by an observation
     * button; it depends on indice set by that click.
     */
    public void obs() {
        pregs[indice].setObservacion(observation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_encuesta_inicial, menu);
        // The change-UPM item is hidden above level 1 or when nothing is stored yet, and again for
        // level 0. So it shows only at level 1 with stored answers; for example idNivel 0 with
        // discard true stays hidden.
        if (idNivel > 1 || !discard) {
            MenuItem item = menu.findItem(R.id.action_change);
            item.setVisible(false);
        }

        if (idNivel == 0) {
            MenuItem item = menu.findItem(R.id.action_change);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resul = true;

        switch (item.getItemId()) {
            case R.id.action_change:
                // Builds a non-cancelable dialog with a spinner of UPM codes for the user's
                // project and assignment.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("UPM");

                final Spinner upmSpinner = new Spinner(this);

                ArrayList<String> spinnerArray = new ArrayList<>();
                final Upm upm = new Upm();
                ArrayList<Map<String, Object>> values = upm.obtenerListado(Usuario.getProyecto(), String.valueOf(Usuario.getAsignacion()));

                for (Map<String, Object> map : values) {
                    spinnerArray.add(map.get("codigo").toString());
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                upmSpinner.setAdapter(spinnerArrayAdapter);

                dialog.setView(upmSpinner);

                dialog.setCancelable(false);
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The selected code is looked up again to get the UPM row, since the
                        // spinner holds only the code text.
                        Upm upm = new Upm();

                        if (upm.abrir("codigo = '" + upmSpinner.getSelectedItem() + "'", null)) {
                            Informante informante = new Informante();

                            if (informante.abrir(idInformante)) {
                                // Level and parent are read before editing so navigation after the
                                // save uses the values the informant had.
                                int nivel = informante.get_id_nivel();
                                int idP = informante.get_id_informante_padre();

                                informante.editar();
                                informante.set_id_upm(upm.get_id_upm());

                                // At level 1 the code is rebuilt from the new UPM code plus the
                                // last five characters of the old one. For example "1234-005A"
                                // with new UPM "5678" becomes "5678-005A". A code shorter than
                                // five characters makes substring throw.
                                if (informante.get_id_nivel() == 1) {
                                    String cod = informante.get_codigo();

                                    cod = upm.get_codigo() + cod.substring(cod.length() - 5, cod.length());

                                    informante.set_codigo(cod);
                                }

                                informante.guardar();

                                // After the move, the user goes to the listing of the new UPM
                                // (level 0) or to the informant list under the old parent; this
                                // screen then closes.
                                if (idNivel == 0) {
                                    irListado(upm.get_id_upm());
                                } else {
                                    irInformante(upm.get_id_upm(), nivel, idP);
                                }

                                finish();
                            } else {
                                errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 el informante."));
                            }
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
                        }

                        upm.free();
                    }
                });

                // Cancel only closes the dialog; nothing is changed.
                dialog.setNegativeButton("Cancelar", null);

                AlertDialog alert = dialog.create();
                alert.show();
                break;

            case R.id.action_previous:
                // Asks before leaving; "ir_atras" names the method below that leaves without
                // saving.
                decisionMessage("ir_atras", null, "\u00bfDesea salir?", Html.fromHtml("No se guardar\u00e1n los datos"));
                break;

            case R.id.action_next:
                // Saving also validates and navigates; the menu call returns true whether or not
                // guardar succeeds.
                guardar();

                break;

            default:
                resul = super.onOptionsItemSelected(item);
        }

        return resul;
    }

    /**
     * Marks the informant ANULADO instead of deleting it, then returns to the listing (level 0) or
     * to the informant list of the parent.
     */
    public void descartar() {
        Informante informante = new Informante();

        if (informante.abrir(idInformante)) {
            // A level-2 informant whose code parses to 1 cannot be annulled; a code that is not a
            // number makes parseInt throw.
            if (informante.get_id_nivel() == 2 && Integer.parseInt(informante.get_codigo()) == 1) {
                errorMessage(null, "Error!", Html.fromHtml("No puede eliminar al Jefe de hogar."));
                informante.free();
            } else {
                informante.editar();
                informante.set_apiestado(Estado.ANULADO);
                informante.guardar();
                informante.free();

                if (idNivel == 0) {
                    irListado(Movimiento.get_upm(idInformante));
                } else {
                    irInformante(Movimiento.get_upm(idInformante), idNivel, idPadre);
                }

                finish();
            }
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 el informante."));
        }
    }

    /**
     * Returns to the listing of the movement's UPM without saving anything on this screen.
     */
    public void ir_atras() {
        Movimiento movimiento = new Movimiento();
        movimiento.abrir(idMovimiento);
        irListado(movimiento.get_id_upm());
        movimiento.free();

        finish();
    }

    /**
     * Back also leaves without saving, but level 0 returns to the listing and other levels to the
     * informant list of the parent.
     */
    @Override
    public void onBackPressed() {
        Movimiento movimiento = new Movimiento();
        movimiento.abrir(idMovimiento);
        if (idNivel == 0) {
            irListado(movimiento.get_id_upm());
        } else {
            irInformante(movimiento.get_id_upm(), idNivel, idPadre);
        }
        movimiento.free();
        finish();
    }

    /**
     * Adjusts answers, validates every view, saves the informant and its answers, then navigates.
     * Any failed check shows a message and returns before anything is stored.
     */
    public void guardar() {
        try {
            Map<String, String> valores = null;

            // With no previous informant and no special revisit, pregs[16] is derived from
            // pregs[11]. If pregs[11] is "1", an empty answer or one at most 1 becomes "1" and a
            // larger value is kept; otherwise it becomes "0". Example: "3" stays, "" turns into
            // "1".
            if (idInformanteAnterior == 0 && !Movimiento.revisitaEspecial(idMovimiento)) {
                pregs[16].setEstado(Estado.INSERTADO);

                if (pregs[11].getResp().equals("1")) {
                    if (pregs[16].getResp().isEmpty() || Integer.valueOf(pregs[16].getResp()) <= 1) {
                        pregs[16].setResp("1");
                    }

                    if (pregs[20].getEstado().equals(Estado.NOAPLICA) || !pregs[21].getEstado().equals(Estado.NOAPLICA)) {
                    }
                } else {
                    pregs[16].setResp("0");
                }

            }


            // The panel number of the movement's UPM picks between the branches below; 26 is the
            // limit they compare against.
            int idPanel = Upm.getPanel(Upm.getId(idMovimiento));


            // With a previous informant, a missing or -1 code in positions 0, 3, 4, 20 or 21 on a
            // panel below 27 marks those views NOAPLICA and fills set codes, so the required-value
            // check below skips them.
            if (idInformanteAnterior != 0 && (pregs[3].getCodResp() == null ||
                    pregs[4].getCodResp() == null ||
                    pregs[20].getCodResp() == null ||
                    pregs[21].getCodResp() == null || pregs[0].getCodResp() == null ||
                    pregs[3].getCodResp().equals("-1") ||
                    pregs[0].getCodResp().equals("-1") ||
                    pregs[3].getCodResp().equals("-1.0") ||
                    pregs[4].getCodResp().equals("-1") ||
                    pregs[4].getCodResp().equals("-1.0") ||
                    pregs[20].getCodResp().equals("-1") ||
                    pregs[20].getCodResp().equals("-1.0") ||
                    pregs[21].getCodResp().equals("-1"))

                    ) {
                if (idPanel < 27) {

                    pregs[0].setEstado(Estado.NOAPLICA);
                    pregs[3].setEstado(Estado.NOAPLICA);
                    pregs[3].setEstado(Estado.NOAPLICA);
                    pregs[4].setEstado(Estado.NOAPLICA);
                    pregs[20].setEstado(Estado.NOAPLICA);
                    pregs[21].setEstado(Estado.NOAPLICA);
                    pregs[0].setCodResp("0");
                    pregs[3].setCodResp("997");
                    pregs[4].setCodResp("997");
                    pregs[4].setResp("No aplica");
                }
            }

            // With a previous informant, code 2 or 3 in pregs[11] marks positions 20 and 21
            // NOAPLICA.
            if (idInformanteAnterior != 0 && (
                    pregs[11].getCodResp().equals("2") ||
                            pregs[11].getCodResp().equals("3")

            )
                    ) {
                pregs[20].setEstado(Estado.NOAPLICA);
                pregs[21].setEstado(Estado.NOAPLICA);
            } else if (idInformanteAnterior != 0 && pregs[11].getCodResp().equals("1") &&

                    pregs[20].getEstado().equals(Estado.NOAPLICA) &&
                    pregs[21].getEstado().equals(Estado.NOAPLICA) && idPanel > 26) {

                ArrayList<Map<String, Object>> valoresLista = Informante.obtenerPrimeraRespuesta(Movimiento.get_upm(idInformante), idInformante);

                if (valoresLista != null && valoresLista.size() > 0 && valoresLista.get(0).get("respuesta1") != null) {
                    // The same stored value serves as the answer id and, as text, is compared with
                    // the view's code; only a different value replaces the answer and marks it
                    // ELABORADO.
                    int idRespuesta = Integer.parseInt(String.valueOf(valoresLista.get(0).get("respuesta1")));

                    String codigoRespuesta1 = String.valueOf(valoresLista.get(0).get("respuesta1"));

                    if ((!codigoRespuesta1.equals(pregs[20].getCodResp()))) {
                        pregs[20].setEstado(Estado.ELABORADO);
                        pregs[20].setIdResp(idRespuesta);
                    }
                }

                if (valoresLista != null && valoresLista.size() > 0 && valoresLista.get(0).get("respuesta2") != null) {
                    int idRespuesta = Integer.parseInt(String.valueOf(valoresLista.get(0).get("respuesta2")));

                    String codigoRespuesta2 = String.valueOf(valoresLista.get(0).get("respuesta2"));

                    if ((!codigoRespuesta2.equals(pregs[21].getCodResp()))) {
                        pregs[21].setEstado(Estado.ELABORADO);
                        pregs[21].setIdResp(idRespuesta);
                    }
                }
            }

            // Views marked NOAPLICA, SENIEGA or NOSABE are skipped. Validation stops at the first
            // failing view, focusing it, so later views are not checked.
            for (PreguntaView p : pregs) {
                if (p.getEstado() == Estado.NOAPLICA || p.getEstado() == Estado.SENIEGA || p.getEstado() == Estado.NOSABE) {
                    continue;
                }

                // A code of -1 or -1.0 means nothing was entered or selected.
                if (p.getCodResp().equals("-1") || (p.getCodResp().equals("-1.0"))) {
                    errorMessage(null, "Error!", Html.fromHtml(p.getCod() + " Debe introducir/seleccionar un valor."));
                    p.setFocus();
                    return;
                }

                Pregunta pregunta = new Pregunta();

                if (!pregunta.abrir(p.getId())) {
                    errorMessage(null, "Error!", Html.fromHtml("No existe la pregunta."));
                    return;
                }

                // Number and decimal answers must lie within the question's limits; a limit of 0
                // is ignored. For example, minimum 0 and maximum 120 reject 130 but accept any
                // lower value. A value that cannot be parsed shows the same message.
                if (p instanceof Numero || p instanceof Decimal) {
                    try {
                        if ((Float.parseFloat(p.getCodResp()) < pregunta.get_minimo() && pregunta.get_minimo() > 0) || (Float.parseFloat(p.getCodResp()) > pregunta.get_maximo() && pregunta.get_maximo() > 0)) {
                            errorMessage(null, "Error!", Html.fromHtml(String.format("El valor de " + pregunta.get_codigo_pregunta() + " debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo())));
                            p.setFocus();
                            pregunta.free();
                            return;
                        }
                    } catch (Exception e) {
                        errorMessage(null, "Error!", Html.fromHtml(String.format("El valor de " + pregunta.get_codigo_pregunta() + " debe estar entre %d y %d", pregunta.get_minimo(), pregunta.get_maximo())));
                        p.setFocus();
                        pregunta.free();
                        return;
                    }

                } else if (p instanceof Abierta || p instanceof Memoria) {
                    // For open and memory views the code is read as a number and must reach minimo
                    // when minimo is above 0; a parse failure here goes to the outer catch.
                    if (Float.parseFloat(p.getCodResp()) < pregunta.get_minimo() && pregunta.get_minimo() > 0) {
                        errorMessage(null, "Error!", Html.fromHtml(String.format("La longitud de " + pregunta.get_codigo_pregunta() + " debe ser %d", pregunta.get_minimo())));
                        p.setFocus();
                        pregunta.free();
                        return;
                    }
                }

                // S1A_01 needs at least two space-separated words, so "Ana" fails and "Ana Rojas"
                // passes.
                if (p.getCod().equals("S1A_01") && p.getResp().split(" ").length < 2) {
                    errorMessage(null, "Error de consistencia!", Html.fromHtml("Ingrese el nombre completo"));
                    p.setFocus();
                    pregunta.free();
                    return;
                }

                // Consistency rules run only at level 0. The map of answers is built once, on the
                // first rule, and reused for the rest of the loop.
                if (pregunta.get_rpn() != null && idNivel == 0) {
                    if (valores == null) {
                        valores = cargar();
                    }

                    // A result of 0 means the rule failed; the first six characters of the stored
                    // message are cut off before showing it.
                    if (evaluar(pregunta.get_rpn(), valores) == 0) {
                        errorMessage(null, "Error de consistencia!", Html.fromHtml(pregunta.get_mensaje().substring(6)));
                        p.setFocus();
                        pregunta.free();

                        return;
                    }
                }


                pregunta.free();
            }

            Informante informante = new Informante();

            boolean nuevo = false;
            boolean editar = false;

            // Id 0 creates a row; otherwise the stored row is opened for editing and its change
            // time is set in epoch seconds.
            if (idInformante == 0) {
                nuevo = informante.nuevo();
            } else {
                informante.abrir(idInformante);
                editar = informante.editar();
                informante.set_fecmod(System.currentTimeMillis() / 1000);
            }

            if (nuevo || editar) {
                informante.set_id_movimiento(idMovimiento);
                if (idPadre > 0) {
                    informante.set_id_informante_padre(idPadre);
                }

                informante.set_id_nivel(idNivel);

                String codigo;

                // At level 1 the code starts from a UPM code: for a new informant it comes from
                // the movement, otherwise from the informant's own UPM, or the movement's when
                // that is null.
                if (idNivel == 1) {
                    if (nuevo) {
                        codigo = Upm.getCodigo(idMovimiento);
                    } else {
                        Upm upm = new Upm();

                        if (informante.get_id_upm() == null) {
                            if (!upm.abrir(Movimiento.get_upm(idInformante))) {
                                informante.free();
                                errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
                                return;
                            }

                            codigo = upm.get_codigo();
                        } else {
                            if (!upm.abrir(informante.get_id_upm())) {
                                informante.free();
                                errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
                                return;
                            }

                            codigo = upm.get_codigo();
                        }

                        upm.free();
                    }

                    if (codigo == null) {
                        informante.free();
                        errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la UPM."));
                        return;
                    }

                    // The first answer is left-padded to three digits and the second is appended.
                    // For example base "1234", "5" and "A" give "1234-005A", and "12" gives
                    // "1234-012A".
                    switch (pregs[0].getResp().length()) {
                        case 1:
                            codigo += "-00" + pregs[0].getResp();
                            break;
                        case 2:
                            codigo += "-0" + pregs[0].getResp();
                            break;
                        default:
                            codigo += "-" + pregs[0].getResp();
                            break;
                    }

                    codigo += pregs[1].getResp();

                    // The duplicate check passes this informant's own id so re-saving it does not
                    // count as a clash.
                    if (Informante.exists(codigo, informante.get_id_informante(), idMovimiento)) {
                        informante.free();
                        errorMessage(null, "Error!", Html.fromHtml("El folio ya existe."));

                        return;
                    }
                } else {
                    // Other levels use "999" for a new informant and keep the existing code when
                    // editing.
                    if (nuevo) {
                        codigo = "999";
                    } else {
                        codigo = informante.get_codigo();
                    }
                }

                informante.set_codigo(codigo);
                // The first answer is stored as the description for now; after the answers are
                // saved it is replaced by all answers joined.
                informante.set_descripcion(pregs[0].getResp());

                if (nuevo) {
                    informante.set_usucre(Usuario.getLogin());
                } else {
                    informante.set_usumod(Usuario.getLogin());
                }

                // Each level has its own save call; each returns the new or existing id, and a
                // value above 0 means success.
                switch (idNivel) {
                    case 0:
                        idInformante = informante.guardarLV(idMovimiento);
                        break;
                    case 1:
                        idInformante = informante.guardar();
                        break;
                    default:
                        idInformante = informante.guardar(idPadre);
                }

                if (idInformante > 0) {
                    String respuesta = "";

                    // Each view is stored as an Encuesta row, editing an existing row for this
                    // informant and question or creating one.
                    for (PreguntaView preg : pregs) {
                        if (encuesta.abrir("id_informante = " + idInformante + " AND id_pregunta = " + preg.getId(), null)) {
                            encuesta.editar();
                        } else {
                            encuesta.nuevo();
                        }

                        encuesta.set_id_movimiento(idMovimiento);
                        encuesta.set_id_informante(idInformante);
                        encuesta.set_id_pregunta(preg.getId());
                        encuesta.set_id_respuesta(preg.getIdResp());
                        encuesta.set_codigo_respuesta(preg.getCodResp());

                        // When question 2193 carries code 997, the answer loaded in onCreate is
                        // saved in place of the view's text, or "0" when it was blank.
                        if (preg.getId() == 2193 && preg.getCodResp().equals("997")) {
                            codigoAnteriorManzana = codigoAnteriorManzana.trim().length() == 0 ? "0" : codigoAnteriorManzana;

                            encuesta.set_respuesta(codigoAnteriorManzana);
                            preg.setResp(codigoAnteriorManzana);
                            Log.d("Codigo_anterior", codigoAnteriorManzana);
                        } else {
                            encuesta.set_respuesta(preg.getResp());
                        }

                        encuesta.set_observacion(preg.getObservacion());
                        encuesta.set_usucre(Usuario.getLogin());
                        encuesta.set_apiestado(preg.getEstado());

                        encuesta.guardar();

                        // Answers whose code is 997, 998 or 999 are left out of the description.
                        // For example answers "12" and "A" plus one coded 997 give "12 A ".
                        if (!preg.getCodResp().equals("997") && !preg.getCodResp().equals("998") && !preg.getCodResp().equals("999")) {
                            respuesta += preg.getResp() + " ";
                        }

                        if (preg.getId() == 2193 && preg.getCodResp().equals("997")) {
                            respuesta += codigoAnteriorManzana + " ";
                        }
                    }

                    // finish only marks the activity to close; the rest of the method still runs.
                    finish();

                    encuesta.free();

                    if (informante.abrir(idInformante) && informante.editar()) {
                        informante.set_descripcion(respuesta);
                        informante.guardar();
                    }

                    // The next step is found from the last answered question; a first element
                    // above 0 means the flow goes on.
                    int idPregunta = Encuesta.ultima(idInformante);

                    int[] idSiguiente = new Flujo().siguiente(idInformante, idPregunta);

                    if (idSiguiente[0] > 0) {
                        Pregunta pregunta = new Pregunta();

                        if (pregunta.abrir(idSiguiente[0])) {
                            if (idNivel == 0) {
                                // At level 0 the omitted-dwelling rule runs before returning to
                                // the listing of the informant's UPM.
                                actualizaLvOmitidas(idInformante);

                                irListado(Movimiento.get_upm(idInformante));
                            } else if (informante.abrir(idInformante)) {
                                // The informant's own UPM is used when it has one, otherwise the
                                // movement's UPM.
                                if (informante.get_id_upm() == null) {
                                    irInformante(Movimiento.get_upm(idInformante), idNivel, idPadre);
                                } else {
                                    irInformante(informante.get_id_upm(), idNivel, idPadre);
                                }
                            } else {
                                errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 el informante."));
                            }

                            finish();
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontr\u00f3 la pregunta."));
                        }

                        pregunta.free();
                    } else {
                        errorMessage(null, "Error!", Html.fromHtml("Final inesperado."));
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se pudo guardar."));
                }
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el informante."));
            }

            informante.free();
        } catch (Exception ex) {
            ex.printStackTrace();

            errorMessage(null, "Error!", Html.fromHtml(ex.getMessage() == null ? "" : ex.getMessage()));
        }
    }

    /**
     * Maps each question code to its answer code for the consistency rules; a repeated code keeps
     * the later view's value.
     */
    private Map<String, String> cargar() {
        Map<String, String> res = new HashMap<>();

        for (PreguntaView p : pregs) {
            res.put(p.getCod(), p.getCodResp());
        }

        return res;
    }


    /**
     * At level 0, a dwelling whose answer to 2200 is 1 and to 15355 is 1, in a UPM that already
     * has a selection, is marked selected and added to the survey. A missing answer counts as 0; a
     * non-numeric one makes parseInt throw.
     */
    private void actualizaLvOmitidas(int idInformantee) {

        Integer respuestaUsoVivienda = Integer.parseInt(Encuesta.getRespuesta(idInformantee, 2200) == null ? "0" : Encuesta.getRespuesta(idInformantee, 2200));

        Integer respuestaOmitida = Integer.parseInt(Encuesta.getRespuesta(idInformantee, 15355) == null ? "0" : Encuesta.getRespuesta(idInformantee, 15355));

        if (Seleccion.hasSelected(Upm.getId(idMovimiento)) && (respuestaUsoVivienda == 1) && (respuestaOmitida == 1)) {
            // actualiza el informante a seleccionado
            Informante.actuazaSeleccion(idInformantee);

            // adiciona el informante omitido a la encuesta
            Seleccion.adicionarOmitidaEncuesta(idInformantee);
        }
    }


    /**
     * Evaluates a rule in postfix form with tokens split on single spaces. A token starting with
     * A–Z is a value name, one starting with a digit is a number, and anything else is an
     * operator. For example "EDAD 18 >=" with EDAD "20" gives 1.
     */
    private float evaluar(String rpn, Map<String, String> valores) {
        LinkedList<Float> pila = null;

        try {
            pila = new LinkedList<>();

            String[] elements = rpn.split(" ");

            for (String element : elements) {
                // Only the first character of the token picks the branch, so a name must start
                // with an uppercase letter.
                byte fl = (byte) element.charAt(0);

                if (fl > 64 && fl < 91) {

                    switch (element) {

                        case "SORTEADO":

                            // SORTEADO is 1 when the movement's UPM already has a selection,
                            // otherwise 0.
                            if (Seleccion.hasSelected(Upm.getId(idMovimiento))) {
                                pila.add((float) 1);
                            } else {
                                pila.add((float) 0);
                            }

                            break;

                        default:
                            // A name that is missing from valores makes Float.valueOf throw a
                            // NullPointerException. This catch block does not handle it, so it
                            // reaches the catch in guardar. An empty or non-numeric answer
                            // counts as 0, as in Flujo.evaluar.
                            try {
                                pila.add(Float.valueOf(valores.get(element)));
                            } catch (NumberFormatException e) {
                                pila.add((float) 0);
                            }
                    }

                } else if (fl > 47 && fl < 58) {
                    pila.add(Float.parseFloat(element));
                } else {
                    // The top of the stack is the right operand, so "A 3 -" computes A minus 3.
                    float val2 = pila.pollLast();

                    // "!" is the only unary operator: it pushes 1 for 0 and 0 for anything else.
                    if (element.equals("!")) {
                        pila.add((float) (val2 == 0 ? 1 : 0));
                    } else {
                        float val1 = pila.pollLast();

                        switch (element) {
                            case "+":
                                pila.add(val1 + val2);
                                break;

                            case "-":
                                pila.add(val1 - val2);
                                break;

                            case "*":
                                pila.add(val1 * val2);
                                break;

                            case "/":
                                pila.add(val1 / val2);
                                break;

                            case "%":
                                pila.add(val1 % val2);
                                break;

                            case "^":
                                pila.add((float) Math.pow(val1, val2));
                                break;

                            case "=":
                            case "==":
                                pila.add((float) (val1 == val2 ? 1 : 0));
                                break;

                            case "!=":
                                pila.add((float) (val1 != val2 ? 1 : 0));
                                break;

                            case "<=":
                                pila.add((float) (val1 <= val2 ? 1 : 0));
                                break;

                            case ">=":
                                pila.add((float) (val1 >= val2 ? 1 : 0));
                                break;

                            case "<":
                                pila.add((float) (val1 < val2 ? 1 : 0));
                                break;

                            case ">":
                                pila.add((float) (val1 > val2 ? 1 : 0));
                                break;

                            // Logic works on numbers: && needs both operands above 0, and || needs
                            // their sum above 0, so 1 and -1 give 0.
                            case "&&":
                                pila.add((float) ((val1 > 0 && val2 > 0) ? 1 : 0));
                                break;

                            case "||":
                                pila.add((float) ((val1 + val2) > 0 ? 1 : 0));
                                break;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The last value left on the stack is the result; the caller treats 0 as a failed rule.
        return pila.getLast();
    }//Fin evaluar

}//Fin clase
