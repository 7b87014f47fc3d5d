package bo.gob.ine.sice.ece;

import static bo.gob.ine.sice.ece.EncuestaActivityTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bo.gob.ine.sice.ece.entidades.Flujo;
import bo.gob.ine.sice.ece.entidades.Regla;
import bo.gob.ine.sice.sice.R;

/** The rules jobs 10 and 12 rest on: Flujo, Encuesta.evaluar and isValid, and the project's JavaScript rules (Regla). */
@RunWith(RobolectricTestRunner.class)
public class FlujoTest {

    /** Flujo.siguiente gives {question, fila, level} from the downloaded flows and the stored answers. */
    @Test
    public void siguienteSigueLasReglasLasFilasYLosNiveles() throws Exception {
        sesion();
        int hogar = hogar(1);
        Flujo flujo = new Flujo();
        // a question not answered yet is where the flow stands
        assertArrayEquals(new int[]{2174, 1, -1}, flujo.siguiente(hogar, 2174));
        // H_05: "No" or "Se niega" ('::' downloaded, read as '||') skip H_06; "Sí" goes on by code
        respuesta(hogar, 2174, 1, 217402, "2", "No");
        // The result is {question, fila, level}: level 1 is the household, level 2 the persons.
        assertArrayEquals(new int[]{2176, 1, 1}, flujo.siguiente(hogar, 2174));
        respuesta(hogar, 2174, 1, 0, "998", "Se niega");
        assertArrayEquals(new int[]{2176, 1, 1}, flujo.siguiente(hogar, 2174));
        respuesta(hogar, 2174, 1, 217401, "1", "Sí");
        assertArrayEquals(new int[]{2175, 1, 1}, flujo.siguiente(hogar, 2174));
        // H_15 passes to the persons' level
        respuesta(hogar, 2184, 1, 0, "0", "NaN");
        assertArrayEquals(new int[]{2033, 1, 2}, flujo.siguiente(hogar, 2184));

        // S9_01: rules in their order (KISH and CARNET count the persons)
        respuesta(hogar, 2032, 1, 203202, "2", "No");
        // 2032 is S9_01.
        assertEquals(2187, flujo.siguiente(hogar, 2032)[0]);   // no persons: rule 1 of 2, to ZZ_01
        int pedro = persona(hogar, "PEDRO MAMANI", 1, 8);
        assertEquals(15342, flujo.siguiente(hogar, 2032)[0]);  // CARNET 1: rule 2, to ZA10_01
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        assertEquals(15340, flujo.siguiente(hogar, 2032)[0]);  // KISH 1: no rule, next by code

        // a jump back starts the next fila; leaving a loop question goes back to fila 1
        respuesta(rosa, 2044, 1, 204401, "1", "Sí");
        assertArrayEquals(new int[]{2042, 2, 2}, flujo.siguiente(rosa, 2044));
        respuesta(rosa, 2044, 2, 204402, "2", "No");
        assertArrayEquals(new int[]{2045, 1, 2}, flujo.siguiente(rosa, 2044));
        // the end of the person
        respuesta(rosa, 2050, 1, 205001, "1", "Sí");
        // -2 marks the end of the person's questions.
        assertEquals(-2, flujo.siguiente(rosa, 2050)[0]);
        // S2_07's formula reads the ValorTipo S2_06 by its amount
        respuesta(rosa, 2043, 1, 0, "40", "40");
        respuesta(rosa, 2046, 1, 204603, "3,3000.00", "3000:Mensual");
        // 17.44 = 3000 / (40 × 4.3), rounded to two decimals.
        assertEquals("17.44", pregunta(abrir(rosa, 2047)).getResp());

        // ZA10_02 reads CARNET in the next fila: one carnet per resident person
        respuesta(hogar, 15342, 1, rosa, "" + rosa, "ROSA MAMANI");
        respuesta(hogar, 15343, 1, 0, "7", "1234567");
        // After the first carnet, the flow returns to ZA10_01 in fila 2 because a second person is
        // still without one.
        assertArrayEquals(new int[]{15342, 2, 1}, flujo.siguiente(hogar, 15343));
        respuesta(hogar, 15342, 2, pedro, "" + pedro, "PEDRO MAMANI");
        respuesta(hogar, 15343, 2, 0, "7", "7654321");
        // With both persons covered, the flow leaves the loop for ZZ_01 (2187) in fila 1.
        assertArrayEquals(new int[]{2187, 1, 1}, flujo.siguiente(hogar, 15343));
    }

    /** Siguiente saves on "Ok", blocks on "Error:" and passes a warning only with an observation. */
    @Test
    public void isValidAceptaBloqueaOPideObservacion() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        int juan = persona(hogar, "JUAN MAMANI", 1, 20);
        int pedro = persona(hogar, "PEDRO MAMANI", 1, 8);
        respuesta(rosa, 2037, 1, 203701, "1", "Jefe o jefa del hogar");

        EncuestaActivity encuesta = abrir(hogar, 2172);
        escribir(encuesta, "31");
        menu(encuesta, R.id.action_next);
        assertEquals("El valor de H_03 debe estar entre 1 y 30", mensaje());
        // A save blocked by "Error:" stores no answer.
        assertNull(valor("codigo_respuesta", hogar, 2172));
        escribir(encuesta, "4");
        menu(encuesta, R.id.action_next);
        assertEquals("H_04", pregunta(encuesta).getCod());
        // "No sabe" skips the checks
        marcar(encuesta, "No sabe");
        menu(encuesta, R.id.action_next);
        assertEquals("H_05", pregunta(encuesta).getCod());
        // "No sabe" is stored as code 999.
        assertEquals("999", valor("codigo_respuesta", hogar, 2173));

        // a second head of the household (CONTARPARENTESCO) is an error
        encuesta = abrir(juan, 2037);
        marcar(encuesta, "Jefe o jefa del hogar");
        menu(encuesta, R.id.action_next);
        assertEquals("El jefe(a) de hogar debe ser único(a) y tener 12 años o más.", mensaje());
        marcar(encuesta, "Hijo(a)");
        menu(encuesta, R.id.action_next);
        assertEquals("S1A_06", pregunta(encuesta).getCod());

        // a child of 8 (EDAD) who worked is a warning: no observation, no save
        encuesta = abrir(pedro, 2161);
        marcar(encuesta, "Sí");
        menu(encuesta, R.id.action_next);
        assertEquals("Una persona menor de 14 años declara haber trabajado; verifique.", mensaje());
        // An empty observation keeps the form on S2_01 and saves nothing.
        responderDialogo("");
        assertEquals("S2_01", pregunta(encuesta).getCod());
        assertNull(valor("codigo_respuesta", pedro, 2161));
        menu(encuesta, R.id.action_next);
        // With an observation, the warning passes and the answer and its observation are both
        // saved.
        responderDialogo("AYUDA EN LA TIENDA DE SU MADRE");
        assertEquals("S2_02", pregunta(encuesta).getCod());
        assertEquals("1", valor("codigo_respuesta", pedro, 2161));
        assertEquals("AYUDA EN LA TIENDA DE SU MADRE", valor("observacion", pedro, 2161));
    }

    /** The project's JavaScript rules over the household's answers: the ones that fire give their message. */
    @Test
    public void reglasDelProyectoSobreLasRespuestas() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 10);
        int pedro = persona(hogar, "PEDRO MAMANI", 1, 8);
        respuesta(rosa, 2037, 1, 203701, "1", "Jefe o jefa del hogar");
        respuesta(pedro, 2037, 1, 203703, "3", "Hijo(a) o entenado(a)");
        respuesta(hogar, 2189, 1, 218901, "1", "1. ENTREVISTA COMPLETA");
        // one head (rule 1) and persons (rule 3) pass; a head under 12 (rule 2) does not
        assertEquals("El jefe(a) de hogar debe tener 12 años o más (S1A_03).", new Regla().resumen(hogar).toString().trim());
        respuesta(rosa, 2036, 1, 0, "45", "45");
        assertEquals("No se encontraron inconsistencias.", new Regla().resumen(hogar).toString());
        // a complete interview of a household without persons (level 1 ZZ_11 and CONTAR)
        int vacio = hogar(2);
        respuesta(vacio, 2189, 1, 218901, "1", "1. ENTREVISTA COMPLETA");
        // Uses contains, since other rules may also fire for an empty household.
        assertTrue(new Regla().resumen(vacio).toString().contains("Entrevista completa (ZZ_11 = 1) sin miembros del hogar registrados."));
    }
}
