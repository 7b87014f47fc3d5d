/*
 * Shows the summary rows that Informante.resumen returns for one informant and section, and turns
 * taps on those rows into navigation. Section rows switch the summary, open the informant list of
 * another level or, on long press, jump to a section's first question. Question rows reopen the
 * survey at that question. The informant and section ids arrive as intent extras and are kept in
 * fields; the click handlers read these fields and overwrite the informant id when they climb to a
 * parent. Incomplete forms ask for confirmation and concluded ones ask for an access code, and
 * both paths end in continuar, which reads the row saved in inf.
 */
package bo.gob.ine.sice.ece;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bo.gob.ine.sice.ece.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ece.adaptadores.ResumenAdapter;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Movimiento;
import bo.gob.ine.sice.ece.entidades.Proyecto;
import bo.gob.ine.sice.ece.entidades.Seccion;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityNavigator;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

public class ResumenActivity extends ActionBarActivityNavigator implements AdapterEvents {

    /**
     * Holds the rows in the order the adapter shows them, so a clicked position indexes straight
     * into this list. It starts empty, so a failed first load leaves no rows to click.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();
    private ListView list;

    /**
     * Row saved by onItemClick just before it prompts to resume an incomplete or concluded form.
     * continuar reads it instead of taking a parameter, so it must be set before continuar runs.
     */
    private Map<String, Object> inf;
    /**
     * Section clicks replace this with the parent id when the informant's level number exceeds the
     * section's. Later clicks and onBackPressed keep using the replaced id.
     */
    private int idInformante;
    private int idSeccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen);

        getSupportActionBar().setTitle("  Resumen");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);

        // getInt yields 0 for a missing extra, but the extras bundle itself must be present.
        Bundle bundle = this.getIntent().getExtras();
        idInformante = bundle.getInt("IdInformante");
        idSeccion = bundle.getInt("IdSeccion");

        cargarListado();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);
        menu.findItem(R.id.action_incompleta).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valor = true;
        switch (item.getItemId()) {
            case R.id.action_incompleta:
                decisionMessage("terminar", null, "Fin de boleta", Html.fromHtml("¿Desea concluir la boleta?"));
                break;
            case R.id.action_consistencia:
                Informante informante = new Informante();
                // A level-1 informant opens consistency checks under its own id; any other level
                // uses its parent's id instead.
                if (informante.abrir(idInformante)) {
                    if (informante.get_id_nivel() == 1) {
                        irConsistencia(informante.get_id_informante());
                    } else {
                        irConsistencia(informante.get_id_informante_padre());
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                informante.free();
                break;
            default:
                valor = super.onOptionsItemSelected(item);
        }
        return valor;
    }

    private void cargarListado() {
        try {
            Informante informante = new Informante();
            // The same list becomes valores and feeds the adapter, which keeps click positions
            // aligned with the stored rows.
            valores = informante.resumen(idInformante, idSeccion);
            ResumenAdapter adapter = new ResumenAdapter(this, valores);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            exp.printStackTrace();
            // A null exception message is swapped for an empty string before it reaches
            // Html.fromHtml.
            errorMessage(null, "Error!", Html.fromHtml(exp.getMessage() == null ? "" : exp.getMessage()));
        }
    }

    /**
     * Resumes a form from the row in inf. A mostrar_ventana of 0 opens the stored question and
     * fila and closes this screen. Any other value opens the initial screen from the informant
     * record and leaves this screen open. Values are cast with (int), so the map must hold Integer
     * values. Its name is the one passed to decisionMessage for incomplete forms.
     */
    public void continuar() {// informante no concluido
        if (((int) inf.get("mostrar_ventana")) == 0) {
            int idInf = (int) inf.get("id_informante");
            int idNiv = (int) inf.get("id_nivel");
            int idPre = (int) inf.get("id_pregunta");
            int fila = (int) inf.get("fila");
            irEncuesta(idInf, idNiv, idPre, fila);
            finish();
        } else {
            Informante informante = new Informante();
            // The informant is looked up by the row's id_informante, not by the idInformante
            // field.
            if (informante.abrir((int) inf.get("id_informante"))) {
                irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_movimiento(), informante.get_id_informante_padre());
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
            }
            informante.free();
        }
    }

    /**
     * Uses Informante.isClosed on the idInformante field, not on the row. When the form is not
     * closed, it asks for the access code in a dialog that a tap outside cannot dismiss. continuar
     * runs only if the untrimmed text equals Proyecto.getCodigoDesbloqueo(). A wrong code shows an
     * error without reopening the dialog, and Cancelar just closes it.
     */
    public void continuarConcluido() { // informante concluido
        if (Informante.isClosed(idInformante)) {
            errorMessage(null, "Error!", Html.fromHtml("La boleta está cerrada por el monitor."));
        } else {
            android.app.AlertDialog.Builder alertDialog;
            alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setTitle("Codigo");
            final LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            final EditText cod = new EditText(this);
            TextView textMensaje = new TextView(this);
            textMensaje.setText("Introduzca código de acceso:");
            linearLayout.addView(textMensaje);
            cod.setSingleLine();
            linearLayout.addView(cod);

            alertDialog.setView(linearLayout);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (cod.getText().toString().equals(Proyecto.getCodigoDesbloqueo())) {
                        continuar();
                    } else {
                        errorMessage(null, "Error!", Html.fromHtml("Código incorrecto."));
                    }
                }
            });

            alertDialog.setNegativeButton("Cancelar", null);
            android.app.AlertDialog dialog = alertDialog.create();
            dialog.show();
        }
    }

    /**
     * Rows without id_pregunta are section headers, and the others are questions. Any exception,
     * such as a failed cast or a null state reaching the switch, ends in the catch with an error
     * dialog.
     */
    @Override
    public void onItemClick(final int mPosition) {
        try {
            Map<String, Object> values = valores.get(mPosition);
            if (values.get("id_pregunta") == null) {
                Seccion seccion = new Seccion();
                if (seccion.abrir((int) values.get("id_seccion"))) {
                    if (values.get("id_informante") == null) {
                        Informante informante = new Informante();
                        if (informante.abrir(idInformante)) {
                            // Climbs at most one step. For example, a level-3 informant facing a
                            // level-1 section becomes its parent, and unless the parent's level
                            // equals the section's, it falls to the irInformante branch.
                            if (informante.get_id_nivel() > seccion.get_id_nivel()) {
                                idInformante = informante.get_id_informante_padre();
                                informante.free();
                                // The same object is freed and reopened on the parent id before
                                // its getters are read again.
                                informante.abrir(idInformante);
                            }
                            // This uses intValue() because both getters return boxed values, and
                            // == would compare object identity.
                            if (informante.get_id_nivel().intValue() == seccion.get_id_nivel().intValue()) {
                                // Tapping the section already shown passes -1. With idSeccion 5,
                                // tapping section 5 calls irResumen(id, -1) and tapping section 7
                                // calls irResumen(id, 7).
                                if (idSeccion == seccion.get_id_seccion()) {
                                    irResumen(idInformante, -1);
                                } else {
                                    irResumen(idInformante, seccion.get_id_seccion());
                                }
                                finish();
                            } else {
                                // The section sits on another level, so this opens the list for
                                // the section's level with the current informant as parent and the
                                // value from Movimiento.get_upm.
                                irInformante(Movimiento.get_upm(informante.get_id_informante()), seccion.get_id_nivel(), informante.get_id_informante());
                                finish();
                            }
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                        }
                        informante.free();
                    } else {
                        irResumen((int) values.get("id_informante"), seccion.get_id_seccion());
                        finish();
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró la seccion."));
                }
                seccion.free();
            } else {
                Informante informante = new Informante();
                // Question rows check the informant in the idInformante field, not the row's
                // informant.
                if (informante.abrir(idInformante)) {
                    boolean padreElaborado = false;
                    // If the parent cannot be opened, padreElaborado stays false.
                    if (informante.get_id_nivel() > 1) { // si el informante padre está elaborado, se va directo a la encuesta
                        Informante informantePadre = new Informante();
                        if (informantePadre.abrir(informante.get_id_informante_padre())) {
                            if (informantePadre.get_apiestado() == Estado.ELABORADO) {
                                padreElaborado = true;
                            } else {
                                padreElaborado = false;
                            }
                        }
                        informantePadre.free();
                    }
                    // An ELABORADO state on the informant or its parent skips every prompt. When
                    // mostrar_ventana is non-zero, the initial screen opens for the current
                    // informant rather than the row's.
                    if (informante.get_apiestado() == Estado.ELABORADO || padreElaborado) {
                        if (((int) values.get("mostrar_ventana")) == 0) {
                            int idInf = (int) values.get("id_informante");
                            int idNiv = (int) values.get("id_nivel");
                            int idPre = (int) values.get("id_pregunta");
                            int fila = (int) values.get("fila");
                            irEncuesta(idInf, idNiv, idPre, fila);
                        } else {
                            irEncuestaInicial(informante.get_id_informante(), informante.get_id_nivel(), informante.get_id_movimiento(), informante.get_id_informante_padre());
                        }
                        finish();
                    } else {
                        // States other than the two cases do nothing. inf is stored first so that
                        // continuar sees this row.
                        switch (informante.get_apiestado()) {
                            case INCOMPLETO:
                                inf = values;
                                decisionMessage("continuar", null, "¿Continuar?", Html.fromHtml("La boleta se marcó como incompleta.<br/>Si continúa volverá al estado encuestando.<br/>¿Desea continuar?"));
                                break;
                            case CONCLUIDO:
                                inf = values;
                                continuarConcluido();
                                break;
                        }
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No existe el informante."));
                }
                informante.free();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage(null, "Error!", Html.fromHtml(ex.getMessage() == null ? "" : ex.getMessage()));
        }
    }

    /**
     * Acts only on section headers without an informant. It climbs to the parent as onItemClick
     * does and refuses concluded forms. When the levels match and get_abierta is 1, it opens the
     * section's first question at row 1; otherwise it ends silently.
     */
    @Override
    public void onLongItemClick(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        if (values.get("id_pregunta") == null && values.get("id_informante") == null) {
            Seccion seccion = new Seccion();
            if (seccion.abrir((int) values.get("id_seccion"))) {

                Informante informante = new Informante();
                if (informante.abrir(idInformante)) {

                    if (informante.get_id_nivel() > seccion.get_id_nivel()) {
                        idInformante = informante.get_id_informante_padre();
                        informante.free();
                        informante.abrir(idInformante);
                    }
                    if (informante.get_apiestado() == Estado.CONCLUIDO) {
                        errorMessage(null, "Error!", Html.fromHtml("La boleta fue concluída."));
                        // This early return skips the frees at the end, so both objects are freed
                        // here.
                        informante.free();
                        seccion.free();
                        return;
                    }

                    if (informante.get_id_nivel().intValue() == seccion.get_id_nivel().intValue() && seccion.get_abierta() == 1) {
                        int idPregunta = seccion.getPrimeraPregunta(seccion.get_id_seccion());
                        irEncuesta(idInformante, informante.get_id_nivel(), idPregunta, 1);
                        finish();
                    }
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
                }
                informante.free();
            } else {
                errorMessage(null, "Error!", Html.fromHtml("No se encontró la sección."));
            }
            seccion.free();
        }
    }

    /**
     * Opens the list for the informant's level under its parent, reading the three values before
     * free. If the informant is missing, it shows an error and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        Informante informante = new Informante();
        if (informante.abrir(idInformante)) {
            int idUpm = Movimiento.get_upm(informante.get_id_informante());
            int idNiv = informante.get_id_nivel();
            int idPad = informante.get_id_informante_padre();
            informante.free();
            irInformante(idUpm, idNiv, idPad);
            finish();
        } else {
            errorMessage(null, "Error!", Html.fromHtml("No se encontró el informante."));
        }
    }
}
