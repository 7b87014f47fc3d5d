/*
 * Tests ResumenActivity's rows and navigation, and the ConsistenciaActivity it opens, on data
 * seeded through helpers imported from EncuestaActivityTest. The filas helper flattens each
 * adapter row into its visible texts joined by " = ", so a whole summary can be compared as a list
 * of strings. One test covers clicks and long clicks on section, person and answer rows, and the
 * unlock code a concluded form asks for. Another runs the household checks from a person's
 * summary, including a rule with a syntax error. A third reads the summary of a person whose
 * household was annulled, under a time limit.
 */
package bo.gob.ine.sice.ece;

import static bo.gob.ine.sice.ece.EncuestaActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.sice.R;

/** The summary (ResumenActivity) and the consistency check it opens. */
@RunWith(RobolectricTestRunner.class)
public class ResumenActivityTest {

    /**
     * Section id 20 is used for the household's summary and 21 for a person's.
     */
    static ResumenActivity resumen(int informante, int idSeccion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResumenActivity.class)
                .putExtra("IdInformante", informante).putExtra("IdSeccion", idSeccion);
        return Robolectric.buildActivity(ResumenActivity.class, intent).setup().get();
    }

    static View fila(ResumenActivity resumen, int posicion) {
        ListView lista = resumen.findViewById(R.id.list_view);
        // Each call inflates a new row from the adapter, so clicks and backgrounds are checked on
        // a row that is not attached to the list.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    /** The rows as the user reads them: the visible texts of each one. */
    static List<String> filas(ResumenActivity resumen) {
        List<String> res = new ArrayList<>();
        // Texts are taken in the order section, person, question, answer; hidden views are
        // skipped, so a section row yields only its title.
        int[] textos = {R.id.res_seccion, R.id.res_persona, R.id.res_pregunta, R.id.res_respuesta};
        for (int i = 0; i < ((ListView) resumen.findViewById(R.id.list_view)).getAdapter().getCount(); i++) {
            String fila = "";
            for (int texto : textos) {
                TextView vista = fila(resumen, i).findViewById(texto);
                if (vista.getVisibility() == View.VISIBLE) {
                    // Non-breaking spaces become plain spaces and the ends are trimmed, so padding
                    // in the texts does not reach the comparison.
                    fila += (fila.isEmpty() ? "" : " = ") + vista.getText().toString().replace('\u00A0', ' ').trim();
                }
            }
            res.add(fila);
        }
        return res;
    }

    @Test
    public void resumenMuestraSeccionesPersonasYRespuestas() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        int pedro = persona(hogar, "PEDRO MAMANI", 1, 8);
        // Question 2170 is answered with code 1 (label Propia), and question 2172 with 4, whose
        // text is the same as its code.
        respuesta(hogar, 2170, 1, 217001, "1", "Propia");
        respuesta(hogar, 2172, 1, 0, "4", "4");
        // a supervisor's observation on H_03, as the observations download inserts it
        Entidad.conn.execSQL("INSERT INTO enc_observacion (id_tipo_obs, id_asignacion, id_informante, id_tab_informante, id_pregunta, observacion)"
                + " VALUES (2, 1, ?, ?, 2172, 'Verifique el número de habitaciones declarado por el hogar.')", new Object[]{hogar, hogar});

        ResumenActivity resumen = resumen(hogar, 20);
        // Only the dwelling section lists its answers here; the other sections show their titles
        // alone.
        assertEquals(Arrays.asList("IDENTIFICACIÓN DEL HOGAR", "CARACTERÍSTICAS DE LA VIVIENDA Y DEL HOGAR",
                "H_01. La vivienda que ocupa el hogar es: = Propia",
                "H_03. ¿Cuántas habitaciones ocupa el hogar, sin contar baño ni cocina? = 4",
                "CARACTERÍSTICAS GENERALES DE LOS MIEMBROS DEL HOGAR", "EMPLEO", "REMESAS", "SELECCIÓN Y CIERRE DE LA ENTREVISTA"),
                filas(resumen));
        // the observed answer is marked
        int marca = resumen.getResources().getColor(R.color.colorErrorBright);
        // Row 3 is the H_03 answer, whose background takes colorErrorBright; row 2 has no
        // observation and reads colour 0.
        assertEquals(marca, ((ColorDrawable) fila(resumen, 3).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) fila(resumen, 2).getBackground()).getColor());

        // tap an answer: the survey at that question; a section: its summary, or its informants on a lower level
        fila(resumen, 2).performClick();
        Intent encuesta = iniciada(resumen, EncuestaActivity.class);
        assertEquals(2170, encuesta.getIntExtra("IdPregunta", 0));
        assertEquals(hogar, encuesta.getIntExtra("IdInformante", 0));
        // Row 6 is REMESAS, whose click opens its own summary at section 23.
        fila(resumen, 6).performClick();
        assertEquals(23, iniciada(resumen, ResumenActivity.class).getIntExtra("IdSeccion", 0));
        // Row 4 is the members' section, which opens the informants of level 2 whose parent is the
        // household.
        fila(resumen, 4).performClick();
        Intent personas = iniciada(resumen, InformanteActivity.class);
        assertEquals(2, personas.getIntExtra("IdNivel", 0));
        assertEquals(hogar, personas.getIntExtra("IdPadre", 0));
        // long tap on an open section starts it; on a closed one does nothing
        fila(resumen, 1).performLongClick();
        assertEquals(2170, iniciada(resumen, EncuestaActivity.class).getIntExtra("IdPregunta", 0));
        fila(resumen, 0).performLongClick();
        assertNull(shadowOf(resumen).getNextStartedActivity());

        // a person's summary lists the household's persons under their sections
        resumen = resumen(rosa, 21);
        List<String> lista = filas(resumen);
        // Every person of the household appears under each member section, but only the chosen
        // person's answers are expanded.
        assertEquals(Arrays.asList("IDENTIFICACIÓN DEL HOGAR", "CARACTERÍSTICAS DE LA VIVIENDA Y DEL HOGAR",
                "CARACTERÍSTICAS GENERALES DE LOS MIEMBROS DEL HOGAR", "ROSA MAMANI Mujer 45 Sí",
                "S1A_01. Nombre(s) y apellido(s) = ROSA MAMANI", "S1A_02. Sexo = Mujer",
                "S1A_03. ¿Cuántos años cumplidos tiene? = 45", "S1A_04. ¿Vive habitualmente en este hogar? = Sí",
                "PEDRO MAMANI Hombre 8 Sí", "EMPLEO", "ROSA MAMANI Mujer 45 Sí", "PEDRO MAMANI Hombre 8 Sí", "REMESAS",
                "SELECCIÓN Y CIERRE DE LA ENTREVISTA"), lista);
        // Row 8 is PEDRO's heading; tapping it opens his summary at the same section, 21.
        fila(resumen, 8).performClick();
        Intent otra = iniciada(resumen, ResumenActivity.class);
        assertEquals(pedro, otra.getIntExtra("IdInformante", 0));
        assertEquals(21, otra.getIntExtra("IdSeccion", 0));

        // a concluded form asks the project's unlock code before reopening a question
        Informante informante = new Informante();
        informante.abrir(hogar);
        informante.editar();
        informante.set_apiestado(Estado.CONCLUIDO);
        informante.guardar();
        informante.free();
        resumen = resumen(hogar, 20);
        fila(resumen, 2).performClick();
        // A wrong code shows an error and opens nothing; with 4471 the same tap reaches question
        // 2170.
        codigo("1234");
        assertEquals("Código incorrecto.", mensaje());
        fila(resumen, 2).performClick();
        codigo("4471");
        assertEquals(2170, iniciada(resumen, EncuestaActivity.class).getIntExtra("IdPregunta", 0));
    }

    /**
     * Types into the second child of the dialog's LinearLayout, the EditText, and then accepts.
     */
    static void codigo(String codigo) {
        AlertDialog dialogo = Campo.dialogo();
        ((EditText) ((LinearLayout) shadowOf(dialogo).getView()).getChildAt(1)).setText(codigo);
        Campo.pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void consistenciaDelHogarDesdeElResumenDeUnaPersona() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        int juan = persona(hogar, "JUAN MAMANI", 1, 20);
        // Both persons answer 2037 with code 1, so the household has two heads, which the check
        // reports.
        respuesta(rosa, 2037, 1, 203701, "1", "Jefe o jefa del hogar");
        respuesta(juan, 2037, 1, 203701, "1", "Jefe o jefa del hogar");

        ResumenActivity resumen = resumen(juan, 21);
        menu(resumen, R.id.action_consistencia);
        Intent intent = iniciada(resumen, ConsistenciaActivity.class);
        // Even from a person's summary, IdBoleta carries the household's id.
        assertEquals(hogar, intent.getIntExtra("IdBoleta", 0));
        ConsistenciaActivity consistencia = Robolectric.buildActivity(ConsistenciaActivity.class, intent).setup().get();
        assertEquals("El hogar debe tener un(a) solo(a) jefe(a) de hogar (S1A_05).",
                ((TextView) consistencia.findViewById(R.id.resumen)).getText().toString().trim());

        // A rule with a syntax error, read before the others, is reported and hides none of them.
        Entidad.conn.execSQL("INSERT INTO enc_regla (id_regla, id_proyecto, regla) VALUES (0, 1, 'S1A_05 == ;')");
        consistencia = Robolectric.buildActivity(ConsistenciaActivity.class, intent).setup().get();
        String texto = ((TextView) consistencia.findViewById(R.id.resumen)).getText().toString();
        assertTrue(texto, texto.startsWith("0: "));
        assertTrue(texto, texto.contains("El hogar debe tener un(a) solo(a) jefe(a) de hogar (S1A_05)."));
    }

    @Test
    public void resumenDeUnaPersonaCuyoHogarFueAnulado() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        // The household is annulled with SQL directly, without going through the entity.
        Entidad.conn.execSQL("UPDATE enc_informante SET apiestado = 'ANULADO' WHERE id_informante = " + hogar);
        // The summary's rows read aside first, so that a walk up to the annulled household that
        // never ends fails here instead of hanging the run.
        Thread lectura = new Thread(() -> new Informante().resumen(rosa, 21));
        // As a daemon the thread cannot keep the JVM from exiting, and join waits at most 30000 ms
        // before the liveness check.
        lectura.setDaemon(true);
        lectura.start();
        lectura.join(30000);
        assertFalse(lectura.isAlive());
        // Row 3 must still be the person's heading.
        assertEquals("ROSA MAMANI Mujer 45 Sí", filas(resumen(rosa, 21)).get(3));
    }
}
