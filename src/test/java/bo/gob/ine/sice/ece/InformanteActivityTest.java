/*
 * Exercises the household and person lists of InformanteActivity under Robolectric. Each test
 * calls supervisor(), usually seeds data with hogar() and persona() from
 * EncuestaInicialActivityTest, and opens the list with an Intent from informantes(). It then acts
 * on rows by tap, long tap (which opens a context-menu dialog), swipe or options-menu item.
 * Results are read from the Intent the activity starts next, from dialog titles and messages, from
 * the codes shown in the rows and from stored informants. The helpers idle the main looper before
 * reading the ListView, so that posted layout work has run.
 */
package bo.gob.ine.sice.ece;

import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.abrir;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.error;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.guardar;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.hogar;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.persona;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.personas;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.responder;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.siguiente;
import static bo.gob.ine.sice.ece.EncuestaInicialActivityTest.supervisor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.sice.R;

/** Households and persons in InformanteActivity. */
@RunWith(RobolectricTestRunner.class)
public class InformanteActivityTest {

    /**
     * IdNivel 1 with IdPadre 0 lists a UPM's households; IdNivel 2 lists the persons of the
     * household whose id is IdPadre.
     */
    static Intent informantes(int idUpm, int idNivel, int idPadre) {
        return new Intent(RuntimeEnvironment.getApplication(), InformanteActivity.class).putExtra("IdUpm", idUpm)
                .putExtra("IdNivel", idNivel).putExtra("IdPadre", idPadre);
    }

    static View fila(InformanteActivity lista, int posicion) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts laid-out children, so posicion only reaches rows that are on screen.
        return ((ListView) lista.findViewById(R.id.list_view)).getChildAt(posicion);
    }

    /** The codes the list shows, top to bottom. */
    static List<String> codigos(InformanteActivity lista) {
        // An empty list still shows one row reading "No existen datos.", so the result is that
        // single string instead of an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = lista.findViewById(R.id.list_view);
        List<String> res = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            res.add(((TextView) list.getChildAt(i).findViewById(R.id.list_value)).getText().toString());
        }
        return res;
    }

    /** Long tap on a row: the context menu the window shows. */
    static AlertDialog menuContextual(InformanteActivity lista, int posicion) {
        // The assertion makes the test fail if no long-click listener handled the press; the menu
        // is then the latest dialog shown.
        assertTrue(fila(lista, posicion).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> titulos(AlertDialog menu) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Titles come from each adapter item's toString.
            res.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return res;
    }

    static void elegir(AlertDialog menu, String titulo) {
        int posicion = titulos(menu).indexOf(titulo);
        // Fails with the missing title in the message instead of clicking position -1.
        assertTrue(titulo + " no está en el menú", posicion >= 0);
        shadowOf(menu.getListView()).performItemClick(posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A horizontal swipe over a row, from x1 to x2. */
    static void deslizar(View fila, float x1, float x2) {
        // Both events share downTime t, and the up event comes 50 ms later at x2 with y fixed at
        // 5, so only the horizontal direction varies; 400 to 100 is right to left.
        long t = SystemClock.uptimeMillis();
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 5, 0));
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agregarHogarYTocarloSigueLaEncuesta() throws Exception {
        supervisor();
        InformanteActivity lista = abrir(informantes(101, 1, 0));
        // UPM 101 starts with no households.
        assertEquals(List.of("No existen datos."), codigos(lista));
        // UPM 101 is a first visit: Agregar opens an empty household form.
        shadowOf(lista).clickMenuItem(R.id.action_add);
        Intent intent = siguiente(lista);
        // IdInformante 0 asks the form for a new household at level 1.
        assertEquals(0, intent.getIntExtra("IdInformante", -1));
        assertEquals(1, intent.getIntExtra("IdNivel", 0));
        assertEquals(1001, intent.getIntExtra("IdMovimiento", 0));
        EncuestaInicialActivity form = abrir(intent);
        responder(form, "DV_01", "1");
        responder(form, "DV_02", "1");
        responder(form, "DV_03", "LOS PINOS");
        responder(form, "DV_04", "MAMANI");
        responder(form, "DV_09", "71234567");
        // guardar returns the Intent the form starts after saving, which reopens the household
        // list.
        lista = abrir(guardar(form));
        // The saved household is listed under the code "020110001-0011".
        assertEquals(List.of("020110001-0011"), codigos(lista));
        // A tap goes on where the flow says: the household's first survey question H_01.
        fila(lista, 0).performClick();
        intent = siguiente(lista);
        assertEquals(EncuestaActivity.class.getName(), intent.getComponent().getClassName());
        // The new household is taken to be the highest informant id, which getMax returns.
        assertEquals(new Informante().getMax(), intent.getIntExtra("IdInformante", 0));
        // Question 2170 is H_01, where the flow starts for a household with no answers.
        assertEquals(2170, intent.getIntExtra("IdPregunta", 0));
    }

    @Test
    public void menuContextualDelHogarEditaDesdeElPrincipio() throws Exception {
        supervisor();
        int hogar = hogar();
        InformanteActivity lista = abrir(informantes(101, 1, 0));
        AlertDialog menu = menuContextual(lista, 0);
        // A household row offers three entries; a person row also offers Subir and Bajar.
        assertEquals(List.of("Editar desde el principio", "Eliminar", "Detalles"), titulos(menu));
        elegir(menu, "Detalles");
        assertEquals("Detalles", String.valueOf(shadowOf(Campo.dialogo()).getTitle()));
        // The Detalles dialog's message includes the informant id.
        assertTrue(error().contains("ID INFORMANTE: " + hogar));
        elegir(menuContextual(lista, 0), "Editar desde el principio");
        Intent intent = siguiente(lista);
        assertEquals(EncuestaInicialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hogar, intent.getIntExtra("IdInformante", 0));

        // A concluded form: no persons can be added, and editing asks the project's unlock code.
        Informante informante = new Informante();
        informante.abrir(hogar);
        informante.editar();
        // The household is marked CONCLUIDO and saved before both lists are reopened.
        informante.set_apiestado(Estado.CONCLUIDO);
        informante.guardar();
        InformanteActivity personas = abrir(informantes(101, 2, hogar));
        shadowOf(personas).clickMenuItem(R.id.action_add);
        // Agregar on the persons of a concluded household is refused with a message.
        assertEquals("La boleta fue concluída.", error());
        lista = abrir(informantes(101, 1, 0));
        elegir(menuContextual(lista, 0), "Editar desde el principio");
        // Editing a concluded household first asks for a code in a dialog.
        AlertDialog codigo = Campo.dialogo();
        assertEquals("Codigo", String.valueOf(shadowOf(codigo).getTitle()));
        ((EditText) ((LinearLayout) shadowOf(codigo).getView()).getChildAt(1)).setText("1234");
        Campo.pulsar(codigo, AlertDialog.BUTTON_POSITIVE);
        // "1234" is refused, while "4471" on the next try opens the form for the same household.
        assertEquals("Código incorrecto.", error());
        elegir(menuContextual(lista, 0), "Editar desde el principio");
        codigo = Campo.dialogo();
        ((EditText) ((LinearLayout) shadowOf(codigo).getView()).getChildAt(1)).setText("4471");
        Campo.pulsar(codigo, AlertDialog.BUTTON_POSITIVE);
        intent = siguiente(lista);
        assertEquals(EncuestaInicialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hogar, intent.getIntExtra("IdInformante", 0));
    }

    @Test
    public void editarPersonaDesdeElPrincipioConservaSuHogar() throws Exception {
        supervisor();
        int hogar = hogar();
        int ana = persona(hogar, "ANA MAMANI", "Mujer", "40");
        InformanteActivity lista = abrir(informantes(101, 2, hogar));
        AlertDialog menu = menuContextual(lista, 0);
        // Person rows add Subir and Bajar to the household menu entries.
        assertEquals(List.of("Editar desde el principio", "Subir", "Bajar", "Eliminar", "Detalles"), titulos(menu));
        elegir(menu, "Editar desde el principio");
        Intent intent = siguiente(lista);
        assertEquals(ana, intent.getIntExtra("IdInformante", 0));
        assertEquals(2, intent.getIntExtra("IdNivel", 0));
        assertEquals(hogar, intent.getIntExtra("IdPadre", 0));
        // Going back from the form lists this household's persons again.
        EncuestaInicialActivity form = abrir(intent);
        // Back from a person's form starts the persons list of the same household again.
        form.onBackPressed();
        intent = siguiente(form);
        assertEquals(InformanteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("IdNivel", 0));
        assertEquals(hogar, intent.getIntExtra("IdPadre", 0));
    }

    @Test
    public void moverPersonasConElMenuYDeslizandoYResumen() throws Exception {
        supervisor();
        int hogar = hogar();
        persona(hogar, "ANA MAMANI", "Mujer", "40");
        persona(hogar, "LUIS MAMANI", "Hombre", "42");
        persona(hogar, "EVA MAMANI", "Mujer", "12");
        InformanteActivity lista = abrir(informantes(101, 2, hogar));
        // Bajar on the second row swaps it with the third: first, second, third become first,
        // third, second, and the codes are renumbered 1 to 3.
        elegir(menuContextual(lista, 1), "Bajar");
        assertEquals(List.of("1 ANA MAMANI Mujer 40 Sí ", "2 EVA MAMANI Mujer 12 Sí ", "3 LUIS MAMANI Hombre 42 Sí "), personas(hogar));
        assertEquals(List.of("1", "2", "3"), codigos(lista));
        // Subir on the second row swaps it with the first.
        elegir(menuContextual(lista, 1), "Subir");
        assertEquals(List.of("1 EVA MAMANI Mujer 12 Sí ", "2 ANA MAMANI Mujer 40 Sí ", "3 LUIS MAMANI Hombre 42 Sí "), personas(hogar));
        // Right to left moves up, left to right moves down.
        deslizar(fila(lista, 2), 400, 100);
        assertEquals(List.of("1 EVA MAMANI Mujer 12 Sí ", "2 LUIS MAMANI Hombre 42 Sí ", "3 ANA MAMANI Mujer 40 Sí "), personas(hogar));
        // A left-to-right swipe on the second row moves it down one place, restoring the order
        // from before the swipe.
        deslizar(fila(lista, 1), 100, 400);
        assertEquals(List.of("1 EVA MAMANI Mujer 12 Sí ", "2 ANA MAMANI Mujer 40 Sí ", "3 LUIS MAMANI Hombre 42 Sí "), personas(hogar));

        shadowOf(lista).clickMenuItem(R.id.action_resumen);
        // Resumen opens ResumenActivity for the household whose persons are listed.
        Intent intent = siguiente(lista);
        assertEquals(ResumenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(hogar, intent.getIntExtra("IdInformante", 0));
    }

    @Test
    public void eliminarHogarAnulaSusPersonas() throws Exception {
        supervisor();
        int hogar = hogar();
        int ana = persona(hogar, "ANA MAMANI", "Mujer", "40");
        InformanteActivity lista = abrir(informantes(101, 1, 0));
        elegir(menuContextual(lista, 0), "Eliminar");
        AlertDialog pregunta = Campo.dialogo();
        assertEquals("¿Desea borrar?", String.valueOf(shadowOf(pregunta).getTitle()));
        // Confirming the delete removes the household from the list and marks its person ANULADO,
        // so personas() no longer lists anyone for it.
        Campo.pulsar(pregunta, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("No existen datos."), codigos(lista));
        Informante informante = new Informante();
        assertTrue(informante.abrir(ana));
        assertEquals(Estado.ANULADO, informante.get_apiestado());
        assertEquals(List.of(), personas(hogar));
    }

    @Test
    public void hogarLlevadoAOtraUpmCuentaSusMiembros() throws Exception {
        supervisor();
        int hogar = hogar();
        persona(hogar, "ANA MAMANI", "Mujer", "40");
        persona(hogar, "LUIS MAMANI", "Hombre", "42");
        // The household taken to UPM 103, as the form's change of UPM leaves it.
        Entidad.conn.execSQL("UPDATE enc_informante SET id_upm = 103 WHERE id_informante = " + hogar);
        InformanteActivity lista = abrir(informantes(103, 1, 0));
        assertEquals("2 MIEMBRO(S) ACTUAL(ES)", ((TextView) fila(lista, 0).findViewById(R.id.list_nro_informantes_actual)).getText().toString());
    }
}
