/*
 * Drives EncuestaInicialActivity, the form of a level's window questions, under Robolectric.
 * Helpers build its intent from informant, level, movement and parent, open it with abrir, answer
 * questions with responder and press Siguiente with guardar, which returns the screen the form
 * moves to, or null when it stays. The household and person helpers chain these steps and take the
 * newest informant id with getMax. Tests check the next screen and its extras, the error dialogs,
 * the folio built from the answers, the renumbering of a household's persons and the observation
 * asked for when sex differs from an earlier visit.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.preguntas.PreguntaView;
import bo.gob.ine.sice.sice.R;

/** The initial (window) questions of a level, their checks, the folio and the persons' codes. */
@RunWith(RobolectricTestRunner.class)
public class EncuestaInicialActivityTest {
    /**
     * Device id that supervisor registers before downloading.
     */
    static final String IMEI = "356938035643809";
    /** Movements of jperez (assignment 1): UPM 101 first visit, UPM 102 revisit 1. */
    static final int MOV_101 = 1001, MOV_102 = 1002;

    /**
     * Unlike EncuestaActivityTest.sesion, this leaves the started-screens queue as it is; abrir
     * empties it after every screen it builds.
     */
    static void supervisor() throws Exception {
        Campo.dispositivo(IMEI);
        Campo.descargar();
        Campo.entrar("jperez", "super123");
    }

    /** Starts the screen an intent names, as the app would; screens started before are forgotten. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrir(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the intent must name one; the cast to
        // T is unchecked and only fails where the result is assigned.
        Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(clase, intent).setup().get();
        // Draining also drops any screen this activity started while being set up, so a later
        // siguiente returns only what guardar or a later action starts.
        while (siguiente(activity) != null) {
            // the started screens are queued for the whole application
        }
        return activity;
    }

    /**
     * The tests pass 0 as IdInformante for a new household or person, and the household's id as
     * IdPadre for a person.
     */
    static Intent inicial(int idInformante, int idNivel, int idMovimiento, int idPadre) {
        return new Intent(RuntimeEnvironment.getApplication(), EncuestaInicialActivity.class).putExtra("IdInformante", idInformante)
                .putExtra("IdNivel", idNivel).putExtra("IdMovimiento", idMovimiento).putExtra("IdPadre", idPadre);
    }

    static Intent siguiente(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Keeps the questions in layout order, looking only at direct children of the form layout.
     */
    static List<PreguntaView> preguntas(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.layout_encuesta_inicial);
        List<PreguntaView> res = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PreguntaView) {
                res.add((PreguntaView) layout.getChildAt(i));
            }
        }
        return res;
    }

    /** Answers a question as the user does: a closed one by its option's label, the others by typing. */
    static void responder(Activity activity, String codigo, String valor) {
        // Tries first an option labelled exactly as the value; when none matches, or its click
        // reports no listener, the value is set as the typed answer, so "1" for DV_01 is written
        // as text.
        for (PreguntaView p : preguntas(activity)) {
            if (p.getCod().equals(codigo)) {
                if (!marcar(p, valor)) {
                    p.setResp(valor);
                }
                return;
            }
        }
        // Fails the test when the form does not show the question.
        throw new AssertionError("sin pregunta " + codigo);
    }

    private static boolean marcar(ViewGroup grupo, String etiqueta) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View v = grupo.getChildAt(i);
            // The label must equal the value exactly, and nested groups are searched depth first.
            if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(etiqueta)) {
                return v.performClick();
            }
            if (v instanceof ViewGroup && marcar((ViewGroup) v, etiqueta)) {
                return true;
            }
        }
        return false;
    }

    /** Siguiente: saves and returns the screen the form goes on to (null when it stays). */
    static Intent guardar(EncuestaInicialActivity activity) {
        // clickMenuItem runs the activity's menu handler for Siguiente.
        shadowOf(activity).clickMenuItem(R.id.action_next);
        return siguiente(activity);
    }

    static String error() {
        // String.valueOf turns a missing message into the text "null", so the assertion then fails
        // showing that text.
        return String.valueOf(Campo.mensaje(Campo.dialogo()));
    }

    /** Household 020110001-0011 of UPM 101 through its form; returns its id. */
    static int hogar() throws Exception {
        EncuestaInicialActivity form = abrir(inicial(0, 1, MOV_101, 0));
        // DV_01 "1" and DV_02 "1" make the folio 020110001-0011.
        responder(form, "DV_01", "1");
        responder(form, "DV_02", "1");
        responder(form, "DV_03", "LOS PINOS");
        responder(form, "DV_04", "MAMANI");
        responder(form, "DV_09", "71234567");
        assertEquals(InformanteActivity.class.getName(), guardar(form).getComponent().getClassName());
        // getMax gives the newest informant id, which is the one just saved only while nothing
        // else has been inserted since.
        return new Informante().getMax();
    }

    /** A new person of a household of UPM 101 through its form; returns its id. */
    static int persona(int hogar, String nombre, String sexo, String edad) throws Exception {
        EncuestaInicialActivity form = abrir(inicial(0, 2, MOV_101, hogar));
        responder(form, "S1A_01", nombre);
        responder(form, "S1A_02", sexo);
        responder(form, "S1A_03", edad);
        responder(form, "S1A_04", "Sí");
        // A saved person goes on to EncuestaActivity, which abrir does not start here.
        assertEquals(EncuestaActivity.class.getName(), guardar(form).getComponent().getClassName());
        return new Informante().getMax();
    }

    /** The persons of a household as the list shows them: "codigo descripcion". */
    static List<String> personas(int hogar) {
        List<String> res = new ArrayList<>();
        // Each row of obtenerListado2 is written as its code and description joined by a space.
        for (Map<String, Object> fila : new Informante().obtenerListado2(hogar)) {
            res.add(fila.get("codigo") + " " + fila.get("descripcion"));
        }
        return res;
    }

    @Test
    public void hogarYPersonaNuevosGuardanYSiguenElFlujo() throws Exception {
        supervisor();
        EncuestaInicialActivity form = abrir(inicial(0, 1, MOV_101, 0));
        List<String> codigos = new ArrayList<>();
        for (PreguntaView p : preguntas(form)) {
            codigos.add(p.getCod());
        }
        // Level 1 shows these five window questions in this order.
        assertEquals(List.of("DV_01", "DV_02", "DV_03", "DV_04", "DV_09"), codigos);
        responder(form, "DV_01", "7");
        responder(form, "DV_02", "2");
        responder(form, "DV_03", "LOS PINOS");
        responder(form, "DV_04", "MAMANI");
        responder(form, "DV_09", "71234567");
        Intent lista = guardar(form);
        // Level 1 goes back to the UPM's households.
        assertEquals(InformanteActivity.class.getName(), lista.getComponent().getClassName());
        assertEquals(101, lista.getIntExtra("IdUpm", 0));
        assertEquals(1, lista.getIntExtra("IdNivel", 0));
        Informante hogar = new Informante();
        assertTrue(hogar.abrir(hogar.getMax()));
        // The folio ends with DV_01 padded to three digits followed by DV_02: 7 and 2 give "0072".
        assertEquals("020110001-0072", hogar.get_codigo());
        assertEquals("7 2 LOS PINOS MAMANI 71234567 ", hogar.get_descripcion());
        assertEquals("MAMANI", Encuesta.obtenerValor(hogar.get_id_informante(), "DV_04", 1));

        // Level 2 goes on to the person's first survey question after the window.
        form = abrir(inicial(0, 2, MOV_101, hogar.get_id_informante()));
        responder(form, "S1A_01", "ANA MAMANI");
        responder(form, "S1A_02", "Mujer");
        responder(form, "S1A_03", "30");
        responder(form, "S1A_04", "Sí");
        Intent encuesta = guardar(form);
        assertEquals(EncuestaActivity.class.getName(), encuesta.getComponent().getClassName());
        // A person's form goes on to question 2037, after the window questions S1A_01 to S1A_04.
        assertEquals(2037, encuesta.getIntExtra("IdPregunta", 0));
        assertEquals(List.of("1 ANA MAMANI Mujer 30 Sí "), personas(hogar.get_id_informante()));
    }

    @Test
    public void reglasVacioRangoNombreYFolioUnico() throws Exception {
        supervisor();
        int primero = hogar();
        EncuestaInicialActivity form = abrir(inicial(0, 1, MOV_101, 0));
        // An empty form is refused, and no screen is started.
        assertNull(guardar(form));
        assertEquals("Debe introducir/seleccionar un valor.", error());
        responder(form, "DV_01", "0");
        responder(form, "DV_02", "1");
        responder(form, "DV_03", "LOS PINOS");
        responder(form, "DV_04", "MAMANI");
        responder(form, "DV_09", "71234567");
        assertNull(guardar(form));
        // Zero is below the allowed range of 1 to 999.
        assertEquals("El valor de DV_01 debe estar entre 1 y 999", error());
        // Folio 020110001-0011 is taken by the first household.
        responder(form, "DV_01", "1");
        assertNull(guardar(form));
        assertEquals("El folio ya existe.", error());
        // NNN is DV_01 padded to three digits.
        responder(form, "DV_01", "12");
        assertTrue(guardar(form) != null);
        // exists is true for 020110001-0121, the folio built from DV_01 12 and DV_02 1.
        assertTrue(Informante.exists("020110001-0121", primero, MOV_101));

        // A person on a first visit needs the full name; age only has a maximum.
        form = abrir(inicial(0, 2, MOV_101, primero));
        responder(form, "S1A_01", "ANA");
        responder(form, "S1A_02", "Mujer");
        responder(form, "S1A_03", "30");
        responder(form, "S1A_04", "Sí");
        assertNull(guardar(form));
        // A single word is not accepted as a full name on a first visit.
        assertEquals("Ingrese el nombre completo", error());
        responder(form, "S1A_01", "ANA MAMANI");
        responder(form, "S1A_03", "99");
        assertNull(guardar(form));
        assertEquals("El valor de S1A_03 debe estar entre 0 y 98", error());
        responder(form, "S1A_03", "0");
        // Age 0 is accepted, since the range starts at 0.
        assertTrue(guardar(form) != null);
    }

    @Test
    public void guardarRenumeraLasPersonasDelHogar() throws Exception {
        supervisor();
        int hogar = hogar();
        // Each new person comes as 999 and takes the next number.
        persona(hogar, "ANA MAMANI", "Mujer", "40");
        persona(hogar, "LUIS MAMANI", "Hombre", "42");
        int eva = persona(hogar, "EVA MAMANI", "Mujer", "12");
        // Each person is listed with the number it got when saved, 1 to 3 in order of creation.
        assertEquals(List.of("1 ANA MAMANI Mujer 40 Sí ", "2 LUIS MAMANI Hombre 42 Sí ", "3 EVA MAMANI Mujer 12 Sí "), personas(hogar));

        // Deleting the first leaves a gap until the household's persons are saved again.
        InformanteActivity lista = abrir(InformanteActivityTest.informantes(101, 2, hogar));
        // Row 0 of the list is ANA; Eliminar asks for confirmation, which the positive button
        // gives.
        InformanteActivityTest.elegir(InformanteActivityTest.menuContextual(lista, 0), "Eliminar");
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("2 LUIS MAMANI Hombre 42 Sí ", "3 EVA MAMANI Mujer 12 Sí "), personas(hogar));

        // Editing a person from the start saves it under its household, which renumbers them all.
        InformanteActivityTest.elegir(InformanteActivityTest.menuContextual(lista, 1), "Editar desde el principio");
        // The context action starts EncuestaInicialActivity for EVA, and abrir builds that screen
        // from the queued intent.
        EncuestaInicialActivity form = abrir(siguiente(lista));
        assertEquals(eva, form.getIntent().getIntExtra("IdInformante", 0));
        responder(form, "S1A_03", "13");
        guardar(form);
        // Saving EVA renumbers every person of the household, which closes the gap.
        assertEquals(List.of("1 LUIS MAMANI Hombre 42 Sí ", "2 EVA MAMANI Mujer 13 Sí "), personas(hogar));
    }

    @Test
    public void sexoDistintoAlDeLaVisitaAnteriorPideObservacion() throws Exception {
        supervisor();
        // UPM 102 (revisit): household and person ROSA (previously "Mujer") copied from the previous round.
        InformanteAnteriorActivity anterior = abrir(InformanteAnteriorActivityTest.anteriores(1, 102, 0, 0));
        InformanteAnteriorActivityTest.tocar(anterior, 1);
        int hogar = new Informante().getMax();
        anterior = abrir(InformanteAnteriorActivityTest.anteriores(2, 102, hogar, 5101));
        InformanteAnteriorActivityTest.tocar(anterior, 1);
        int rosa = new Informante().getMax();

        EncuestaInicialActivity form = abrir(inicial(rosa, 2, MOV_102, hogar));
        responder(form, "S1A_02", "Hombre");
        responder(form, "S1A_04", "Sí");
        // Changing ROSA's sex to Hombre is held back by a dialog that asks for an observation.
        assertNull(guardar(form));
        AlertDialog pregunta = Campo.dialogo();
        assertEquals("El sexo de la persona es diferente al registrado en una anterior visita", String.valueOf(Campo.mensaje(pregunta)));
        ((EditText) shadowOf(pregunta).getView()).setText("ERROR EN LA VISITA ANTERIOR");
        Campo.pulsar(pregunta, AlertDialog.BUTTON_POSITIVE);
        // With the observation given, saving goes on.
        assertEquals(EncuestaActivity.class.getName(), guardar(form).getComponent().getClassName());
        Encuesta sexo = new Encuesta();
        assertTrue(sexo.abrir("id_informante = " + rosa + " AND id_pregunta = 2034", null));
        assertEquals("1", sexo.get_codigo_respuesta());
        // The new sex code and the observation are both stored on ROSA's answer to question 2034.
        assertEquals("ERROR EN LA VISITA ANTERIOR", sexo.get_observacion());
    }
}
