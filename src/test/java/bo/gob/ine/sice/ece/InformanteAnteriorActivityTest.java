/*
 * Tests of InformanteAnteriorActivity under Robolectric: it lists the previous round's households,
 * or the previous residents of a household, and copies the tapped row into the current round. Each
 * test calls supervisor() first, then opens activities with abrir. It follows each step through
 * siguiente, which returns the next started intent (or null), and through error, which returns the
 * shown error text. anteriores builds the activity's intent directly, so a test can skip the
 * InformanteActivity screen. lista, codigos and tocar idle the main looper, so rows loaded or
 * started after a click are visible before the test asserts on them.
 */
package bo.gob.ine.sice.ece;

import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.abrir;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.error;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.personas;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.siguiente;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.supervisor;
import static bo.gob.ine.sice.ece.InformanteActivityTest.informantes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.sice.R;

/** Copying households and persons of the previous round (UPM 102, a revisit). */
@RunWith(RobolectricTestRunner.class)
public class InformanteAnteriorActivityTest {

    /**
     * IdNivel is 1 for households and 2 for persons in these tests. IdPadre is the current-round
     * parent and IdPadreAnterior the previous-round one whose children are offered; both are 0 at
     * household level.
     */
    static Intent anteriores(int idNivel, int idUpm, int idPadre, int idPadreAnterior) {
        return new Intent(RuntimeEnvironment.getApplication(), InformanteAnteriorActivity.class).putExtra("IdNivel", idNivel)
                .putExtra("IdUpm", idUpm).putExtra("IdPadre", idPadre).putExtra("IdPadreAnterior", idPadreAnterior);
    }

    static ListView lista(InformanteAnteriorActivity activity) {
        // Flushes queued main-thread work so the adapter has filled the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list_view);
    }

    /**
     * Reads only laid-out children (getChildCount), so it lists visible rows. Row 0 is always the
     * blank "" entry.
     */
    static List<String> codigos(InformanteAnteriorActivity activity) {
        List<String> res = new ArrayList<>();
        ListView list = lista(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            res.add(((TextView) list.getChildAt(i).findViewById(R.id.ant_codigo)).getText().toString());
        }
        return res;
    }

    /**
     * posicion is a child index of the shown list. Idling after the click lets the started intent
     * or error dialog appear before the caller checks it.
     */
    static void tocar(InformanteAnteriorActivity activity, int posicion) {
        lista(activity).getChildAt(posicion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copiaHogarYPersonaConSusRespuestasOEmpiezaEnBlanco() throws Exception {
        // Must run before any activity is opened.
        supervisor();
        // A revisit's Agregar offers the previous round's households.
        InformanteActivity hogares = abrir(informantes(102, 1, 0));
        // On a revisit UPM (102), Agregar leads to InformanteAnteriorActivity rather than a blank
        // form.
        shadowOf(hogares).clickMenuItem(R.id.action_add);
        InformanteAnteriorActivity anterior = abrir(siguiente(hogares));
        assertEquals(List.of("", "020110002-0011", "020110002-0021"), codigos(anterior));
        // Position 1 is the first previous household, 020110002-0011.
        tocar(anterior, 1);
        Intent intent = siguiente(anterior);
        assertEquals(InformanteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("IdUpm", 0));
        Informante hogar = new Informante();
        // Loads the row with the id getMax returns, which the test takes to be the household just
        // copied.
        hogar.abrir(hogar.getMax());
        int idHogar = hogar.get_id_informante();
        assertEquals("020110002-0011", hogar.get_codigo());
        assertEquals("FAMILIA MAMANI", hogar.get_descripcion());
        // The copy keeps a link to its source household, id 5101, through id_informante_anterior.
        assertEquals(Integer.valueOf(5101), hogar.get_id_informante_anterior());
        assertEquals("MAMANI", Encuesta.obtenerValor(idHogar, "DV_04", 1));

        // Its persons: the previous residents of household 5101.
        InformanteActivity personas = abrir(informantes(102, 2, idHogar));
        shadowOf(personas).clickMenuItem(R.id.action_add);
        intent = siguiente(personas);
        // Adding a person under the copied household passes the household's previous id, so its
        // former residents are offered.
        assertEquals(5101, intent.getIntExtra("IdPadreAnterior", 0));
        anterior = abrir(intent);
        assertEquals(List.of("", "1", "2", "3"), codigos(anterior));
        // Position 2 is the second previous resident. The personas list shows that person saved
        // under the new household with code 1.
        tocar(anterior, 2);
        assertEquals(List.of("1 PEDRO MAMANI"), personas(idHogar));
        int pedro = new Informante().getMax();
        // Answers marked id_last -3 (S1A_04, S1A_05) are not copied.
        assertEquals("47", Encuesta.obtenerValor(pedro, "S1A_03", 1));
        assertNull(Encuesta.obtenerValor(pedro, "S1A_04", 1));
        // After the copy the person has exactly three answer rows, the -3 answers excluded.
        assertEquals(3, new Encuesta().obtenerListado("id_informante = " + pedro).size());

        // The blank row starts an empty person form.
        anterior = abrir(anteriores(2, 102, idHogar, 5101));
        tocar(anterior, 0);
        intent = siguiente(anterior);
        assertEquals(EncuestaInicialActivity.class.getName(), intent.getComponent().getClassName());
        // IdInformante 0 marks a new informant; the form still gets the level, movement 1002 and
        // the household as parent.
        assertEquals(0, intent.getIntExtra("IdInformante", -1));
        assertEquals(2, intent.getIntExtra("IdNivel", 0));
        assertEquals(1002, intent.getIntExtra("IdMovimiento", 0));
        assertEquals(idHogar, intent.getIntExtra("IdPadre", 0));
    }

    @Test
    public void duplicadosRechazadosYRevisitaPideTodosLosResidentes() throws Exception {
        supervisor();
        // Copies the first previous household once, so the next copy of the same row is a
        // duplicate.
        tocar(abrir(anteriores(1, 102, 0, 0)), 1);
        int hogar = new Informante().getMax();
        InformanteAnteriorActivity anterior = abrir(anteriores(1, 102, 0, 0));
        tocar(anterior, 1);
        assertEquals("El folio ya existe.", error());
        // After the duplicate error no activity is started.
        assertNull(siguiente(anterior));

        // The first copy of resident 1 succeeds. The second, on a fresh activity, is rejected, and
        // only one person stays in the household.
        tocar(abrir(anteriores(2, 102, hogar, 5101)), 1);
        anterior = abrir(anteriores(2, 102, hogar, 5101));
        tocar(anterior, 1);
        assertEquals("ROSA MAMANI hace referencia al registro que intenta adicionar.", error());
        assertEquals(List.of("1 ROSA MAMANI"), personas(hogar));

        // On a revisit a person is not entered until all previous residents are back.
        InformanteActivity personas = abrir(informantes(102, 2, hogar));
        // With residents 2 and 3 still uncopied, opening the existing person is refused.
        InformanteActivityTest.fila(personas, 0).performClick();
        assertEquals("Debe agregar a todos los residentes del anterior periodo.", error());
        assertNull(siguiente(personas));
        // Each copy opens a new activity, because a tap that succeeds moves on to the next screen.
        tocar(abrir(anteriores(2, 102, hogar, 5101)), 2);
        tocar(abrir(anteriores(2, 102, hogar, 5101)), 3);
        // Then a copied person, whose S1A_04 was not copied, goes back to the window questions.
        personas = abrir(informantes(102, 2, hogar));
        // Once all three residents are present, the tap opens EncuestaInicialActivity.
        InformanteActivityTest.fila(personas, 0).performClick();
        Intent intent = siguiente(personas);
        assertEquals(EncuestaInicialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hogar, intent.getIntExtra("IdPadre", 0));
        assertEquals(1002, intent.getIntExtra("IdMovimiento", 0));
    }

    @Test
    public void unaCopiaQueFallaNoDejaNadaGuardadoYLoDice() throws Exception {
        supervisor();
        tocar(abrir(anteriores(1, 102, 0, 0)), 1);
        int hogar = new Informante().getMax();
        // PEDRO's previous age (S1A_03) came without an answer id
        Entidad.conn.execSQL("UPDATE enc_encuesta_anterior SET id_respuesta = NULL WHERE id_informante = 5202 AND id_pregunta = 2036");
        // The household was copied above. The person copy must now fail on the altered answer row.
        InformanteAnteriorActivity anterior = abrir(anteriores(2, 102, hogar, 5101));
        tocar(anterior, 2);
        assertEquals("No se ha podido crear el informante.", error());
        // No person remains and no screen is started, so the partly created informant was not
        // kept.
        assertEquals(List.of(), personas(hogar));
        assertNull(siguiente(anterior));
    }
}
