/*
 * Drives the dwelling-listing form under Robolectric the way a user would: it builds the activity
 * from an Intent, finds each question view by its position in the form's layout, and answers it
 * through its widgets. It then triggers the Siguiente menu item and idles the main looper so that
 * dialogs, saves and started activities have run before the assertions. Stored results are checked
 * through the Encuesta and Informante entities and through SQL helpers borrowed from
 * ListadoViviendasActivityTest. Every test calls supervisor() before building a form, so session
 * and catalogue data exist first.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Seleccion;
import bo.gob.ine.sice.ece.preguntas.Autocompletar;
import bo.gob.ine.sice.ece.preguntas.Cerrada;
import bo.gob.ine.sice.ece.preguntas.PreguntaView;
import bo.gob.ine.sice.sice.R;

/** The dwelling form (EncuestaListadoViviendaActivity, level 0's 22 window questions). */
@RunWith(RobolectricTestRunner.class)
public class EncuestaListadoViviendaActivityTest {
    /**
     * The order must match the order in which the form adds question views to
     * layout_encuesta_inicial, because pregunta() turns a code into a child index through this
     * list; for example, A_07 is index 9.
     */
    static final List<String> CODIGOS = Arrays.asList("A_01", "A_01a", "A_01m", "A_01mu", "A_02", "A_03", "A_04", "A_05",
            "A_06", "A_07", "A_08", "A_09", "A_10", "A_11", "A_12", "A_13", "A_14", "A_15", "A_16", "A_17", "A_18", "A_19");
    /**
     * Both the label of the button that is pressed and a marker value in the answer maps; llenar
     * presses this button instead of typing the text.
     */
    static final String NA = "No aplica";

    /** A valid dwelling of the UPM with this code; null leaves the question as it is, NA presses No aplica. */
    static Map<String, String> vivienda(String upm) {
        // valores[k] answers CODIGOS.get(k), so both arrays hold 22 entries: index 1 (A_01a)
        // becomes upm + " Titular", and index 16 (A_14) is null, so that question is left as the
        // form shows it.
        String[] valores = {"01-A", upm + " Titular", NA, "01-B", "PINOS", "145", "12", "1", "A", "Departamento",
                "Ocupada con personas presentes", "1", "2245566", "71234567", "1", "4", null, "ROSA MAMANI", "No", "NINGUNA", "No", "Sí"};
        // LinkedHashMap keeps CODIGOS order, so llenar answers from top to bottom, and the map
        // stays mutable so tests can override entries with put or putAll.
        Map<String, String> res = new LinkedHashMap<>();
        for (int k = 0; k < valores.length; k++) {
            res.put(CODIGOS.get(k), valores[k]);
        }
        return res;
    }

    /**
     * setup() runs the whole create-start-resume sequence, so the question views exist before
     * pregunta() looks them up.
     */
    static EncuestaListadoViviendaActivity formulario(Intent intent) {
        return Robolectric.buildActivity(EncuestaListadoViviendaActivity.class, intent).setup().get();
    }

    /**
     * An idInformante of 0 opens an empty form for a new dwelling, and an existing id reopens that
     * dwelling for editing; IdNivel and IdPadre are fixed at 0 for the dwelling level.
     */
    static EncuestaListadoViviendaActivity formulario(int idInformante, int idMovimiento) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EncuestaListadoViviendaActivity.class)
                .putExtra("IdInformante", idInformante).putExtra("IdNivel", 0).putExtra("IdMovimiento", idMovimiento).putExtra("IdPadre", 0);
        return formulario(intent);
    }

    static PreguntaView pregunta(EncuestaListadoViviendaActivity form, String codigo) {
        LinearLayout layout = form.findViewById(R.id.layout_encuesta_inicial);
        // If the code is missing from CODIGOS, indexOf gives -1 and getChildAt returns null, so
        // the caller fails as soon as it touches the view.
        return (PreguntaView) layout.getChildAt(CODIGOS.indexOf(codigo));
    }

    /** Answers the questions through their widgets, as a user does. */
    static void llenar(EncuestaListadoViviendaActivity form, Map<String, String> respuestas) {
        for (Map.Entry<String, String> r : respuestas.entrySet()) {
            PreguntaView p = pregunta(form, r.getKey());
            String valor = r.getValue();
            // A null value skips the question entirely, which is how disabled questions such as
            // A_14 stay unanswered.
            if (valor == null) {
                continue;
            }
            // NA is checked before the question type, so any kind of question can be set to No
            // aplica by pressing its button.
            if (valor.equals(NA)) {
                pulsar(p, NA);
            } else if (p instanceof Cerrada) {
                // Child 1 of a Cerrada is taken to be its RadioGroup; every option whose label
                // equals the value is clicked, and a value with no matching label clicks nothing.
                RadioGroup opciones = (RadioGroup) p.getChildAt(1);
                for (int k = 0; k < opciones.getChildCount(); k++) {
                    if (((RadioButton) opciones.getChildAt(k)).getText().toString().equals(valor)) {
                        opciones.getChildAt(k).performClick();
                    }
                }
            } else if (p instanceof Autocompletar) {
                ((EditText) p.getChildAt(1)).setText(valor);
                // Child 2 is the catalogue list; the adapter's first row view is built and
                // clicked, which chooses that entry for the text typed just before.
                ListView catalogo = (ListView) p.getChildAt(2);
                catalogo.getAdapter().getView(0, null, catalogo).performClick();
            } else {
                // Resp is pressed before the text is written into child 1, the question's
                // EditText.
                pulsar(p, "Resp");
                ((EditText) p.getChildAt(1)).setText(valor);
            }
        }
    }

    /**
     * Depth-first walk over the view tree that clicks every Button whose label equals texto; it
     * does not stop at the first match.
     */
    private static void pulsar(View v, String texto) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                pulsar(((ViewGroup) v).getChildAt(k), texto);
            }
        }
    }

    /** Presses Siguiente (save). */
    static void guardar(EncuestaListadoViviendaActivity form) {
        // Calls the same handler a menu tap reaches; idling the main looper afterwards lets any
        // validation dialog appear or any next activity start before the test checks.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_next));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idPregunta is the numeric question id (such as 2205), not the A_ code used by pregunta().
     */
    static String respuesta(int idInformante, int idPregunta) {
        return Encuesta.getRespuesta(idInformante, idPregunta);
    }

    static int ultimaVivienda() {
        // Takes the row with the highest id_informante as the dwelling saved last.
        return Integer.parseInt(ListadoViviendasActivityTest.columna("SELECT max(id_informante) FROM enc_informante").get(0));
    }

    @Test
    public void agregaEditaYSaleSinGuardar() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        ListadoViviendasActivityTest.vivienda(1001, "1", "1");
        ListadoViviendasActivity listado = ListadoViviendasActivityTest.listado(101);
        ListadoViviendasActivityTest.menu(listado, R.id.action_add);
        // The form is built from the Intent the list started for Agregar, so it receives the
        // list's own extras.
        EncuestaListadoViviendaActivity form = formulario(shadowOf(listado).getNextStartedActivity());
        // On this visit A_14 starts disabled, which matches the null that vivienda() leaves for
        // it.
        assertFalse(pregunta(form, "A_14").isEnabled());
        llenar(form, vivienda("020110001"));
        guardar(form);

        Intent siguiente = shadowOf(form).getNextStartedActivity();
        assertEquals(ListadoViviendasActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(101, siguiente.getIntExtra("IdUpm", -1));
        assertTrue(form.isFinishing());
        int id = ultimaVivienda();
        Informante vivienda = new Informante();
        assertTrue(vivienda.abrir(id));
        // One dwelling was inserted before the form opened, and the new one is expected to get
        // code 2.
        assertEquals("2", vivienda.get_codigo());
        // The description joins the street picked from the catalogue for the typed "PINOS" with
        // the A_03 answer 145 and the A_04 answer 12.
        assertTrue(vivienda.get_descripcion().contains("CALLE LOS PINOS 145 12"));
        // All 22 questions get a row, including A_14, which llenar skipped, and A_01m, which was
        // set to No aplica.
        assertEquals("22", ListadoViviendasActivityTest.columna("SELECT count(*) FROM enc_encuesta WHERE id_informante = " + id).get(0));
        assertEquals("1", respuesta(id, 2205));
        assertEquals("2", respuesta(id, 2198));
        // Reading by code and fila 1 returns the No aplica label as it was stored.
        assertEquals("No aplica", Encuesta.obtenerValor(id, "A_01m", 1));

        // Editing shows the stored answers and keeps the code.
        form = formulario(id, 1001);
        // Option index 1 of A_07 must be the "Departamento" answer saved before, which shows that
        // editing reloads stored answers.
        assertTrue(((RadioButton) ((RadioGroup) pregunta(form, "A_07").getChildAt(1)).getChildAt(1)).isChecked());
        assertEquals("ROSA MAMANI", pregunta(form, "A_15").getResp());
        llenar(form, Map.of("A_15", "JORGE CHOQUE"));
        guardar(form);
        assertTrue(vivienda.abrir(id));
        // Saving an edit leaves the dwelling's code unchanged.
        assertEquals("2", vivienda.get_codigo());
        assertEquals("JORGE CHOQUE", Encuesta.obtenerValor(id, "A_15", 1));

        // Anterior leaves without saving.
        form = formulario(id, 1001);
        llenar(form, Map.of("A_15", "PEDRO MAMANI"));
        // Anterior with unsaved changes asks for confirmation; after confirming, the list opens
        // and the stored A_15 keeps the earlier saved edit.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_previous));
        assertEquals("No se guardarán los datos", String.valueOf(Campo.mensaje(Campo.dialogo())));
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ListadoViviendasActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("JORGE CHOQUE", Encuesta.obtenerValor(id, "A_15", 1));
    }

    @Test
    public void validaVacioRangoLongitudYConsistencia() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        EncuestaListadoViviendaActivity form = formulario(0, 1001);
        llenar(form, vivienda("020110001"));
        // Each case holds a bad value, the expected message and a corrective value; the fix is
        // written back before the next case, so each save fails on exactly one question.
        Map<String, String[]> casos = new LinkedHashMap<>();
        casos.put("A_03", new String[]{"", "A_03 Debe introducir/seleccionar un valor.", "145"});
        casos.put("A_09", new String[]{"5", "El valor de A_09 debe estar entre 1 y 3", "1"});
        // The bad value has 10 characters against the required 13; the fix presses No aplica.
        casos.put("A_01m", new String[]{"0201100010", "La longitud de A_01m debe ser 13", NA});
        casos.put("A_13", new String[]{"0", "Una vivienda ocupada con personas presentes (A_08 = 1) debe tener al menos una persona (A_13).", "4"});
        for (Map.Entry<String, String[]> caso : casos.entrySet()) {
            llenar(form, Map.of(caso.getKey(), caso.getValue()[0]));
            guardar(form);
            assertEquals(caso.getKey(), caso.getValue()[1], String.valueOf(Campo.mensaje(Campo.dialogo())));
            Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
            // Dismissing the error keeps the form open on the same data.
            assertFalse(form.isFinishing());
            llenar(form, Map.of(caso.getKey(), caso.getValue()[2]));
        }
        // None of the four failed saves stored a dwelling.
        assertEquals("0", ListadoViviendasActivityTest.columna("SELECT count(*) FROM enc_informante").get(0));
        // A dwelling without people present may have none.
        llenar(form, Map.of("A_08", "Desocupada", "A_13", "0"));
        guardar(form);
        assertTrue(form.isFinishing());
    }

    @Test
    public void calleElegidaNoCambiaElCodigoDeLaPregunta() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        EncuestaListadoViviendaActivity form = formulario(0, 1001);
        llenar(form, vivienda("020110001"));
        ((EditText) pregunta(form, "A_02").getChildAt(1)).setText("NO EXISTE");
        guardar(form);
        assertEquals("A_02 Debe introducir/seleccionar un valor.", String.valueOf(Campo.mensaje(Campo.dialogo())));
    }

    @Test
    public void calleElegidaSeguidaDeRespSeGuardaYBorrarUnaLetraLaSuelta() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        EncuestaListadoViviendaActivity form = formulario(0, 1001);
        llenar(form, vivienda("020110001"));
        // Pressing Resp after choosing a catalogue street still lets the save go through.
        pulsar(pregunta(form, "A_02"), "Resp");
        guardar(form);
        assertTrue(form.isFinishing());
        // The saved street, reopened, is no longer that street once a letter is deleted.
        form = formulario(ultimaVivienda(), 1001);
        Editable calle = ((EditText) pregunta(form, "A_02").getChildAt(1)).getText();
        // Deleting the last character of the reloaded street makes the question's code read "-1".
        calle.delete(calle.length() - 1, calle.length());
        assertEquals("-1", pregunta(form, "A_02").getCodResp());
    }

    @Test
    public void textoSinLongitudMaximaNoAceptaCaracteresBloqueados() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        // Sets longitud to 0 for question 2204, which the test then reads as A_17; appending "!"
        // is then refused and the text stays unchanged.
        Entidad.conn.execSQL("UPDATE enc_pregunta SET longitud = 0 WHERE id_pregunta = 2204");
        EditText observaciones = (EditText) pregunta(formulario(0, 1001), "A_17").getChildAt(1);
        observaciones.setText("TOCAR EL TIMBRE");
        observaciones.getText().append("!");
        assertEquals("TOCAR EL TIMBRE", observaciones.getText().toString());
    }

    @Test
    public void nuevaEnRevisitaOrdinariaGuardaLaManzanaComoNoAplica() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        // UPM 102, revisit 1 of panel 1: A_01m is greyed out.
        EncuestaListadoViviendaActivity form = formulario(0, 1002);
        Map<String, String> nueva = vivienda("020110002");
        // A_01m is disabled on this revisit, so it is left alone, and the form itself stores "997"
        // under question 15007.
        nueva.put("A_01m", null);
        llenar(form, nueva);
        guardar(form);
        assertTrue(form.isFinishing());
        assertEquals("997", respuesta(ultimaVivienda(), 15007));
    }

    @Test
    public void omitidaAgregadaAlSorteoHecho() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        // Before the draw an omitted dwelling may be of any use (SORTEADO is 0).
        EncuestaListadoViviendaActivity form = formulario(0, 1001);
        Map<String, String> omitida = vivienda("020110001");
        // Before the draw, A_18 "Sí" together with A_09 "2" saves without error and stores "0"
        // under question 2205.
        omitida.putAll(Map.of("A_18", "Sí", "A_09", "2"));
        llenar(form, omitida);
        guardar(form);
        assertTrue(form.isFinishing());
        assertEquals("0", respuesta(ultimaVivienda(), 2205));
        // Three more dwellings are listed before Seleccion.sortear runs the draw for UPM 101.
        for (int k = 0; k < 3; k++) {
            ListadoViviendasActivityTest.vivienda(1001, "1", "1");
        }
        Seleccion.sortear(101);

        form = formulario(0, 1001);
        // The same answers are now refused with the post-draw message and the form stays open.
        llenar(form, omitida);
        guardar(form);
        assertEquals("Una vivienda omitida agregada después del sorteo debe ser de uso particular (A_09 = 1).",
                String.valueOf(Campo.mensaje(Campo.dialogo())));
        assertFalse(form.isFinishing());
        llenar(form, Map.of("A_09", "1"));
        guardar(form);
        assertTrue(form.isFinishing());
        int id = ultimaVivienda();
        Informante vivienda = new Informante();
        assertTrue(vivienda.abrir(id));
        assertEquals("SELECCIONADO", vivienda.get_apiestado().toString());
        // Four dwellings existed before this one (the first omitted dwelling plus three), and it
        // is stored as SELECCIONADO with code 5.
        assertEquals("5", vivienda.get_codigo());
        assertEquals("4", respuesta(id, 2205));
    }

    @Test
    public void revisitaEspecialHabilitaNumeroDeOrdenPuertaYManzana() throws Exception {
        ListadoViviendasActivityTest.supervisor();
        Informante anterior = new Informante();
        anterior.nuevo();
        anterior.set_id_movimiento(1002);
        anterior.set_id_nivel(0);
        anterior.set_codigo("1");
        anterior.set_id_informante_anterior(5001);
        // A dwelling stored directly on movement 1002, linked to informant 5001 through
        // id_informante_anterior, to be reopened for editing.
        int idAnterior = anterior.guardar();

        // UPM 102, revisit 1 of panel 1: not a special revisit.
        EncuestaListadoViviendaActivity form = formulario(0, 1002);
        assertFalse(pregunta(form, "A_14").isEnabled());
        assertFalse(pregunta(form, "A_01m").isEnabled());
        // On an ordinary revisit, A_04 of an existing dwelling is disabled, just as A_14 and A_01m
        // are for a new one.
        assertFalse(pregunta(formulario(idAnterior, 1002), "A_04").isEnabled());

        // Panel 0 on its first revisit is a special revisit (Movimiento.revisitaEspecial).
        Entidad.conn.execSQL("UPDATE cat_upm SET id_panel = 0 WHERE id_upm = 102");
        assertTrue(pregunta(formulario(idAnterior, 1002), "A_04").isEnabled());
        form = formulario(0, 1002);
        assertTrue(pregunta(form, "A_01m").isEnabled());
        assertTrue(pregunta(form, "A_14").isEnabled());
        Map<String, String> nueva = vivienda("020110002");
        // With A_14 enabled, the answer "7" is stored as "7" under question 2205.
        nueva.put("A_14", "7");
        llenar(form, nueva);
        guardar(form);
        assertTrue(form.isFinishing());
        assertEquals("7", respuesta(ultimaVivienda(), 2205));
    }
}
