package bo.gob.ine.sice.ece;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import bo.gob.ine.sice.ece.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ece.adaptadores.AdapterMove;
import bo.gob.ine.sice.ece.adaptadores.ListadoViviendasAdapter;
import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.EncuestaAnterior;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.InformanteAnterior;
import bo.gob.ine.sice.ece.entidades.Movimiento;
import bo.gob.ine.sice.ece.entidades.Seleccion;
import bo.gob.ine.sice.ece.entidades.Upm;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements AdapterEvents and AdapterMove so the list adapter can report taps (onItemClick,
 * onLongItemClick) and up or down moves (onLeft, onRight) back here by row position.
 */
public class ListadoViviendasActivity extends ActionBarActivityNavigator
        implements AdapterEvents, AdapterMove {

    /**
     * idUpm comes from the intent and idMovimiento is resolved from it. nroRevisita is read from
     * the movement, and reciclada is read from the Upm in verificaVivienda. codigo holds the
     * position that ordenManual picked, for mover to read later.
     */
    private int idUpm, idMovimiento, nroRevisita, reciclada, codigo;
    private ListView list;
    /**
     * id_informante of the row that a pending action targets. The context menu sets it, and so
     * does the first tap of a replacement. It is null when no action is pending.
     */
    private Integer idTemp = null;
    /**
     * Replacement mode for onItemClick. null means a tap opens the dwelling. "DESELECCIONAR" waits
     * for a selected row to drop. "SELECCIONAR" waits for the row that replaces it.
     */
    private String seleccionable = null;

    // Atributo del tipo ArrayList
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();

    /**
     * The order of steps matters: the movement id has to exist before its revisit number can be
     * read, and both are needed before cargarListado builds its flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);
        list = (ListView) findViewById(R.id.list_view);
        // The launching intent must carry the "IdUpm" extra, because getExtras() returns null when
        // the intent has no extras.
        idUpm = getIntent().getExtras().getInt("IdUpm");
        // Picks the movement that belongs to this UPM under the logged-in user's current
        // assignment.
        idMovimiento = Movimiento.get_movimiento(idUpm, Usuario.getAsignacion());

        getSupportActionBar().setTitle("  Listado de Viviendas");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_lv)));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        Movimiento movimiento = new Movimiento();
        // abrir returns false when no record matches. errorMessage does not return, so
        // cargarListado and verificaVivienda still run after a missing movement.
        if(movimiento.abrir(idMovimiento)) {
            nroRevisita = movimiento.get_revisita();
            movimiento.free();
        } else
            errorMessage("finish", "Error!", Html.fromHtml("No se encontró el movimiento."));

        // The list is loaded first. verificaVivienda may then open a dialog that offers to copy in
        // the earlier dwellings.
        cargarListado();
        verificaVivienda();

        // Cuando se haga LongClick se desplegará el menú contextual
        registerForContextMenu(list);
    }

    /**
     * Decides whether to offer the copy of earlier dwellings. verifica becomes 1 when the revisit
     * number is above 0 and Movimiento.verificaViviendas reports false. It becomes 2 when the UPM
     * is recycled and that same check is false. Because the UPM test runs second, a recycled UPM
     * with nroRevisita 3 and no match ends at 2 and shows the recycled message.
     */
    private void verificaVivienda() {
        int verifica = 0;

        Movimiento movimiento = new Movimiento();
        if(movimiento.abrir(idMovimiento)) {
            // Reads nroRevisita again so the revisit test uses the value just read from the
            // movement.
            nroRevisita = movimiento.get_revisita();
            if(nroRevisita > 0 && !Movimiento.verificaViviendas(idMovimiento))
                verifica = 1;
            movimiento.free();
        } else
            errorMessage("finish", "Error!", Html.fromHtml("No se encontró el movimiento."));

        Upm upm = new Upm();
        if(upm.abrir(idUpm)) {
            reciclada = upm.get_reciclada();
            if(reciclada == 1 && !Movimiento.verificaViviendas(idMovimiento))
                verifica = 2;
            upm.free();
        } else
            errorMessage("finish", "Error!", Html.fromHtml("No se encontró la Upm."));

        // Both messages pass the key cargar_viviendas_anteriores, which matches the public method
        // that starts InsertaViviendasAnteriores.
        if(verifica == 1)
            informationMessage("cargar_viviendas_anteriores", "INFORMACIÓN", Html.fromHtml("Se detectaron viviendas de la anterior visita."));
        else if(verifica == 2)
            informationMessage("cargar_viviendas_anteriores", "INFORMACIÓN", Html.fromHtml("Se detectaron viviendas anteriores (UPM reciclada)."));

        // Rebuilds the options menu so onCreateOptionsMenu sees reciclada, which was only set just
        // above.
        invalidateOptionsMenu();
    }

    /**
     * Hides draw, undo draw and replace selection in three cases: revisits 1 to 7, the first visit
     * of a recycled UPM, or a movement that is not accepted. For example, nroRevisita 3 hides
     * them, and nroRevisita 8 on an accepted movement shows them. nroRevisita 0 with reciclada 0
     * on an accepted movement also shows them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listado, menu);

        if(((nroRevisita > 0 && nroRevisita < 8) || (reciclada == 1 && nroRevisita == 0)) || !Movimiento.isAccepted(idMovimiento)) {
            MenuItem mi = menu.findItem(R.id.action_sortear); mi.setVisible(false);
            mi = menu.findItem(R.id.action_deshacer); mi.setVisible(false);
            mi = menu.findItem(R.id.action_reemplazar_seleccion); mi.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ok stays true for every item handled here. Only the default case hands the result to the
        // base class.
        boolean ok = true;
        switch(item.getItemId()) {
            case R.id.action_add:
                agregarListado();
                break;
            case R.id.action_sortear:
                // The draw may run only once per UPM. Seleccion.hasSelected reports whether it
                // already happened, and a new draw is refused until it is undone.
                if(Seleccion.hasSelected(idUpm))
                    errorMessage(null, "Error!", Html.fromHtml("Ya realizó el sorteo de viviendas."));
                else {
                    Seleccion.sortear(idUpm);
                    cargarListado();
                }
                break;
            case R.id.action_deshacer:
                if(Seleccion.hasSelected(idUpm)) {
                    Seleccion.deshacer(idUpm);
                    cargarListado();
                }
                else
                    errorMessage(null, "Error!", Html.fromHtml("No queda nada por deshacer."));
                break;
            case R.id.action_borrar_todo:
                if(Seleccion.hasSelected(idUpm)) {
                    // Deleting all dwellings is refused while a draw exists. The early return
                    // gives the same result as break, because ok is still true.
                    errorMessage(null, "Error!", Html.fromHtml("Debe deshacer el sorteo de viviendas."));
                    return true;
                } else
                    decisionMessage("borrar", null, "Confirmar", Html.fromHtml("Se eliminarán todas las viviendas."));
                break;
            case R.id.action_reemplazar_seleccion:
                if(Seleccion.hasSelected(idUpm)) {
                    // Starts the two-tap replacement handled in onItemClick. The next tap must
                    // pick a row whose state begins with SELECCIONADO.
                    seleccionable = "DESELECCIONAR";
                    informationMessage(null, "INFORMACIÓN", Html.fromHtml("Seleccione la vivienda que será DESELECCIONADA."));
                } else
                    errorMessage(null, "Error!", Html.fromHtml("Debe hacer el sorteo primero."));
                break;
            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }
        return ok;
    }

    /**
     * Resolves the movement for the UPM and assignment again, and refuses to add when there is
     * none. For UPM type 2, adding is blocked when the revisit is 0 or 10. In any other case it
     * opens the dwelling form and closes this list.
     */
    private void agregarListado() {
        Integer id = Movimiento.get_movimiento(idUpm, Usuario.getAsignacion());

        if(id == null) {
            errorMessage(null, "Error!", Html.fromHtml("UPM no asignada."));
            return;
        }

        Upm upm = new Upm();
        // The return values of both abrir calls are not checked. The getters below read whatever
        // record each object holds.
        upm.abrir(idUpm); // Obtener tipo
        Movimiento mov = new Movimiento();
        mov.abrir(idMovimiento); // Obtener revisita

        if(upm.get_id_tipo() == 2 &&
                (mov.get_revisita() == 0 || mov.get_revisita() == 10)) {
            errorMessage(null, "Error!", Html.fromHtml("Las viviendas tienen que ser llenadas en la UPM Titular"));
        } else {
            // Passes 0 as the first argument, where onItemClick passes an existing id_informante.
            // The movement id is the one just resolved.
            irEncuestaListadoVivienda(0, 0, id, 0);
            finish();
        }

        // Both records are freed after either branch, so the error path also releases them.
        upm.free(); mov.free();
    }

    /**
     * Replaces valores and builds a new adapter on each call. The boolean flag is true when a draw
     * exists, when nroRevisita is above 0 on a UPM that is not recycled, or on the first visit of
     * a recycled UPM. For example, nroRevisita 0 with reciclada 0 and no draw gives false. Any
     * exception is shown as an error, with empty text when it has no message.
     */
    private void cargarListado() {
        try {
            Informante informante = new Informante();
            valores = informante.obtenerListadoViviendas(idUpm, 0,
                    (Seleccion.hasSelected(idUpm) || (nroRevisita > 0 && reciclada == 0) || (nroRevisita == 0 && reciclada == 1)));
            ListadoViviendasAdapter adapter = new ListadoViviendasAdapter(this, valores);
            list.setAdapter(adapter);
        } catch(Exception exp) {
            exp.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml(exp.getMessage() == null ? "" : exp.getMessage()));
        }
    }

    // Si se pulsa sobre una vivienda navega a la vivienda para editar su información básica
    @Override
    public void onItemClick(int mPosition) {
        // Rows are looked up by position in valores, which cargarListado also gave the adapter, so
        // the index and the shown row match.
        Map<String, Object> values = valores.get(mPosition);

        try {
            // In normal mode a tap opens the dwelling's basic data for editing and closes the
            // list, but only when the informant record exists.
            if(seleccionable == null) { // Si no hay reemplazo
                Informante informante = new Informante();
                // The casts need each row map to hold Integer values under id_informante and
                // id_movimiento.
                if(informante.abrir((int)values.get("id_informante"))) {
                    irEncuestaListadoVivienda((int)values.get("id_informante"), 0, (int)values.get("id_movimiento"), 0);
                    finish();
                }
                else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            } else { // Si se está reemplazando
                // First tap: any state starting with SELECCIONADO is accepted, so rows marked
                // SELECCIONADO2 by an earlier replacement qualify too. Only the in-memory map is
                // set to DESELECCIONADO, which stops a second pick of the same row. The database
                // changes only on the second tap.
                if(values.get("apiestado").toString().startsWith("SELECCIONADO") && seleccionable.equals("DESELECCIONAR")) {
                    idTemp = (int)values.get("id_informante");
                    values.put("apiestado", "DESELECCIONADO"); // Ya no se aparecerá SELECCIONADO
                    seleccionable = "SELECCIONAR"; // Pedir SELECCIONAR
                    informationMessage(null, "INFORMACIÓN", Html.fromHtml("Seleccione la nueva vivienda SELECCIONADA."));
                } else if(Informante.isSelectable((int)values.get("id_informante")) &&
                        values.get("apiestado").equals("ELABORADO") && seleccionable.equals("SELECCIONAR")) {
                    if(values.get("apiestado").toString().startsWith("SELECCIONADO"))
                        errorMessage(null, "ERROR", Html.fromHtml("No puede elegir una vivienda SELECCIONADA."));
                    else {
                        Informante informante = new Informante();
                        // The row tapped first is cleared before the new one is marked. If editing
                        // fails, Informante.cerrar() releases the record and an error is shown; a
                        // first row not cleared leaves the new one unmarked.
                        if (informante.abrir(idTemp)) {
                            if (informante.editar()) {
                                informante.set_apiestado(Estado.DESELECCIONADO);
                                informante.guardar();
                                idTemp = null;
                                // values still points at the tapped row's map from the list before
                                // this reload, so its id_informante stays usable for the second
                                // update.
                                cargarListado();
                            } else {
                                Informante.cerrar();
                                errorMessage(null, "Error!", Html.fromHtml("No se pudo editar."));
                                return;
                            }
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                            return;
                        }

                        if (informante.abrir((int)values.get("id_informante"))) {
                            if (informante.editar()) {
                                // The replacement gets SELECCIONADO2 instead of the state the draw
                                // gives. Since it starts with SELECCIONADO, the first-tap test
                                // here still accepts it in a later replacement, but the
                                // exact-match test in the context menu does not.
                                informante.set_apiestado(Estado.SELECCIONADO2);
                                informante.guardar();
                                // Clearing seleccionable sends the next tap back to normal mode.
                                seleccionable = null;
                                cargarListado();
                            } else {
                                Informante.cerrar();
                                errorMessage(null, "Error!", Html.fromHtml("No se pudo editar."));
                            }
                        } else
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                    }
                } else
                    errorMessage(null, "ERROR", Html.fromHtml("No puede elegir esa vivienda."));
            }
        } catch(Exception exp) {
            // Catches, among others, cast or null errors from missing map keys, and shows the
            // message instead of crashing the activity.
            exp.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml(exp.getMessage() == null ? "" : exp.getMessage()));
        }
    }

    // Acción mantener pulsado
    @Override
    public void onLongItemClick(int mPosition) {
        // Desplegar menú contextual
        openContextMenu(getViewByPosition(mPosition, list));
    }

    // Si se mantiene presionado sobre una vivienda se presentan opciones sobre ella
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The same menu is inflated each time, then items are hidden or shown below. The UPM check
        // and the special-revisit check run in that order.
        getMenuInflater().inflate(R.menu.menu_contextual_informante, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Verificar si se hizo el sorteo para esconder la función de reordenamiento manual
        if(Seleccion.hasSelected(idUpm) || (nroRevisita > 0 && reciclada == 0) || (nroRevisita == 0 && reciclada == 1)) {
            // This is the same condition as the flag that cargarListado passes, so manual
            // reordering disappears exactly when the list is built with that flag set.
            MenuItem mi = menu.findItem(R.id.action_orden_manual); mi.setVisible(false);
            mi = menu.findItem(R.id.action_subir); mi.setVisible(false);
            mi = menu.findItem(R.id.action_bajar); mi.setVisible(false);
        }

        // Verificar si es revisita especial para poder modificar los códigos libremente
        if(Movimiento.revisitaEspecial(idMovimiento)) {
            // Runs after the hiding step, so a special revisit shows the ordering items again even
            // after a draw.
            MenuItem mi = menu.findItem(R.id.action_orden_manual); mi.setVisible(true);
            mi = menu.findItem(R.id.action_subir); mi.setVisible(true);
            mi = menu.findItem(R.id.action_bajar); mi.setVisible(true);
        }

        // The UPM change item is hidden every time this menu opens.
        MenuItem mi = menu.findItem(R.id.action_change); mi.setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes valores directly, so valores must be the list most recently given
        // to the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Map<String, Object> values = valores.get(info.position);

        switch (item.getItemId()) {
            // idTemp is stored before the dialog so marcar_seleccionado or marcar_deseleccionado
            // can read it after confirmation. ELABORADO leads to marking, and SELECCIONADO exactly
            // leads to unmarking. SELECCIONADO2 and any other state are refused.
            case R.id.action_marcar_seleccionado: {
                // Poner en idTemp el predio seleccionado
                idTemp = (int)values.get("id_informante");
                if(values.get("apiestado").equals("ELABORADO"))
                    decisionMessage("marcar_seleccionado", null, "¿Desea marcar la vivienda?",
                            Html.fromHtml("La vivienda será marcada como SELECCIONADA."));
                else if(values.get("apiestado").equals("SELECCIONADO"))
                    decisionMessage("marcar_deseleccionado", null, "¿Desea desmarcar la vivienda?",
                            Html.fromHtml("La vivienda ya no estará SELECCIONADA."));
                else
                    errorMessage(null, "ERROR!", Html.fromHtml("La vivienda no puede seleccionarse/deseleccionarse"));
                return true;
            }
            case R.id.action_orden_manual:
                ordenManual(info.position);
                return true;
            case R.id.action_subir:
                onLeft(info.position);
                return true;
            case R.id.action_bajar:
                onRight(info.position);
                return true;
            // Rows copied from an earlier period have a non-zero id_informante_anterior and can
            // never be deleted. On a first visit of a UPM that is not recycled, deletion is
            // refused once a draw exists. Every other case asks for confirmation with the key
            // descartar.
            case R.id.action_eliminar:
                idTemp = (int)values.get("id_informante");
                if((int)values.get("id_informante_anterior") != 0) // Es de un periodo anterior, no se puede borrar
                    errorMessage(null, "ERROR!", Html.fromHtml("No puede eliminar un predio de un periodo anterior"));
                else {
                    if (nroRevisita == 0 && reciclada == 0) {
                        if (Seleccion.hasSelected(idUpm)) {
                            errorMessage(null, "ERROR!", Html.fromHtml("No puede eliminar el predio"));
                            return true;
                        }
                        decisionMessage("descartar", null, "¿Desea borrar?", Html.fromHtml("Se perdera la información."));
                    } else
                        decisionMessage("descartar", null, "¿Desea borrar?", Html.fromHtml("Se perdera la información."));
                }
                return true;
            case R.id.action_change:
                idTemp = (int)values.get("id_informante");
                cambiaUPM(idTemp);
                return true;
            // Builds an HTML summary of the row. A missing map key prints as "null" through string
            // concatenation.
            case R.id.action_detalles:
                String id_informante = "<b>ID INFORMANTE: </b>" + values.get("id_informante") + "<br>";
                String id_nivel = "<b>ID NIVEL: </b>" + values.get("id_nivel") + "<br>";
                String id_movimiento = "<b>ID MOVIMIENTO: </b>" + values.get("id_movimiento") + "<br>";
                String codigo = "<b>CODIGO: </b>" + values.get("codigo") + "<br>";
                String descripcion = "<b>DESCRIPCION: </b>" + values.get("descripcion") + "<br>";
                String apiestado = "<b>APIESTADO: </b>" + values.get("apiestado") + "<br>";
                String id_informante_anterior = "<b>ID INFORMANTE ANTERIOR: </b>" + values.get("id_informante_anterior") + "<br>";
                String codigo_anterior = "<b>CODIGO ANTERIOR: </b>" + values.get("codigo_anterior") + "<br>";

                String detalles = id_informante + id_nivel + id_movimiento +
                        codigo + descripcion + apiestado + id_informante_anterior + codigo_anterior;

                informationMessage(null, "Detalles", Html.fromHtml(detalles));
                return true;
            default:
                return false;
        }
    }

    /**
     * Swaps positions with the row above. It finds both non-annulled level-0 informants of this
     * movement by codigo and exchanges their codes. For example, codigo 4 becomes 3 and the row
     * that held 3 becomes 4. At codigo 1 nothing happens.
     */
    @Override
    public void onLeft(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        int codigo = Integer.valueOf(values.get("codigo").toString());

        if(codigo > 1) {
            Informante informante = new Informante();
            // Both records are opened together. If the neighbour with codigo - 1 is missing,
            // nothing is saved and an error is shown.
            if (informante.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento = " + idMovimiento + " AND codigo = " + codigo, null)) {
                Informante informante2 = new Informante();
                if (informante2.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento = " + idMovimiento + " AND codigo = " + (codigo - 1), null)) {
                    informante.editar();
                    informante.set_codigo(String.valueOf((codigo - 1)));
                    informante.guardar();
                    informante2.editar();
                    informante2.set_codigo(String.valueOf(codigo));
                    informante2.guardar();

                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                // Each record is freed after its own branch, whether it was found or not.
                informante2.free();
            } else
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            informante.free();
        }
    }

    /**
     * Mirror of onLeft, toward the row below. Informante.contar2 gives the upper bound: with
     * codigo 5 and a count of 5 nothing moves, and with a count of 6 rows 5 and 6 swap codes.
     */
    @Override
    public void onRight(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        int codigo = Integer.valueOf(values.get("codigo").toString());

        if(codigo < Informante.contar2(idMovimiento)) {
            Informante informante = new Informante();
            if (informante.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento = " + idMovimiento + " AND codigo = " + codigo, null)) {
                Informante informante2 = new Informante();
                if (informante2.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento = " + idMovimiento + " AND codigo = " + (codigo + 1), null)) {
                    informante.editar();
                    informante.set_codigo(String.valueOf((codigo + 1)));
                    informante.guardar();
                    informante2.editar();
                    informante2.set_codigo(String.valueOf(codigo));
                    informante2.guardar();

                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                informante2.free();
            } else
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            informante.free();
        }
    }

    /**
     * Returns the on-screen child when the position is visible, and otherwise a new view from the
     * adapter. For example, with the first visible position 10 and 6 children, positions 10 to 15
     * are visible: position 12 maps to child 2, while position 20 gets a new view that is not
     * attached.
     */
    public View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition)
            return listView.getAdapter().getView(pos, null, listView);
        else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Lets the user move one informant to another UPM of the same project and assignment. On
     * Aceptar the UPM is found by the chosen code and the informant's id_upm is changed. The list
     * then opens for the new UPM and this one closes. setCancelable(false) means only the two
     * buttons close the dialog.
     */
    public void cambiaUPM(final int idInformante) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("UPM");

        final Spinner upmSpinner = new Spinner(this);
        ArrayList<String> spinnerArray =  new ArrayList<>();
        Upm upm = new Upm();
        ArrayList<Map<String, Object>> values = upm.obtenerListado(Usuario.getProyecto(), String.valueOf(Usuario.getAsignacion()));
        // The spinner lists only the codigo of each UPM, so the UPM is found again by that code
        // when the user accepts.
        for( Map map : values )
            spinnerArray.add( map.get("codigo").toString() );

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter
                (this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        upmSpinner.setAdapter(spinnerArrayAdapter);

        dialog.setView(upmSpinner);
        dialog.setCancelable(false);
        dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Upm upm = new Upm();
                if (upm.abrir("codigo = '" + upmSpinner.getSelectedItem() + "'", null)) {
                    Informante informante = new Informante();
                    if (informante.abrir(idInformante)) {
                        informante.editar();
                        informante.set_id_upm(upm.get_id_upm());
                        if(informante.get_id_nivel() == 1) {
                            String cod = informante.get_codigo();
                            // For level-1 informants, the last five characters of the old codigo
                            // are kept and prefixed with the new UPM code: with new code U and old
                            // codigo ending 00012, the result is U00012. A codigo shorter than
                            // five characters makes substring throw.
                            cod = upm.get_codigo() + cod.substring(cod.length() - 5, cod.length());
                            informante.set_codigo(cod);
                        }
                        informante.guardar();
                        irListado(upm.get_id_upm());
                        finish();
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró la UPM."));
                // The Upm opened in this handler is freed on every path after its lookup.
                upm.free();
            }});

        dialog.setNegativeButton("Cancelar", null);

        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Deletes the informant stored in idTemp without removing the record: it sets the state to
     * ANULADO, then renumbers the movement's dwellings with actualizaCodigoLV before reloading.
     * The queries elsewhere exclude ANULADO rows.
     */
    public void descartar() {
        Informante informante = new Informante();
        if(informante.abrir(idTemp)) { // Si hay una encuesta
            informante.editar(); // Editarlo
            informante.set_apiestado(Estado.ANULADO); // Darle de baja
            informante.guardar(); // Guardar

            // Reacomodar el orden de las viviendas
            Informante.actualizaCodigoLV(idMovimiento);

            cargarListado();
        } else
            errorMessage(null, "Error!", Html.fromHtml("No se pudo encontrar el informante"));
    }

    /**
     * Removes every dwelling of the UPM for the current assignment through Upm.borrar. Before
     * confirming, the menu refuses this while a draw exists.
     */
    public void borrar() {
        Upm.borrar(idUpm, Usuario.getAsignacion());
        cargarListado();
    }

    /**
     * Marks the dwelling stored in idTemp, set in the context menu just before the confirmation
     * dialog, then reloads.
     */
    public void marcar_seleccionado() {
        // Marcar vivienda
        Informante.marcarViviendaSeleccionada(idTemp);
        cargarListado();
    }

    /**
     * Reverse of marcar_seleccionado for the same stored idTemp.
     */
    public void marcar_deseleccionado() {
        // Desmarcar vivienda
        Informante.desmarcarViviendaSeleccionada(idTemp);
        cargarListado();
    }

    /**
     * Saves the source position in the codigo field for mover, then asks for a number with the key
     * mover, passing the current position.
     */
    public void ordenManual(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        codigo = Integer.valueOf(values.get("codigo").toString());
        numeroMessage("mover", Html.fromHtml("Orden:"), codigo);
    }

    /**
     * Parses the target position from the inherited observation field, and accepts values from 1
     * to valores.size(). Integer.parseInt throws on text that is not a number, and nothing here
     * catches that. Moving up from 5 to 2 changes rows 2, 3 and 4 to 3, 4 and 5, then sets the
     * moved row to 2. Moving down from 2 to 5 sets row 2 to 5, then rows 3, 4 and 5 to 2, 3 and 4.
     */
    public void mover() {
        int codigoDestino = Integer.parseInt(observation);

        if(codigoDestino <= 0 || codigoDestino > valores.size())
            errorMessage(null, "Error!", Html.fromHtml("Fuera de rango."));
        else {
            if (codigo > codigoDestino) {
                Informante informante = new Informante();
                // Numeric ordering puts "10" after "9". Stepping the cursor reaches row k only if
                // the codes run from 1 upward without gaps, which is why descartar renumbers after
                // each deletion. The query covers every movement of this UPM.
                if (informante.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")",
                        "CAST(codigo AS Int)")) {
                    // Moves the cursor to the row now at the target position. After the shifting
                    // loop it rests on the row that was picked.
                    for (int i = 1; i < codigoDestino; i++)
                        informante.siguiente();
                    for (int i = codigoDestino; i < codigo; i++)
                        if (informante.editar()) {
                            informante.set_codigo(String.valueOf(i + 1));
                            informante.guardar2(informante.get_id_informante());
                            informante.siguiente();
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                            break;
                        }
                    if (informante.editar()) {
                        informante.set_codigo(String.valueOf(codigoDestino));
                        informante.guardar2(informante.get_id_informante());
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontraron informantes."));
                informante.free();
            } else {
                Informante informante = new Informante();
                if (informante.abrir("id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento IN (SELECT id_movimiento FROM ope_movimiento WHERE id_upm = " + idUpm + ")",
                        "CAST(codigo AS Int)")) {
                    int i; // Ubicarse donde está el cursor
                    // After this loop i equals codigo, and the cursor sits on the row being moved.
                    // i keeps that value for the next loop.
                    for (i = 1; i < codigo; i++) informante.siguiente();
                    if (informante.editar()) {
                        informante.set_codigo(String.valueOf(codigoDestino));
                        informante.guardar2(informante.get_id_informante());
                        informante.siguiente();
                    } else
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                    // Each following row takes the code one lower, until the row that held the
                    // target position takes codigoDestino - 1. When the source and target are
                    // equal, this loop does not run.
                    for (; i < codigoDestino; i++)
                        if (informante.editar()) {
                            informante.set_codigo(String.valueOf(i));
                            informante.guardar2(informante.get_id_informante());
                            informante.siguiente();
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido editar."));
                            break;
                        }
                    cargarListado();
                } else
                    errorMessage(null, "Error!", Html.fromHtml("No se encontraron informantes."));
                informante.free();
            }
        }
    }

    // Tarea asíncrona de cargar las viviendas anteriores
    public void cargar_viviendas_anteriores() {
        // Reached through the information dialog shown by verificaVivienda, and starts the copy
        // off the UI thread.
        new InsertaViviendasAnteriores().execute();
    }
    /**
     * Copies each earlier-period informant, with all its recorded answers, into the current
     * movement. It returns "Ok" or an error text for onPostExecute to show. A spinner dialog stays
     * up while the copy runs.
     */
    public class InsertaViviendasAnteriores extends AsyncTask<String, String, String > {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the UI thread before doInBackground starts, then dismissed in
            // onPostExecute.
            dialog = new ProgressDialog(ListadoViviendasActivity.this);
            dialog.setMessage("Procesando...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle(R.string.app_name);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String ok;
            try {
                ArrayList< Map<String, Object > > valores;

                // When nroRevisita is 0 or more, it reads earlier informants of this same UPM in
                // numeric code order. Otherwise it reads those of every UPM that shares this UPM's
                // code, with no order given.
                if (nroRevisita >= 0)
                    valores = new InformanteAnterior().obtenerListado(
                            "id_nivel = 0 AND id_upm = " + idUpm, "CAST(codigo AS Int)");
                else
                    valores = new InformanteAnterior().obtenerListado(
                            "id_nivel = 0 AND id_upm IN (SELECT id_upm FROM cat_upm WHERE codigo = (SELECT codigo FROM cat_upm WHERE id_upm = "
                            + idUpm + "))");

                // One Informante object is reused, and nuevo() starts a fresh record on each pass.
                // The same holds for Encuesta in the inner loop.
                Informante informante = new Informante();

                for( Map map : valores ) {
                    if (informante.nuevo()) {
                        informante.set_id_nivel((int) map.get("id_nivel"));
                        informante.set_id_movimiento(idMovimiento);
                        informante.set_codigo((String) map.get("codigo"));
                        informante.set_descripcion((String) map.get("descripcion"));
                        informante.set_usucre(Usuario.getLogin());
                        // The non-zero id_informante_anterior links the copy to its source. It is
                        // also the value that makes onContextItemSelected refuse deletion.
                        informante.set_id_informante_anterior((int) map.get("id_informante"));
                        informante.set_codigo_anterior((String) map.get("codigo"));
                        // guardar returns the new informant's id, which the copied answers use as
                        // their id_informante.
                        int idInformanteNuevo = informante.guardar();

                        // Answers of the source informant, ordered by id_last.
                        ArrayList<Map<String, Object>> valores2 = new EncuestaAnterior().obtenerListado(
                                "id_informante = " + map.get("id_informante"), "id_last");
                        Encuesta encuesta = new Encuesta();
                        for (Map map2 : valores2) {
                            if (encuesta.nuevo()) {
                                encuesta.set_id_movimiento(idMovimiento);
                                encuesta.set_id_informante(idInformanteNuevo);
                                encuesta.set_id_pregunta((int) map2.get("id_pregunta"));
                                encuesta.set_id_respuesta((int) map2.get("id_respuesta"));
                                encuesta.set_codigo_respuesta((String) map2.get("codigo_respuesta"));
                                encuesta.set_respuesta((String) map2.get("respuesta"));
                                encuesta.set_observacion((String) map2.get("observacion"));
                                encuesta.set_usucre(Usuario.getLogin());

                                // The three reserved answer codes map to NOAPLICA, SENIEGA and
                                // NOSABE. Any other code counts as ELABORADO. A null
                                // codigo_respuesta makes the switch throw, and the catch below
                                // turns that into the result text.
                                switch ((String) map2.get("codigo_respuesta")) {
                                    case "997":
                                        encuesta.set_apiestado(Estado.NOAPLICA);
                                        break;
                                    case "998":
                                        encuesta.set_apiestado(Estado.SENIEGA);
                                        break;
                                    case "999":
                                        encuesta.set_apiestado(Estado.NOSABE);
                                        break;
                                    default:
                                        encuesta.set_apiestado(Estado.ELABORADO);
                                        break;
                                }

                                encuesta.guardar();
                            } else
                                return "No se ha podido crear la respuesta.";
                        }
                    } else
                        return "No se ha podido crear el informante.";
                }

                ok = "Ok";
            } catch (Exception e) {
                // Uses toString() when the exception has no message, so the error dialog is never
                // empty.
                ok = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // The list is reloaded only on success. The orientation request is reset to
            // UNSPECIFIED, so the system picks the orientation again.
            if(result.equals("Ok")) {
                cargarListado();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else
                errorMessage(null, "ERROR!", Html.fromHtml(result));
        }
    }
}
