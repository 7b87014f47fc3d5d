/*
 * Tests of the supervisor's dwelling listing, ListadoViviendasActivity, run under Robolectric. The
 * listing covers adding, editing, the VOE draw, replacement, undo, manual reordering, deletion and
 * loading a previous visit. vivienda writes dwellings straight into the database the way the form
 * leaves them. filas, tocar, menuContextual, opciones and menu drive the activity, idling the main
 * looper after each action. orden and columna read enc_informante back through Entidad.conn to
 * check ids and codes. Each test first calls supervisor(), because the listing, the database and
 * the signed-in user it relies on come from that setup.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.sice.R;

/** The supervisor's dwelling listing (ListadoViviendasActivity, level 0). */
@RunWith(RobolectricTestRunner.class)
public class ListadoViviendasActivityTest {
    /**
     * Movement id of UPM 101's dwellings. vivienda saves under it, and orden filters by it.
     */
    static final int MOV_101 = 1001;

    /** Signed in as the supervisor, whose listing it is. */
    static void supervisor() throws Exception {
        // Sets the device, downloads its data and signs in, in that order.
        Campo.dispositivo(SplashActivityTest.IMEI);
        Campo.descargar();
        Campo.entrar("jperez", "super123");
    }

    /** A dwelling as the form stores it: code renumbered by guardarLV, uso (2200) and VOE (2205). */
    static int vivienda(int idMovimiento, String uso, String voe) {
        Informante informante = new Informante();
        informante.nuevo();
        informante.set_id_movimiento(idMovimiento);
        informante.set_id_nivel(0);
        informante.set_codigo("999");
        informante.set_descripcion("VIVIENDA");
        informante.set_usucre("jperez");
        // Returns the new informant id, which the answer rows below are attached to.
        int id = informante.guardarLV(idMovimiento);
        // Each pair is question id and answer code. The third row stores answer "2" for question
        // 15355 in every dwelling.
        for (String[] r : new String[][]{{"2200", uso}, {"2205", voe}, {"15355", "2"}}) {
            Encuesta encuesta = new Encuesta();
            encuesta.nuevo();
            encuesta.set_id_movimiento(idMovimiento);
            encuesta.set_id_informante(id);
            encuesta.set_id_pregunta(Integer.parseInt(r[0]));
            // Only the code and the text of the answer carry the value; id_respuesta is 0.
            encuesta.set_id_respuesta(0);
            encuesta.set_codigo_respuesta(r[1]);
            encuesta.set_respuesta(r[1]);
            encuesta.set_apiestado(Estado.INSERTADO);
            encuesta.guardar();
        }
        return id;
    }

    static ListadoViviendasActivity listado(int idUpm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListadoViviendasActivity.class).putExtra("IdUpm", idUpm);
        // setup() takes the activity through create, start and resume, so the list is loaded when
        // this returns.
        return Robolectric.buildActivity(ListadoViviendasActivity.class, intent).setup().get();
    }

    static ListView lista(ListadoViviendasActivity listado) {
        // Flushes posted work so the adapter is current before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return listado.findViewById(R.id.list_view);
    }

    /** The rows as the adapter shows them: "codigo estado VOE". */
    static List<String> filas(ListadoViviendasActivity listado) {
        ListView lista = lista(listado);
        List<String> res = new ArrayList<>();
        for (int k = 0; k < lista.getAdapter().getCount(); k++) {
            View fila = lista.getAdapter().getView(k, null, lista);
            res.add(texto(fila, R.id.viv_codigo) + " " + texto(fila, R.id.viv_estado) + " " + texto(fila, R.id.viv_voe));
        }
        return res;
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    static void tocar(ListadoViviendasActivity listado, int pos) {
        ListView lista = lista(listado);
        // Clicks a freshly built row view; the activity's click handling comes from the adapter's
        // getView.
        lista.getAdapter().getView(pos, null, lista).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long tap on a shown row; picks the item titled opcion (when not null); returns the items offered. */
    static List<String> menuContextual(ListadoViviendasActivity listado, int pos, String opcion) {
        // Uses getChildAt, so pos must be a row that is laid out on screen.
        lista(listado).getChildAt(pos).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (int k = 0; k < menu.getListView().getAdapter().getCount(); k++) {
            items.add(menu.getListView().getAdapter().getItem(k).toString());
        }
        if (opcion != null) {
            assertTrue(opcion + " no se ofrece: " + items, items.contains(opcion));
            // Clicks by index in the offered list, so a title offered twice would pick its first
            // occurrence.
            shadowOf(menu).clickOnItem(items.indexOf(opcion));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return items;
    }

    /** Titles of the visible options menu items. */
    static List<String> opciones(ListadoViviendasActivity listado) {
        // A fresh RoboMenu filled by the activity itself. Items the activity hides are skipped, so
        // only what the action bar would show is returned.
        RoboMenu menu = new RoboMenu(listado);
        listado.onCreateOptionsMenu(menu);
        List<String> res = new ArrayList<>();
        for (int k = 0; k < menu.size(); k++) {
            if (menu.getItem(k).isVisible()) {
                res.add(menu.getItem(k).getTitle().toString());
            }
        }
        return res;
    }

    static void menu(ListadoViviendasActivity listado, int item) {
        // The RoboMenuItem carries only the id, which is all onOptionsItemSelected is given.
        listado.onOptionsItemSelected(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String mensaje() {
        // String.valueOf turns a null message into "null" instead of throwing.
        return String.valueOf(Campo.mensaje(Campo.dialogo()));
    }

    @Test
    public void listadoAgregaEditaYBorraTodo() throws Exception {
        supervisor();
        // Uso 1 with VOE 1 is ready for the draw. The second dwelling, with uso 2 and VOE 0, is
        // shown as not to be drawn.
        int primera = vivienda(MOV_101, "1", "1");
        vivienda(MOV_101, "2", "0");
        ListadoViviendasActivity listado = listado(101);
        assertEquals(Arrays.asList("1 ELABORADO VOE: 1 (LISTA PARA EL SORTEO)", "2 ELABORADO VOE: 0 (NO SE SORTEARÁ)"), filas(listado));
        assertTrue(opciones(listado).contains("Sortear"));

        tocar(listado, 0);
        // Tapping a row opens the form with that dwelling's id and finishes the listing, so later
        // steps build a new one.
        Intent editar = shadowOf(listado).getNextStartedActivity();
        assertEquals(EncuestaListadoViviendaActivity.class.getName(), editar.getComponent().getClassName());
        assertEquals(primera, editar.getIntExtra("IdInformante", -1));
        assertTrue(listado.isFinishing());

        listado = listado(101);
        menu(listado, R.id.action_add);
        Intent nueva = shadowOf(listado).getNextStartedActivity();
        // Agregar starts the form with IdInformante 0, meaning a new dwelling in movement 1001.
        assertEquals(0, nueva.getIntExtra("IdInformante", -1));
        assertEquals(MOV_101, nueva.getIntExtra("IdMovimiento", -1));

        listado = listado(101);
        menuContextual(listado, 1, "Detalles");
        // Row 1 is the second dwelling saved, whose id follows primera.
        assertTrue(mensaje().contains("ID INFORMANTE: " + (primera + 1)));
        menu(listado, R.id.action_borrar_todo);
        assertEquals("Se eliminarán todas las viviendas.", mensaje());
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(filas(listado).isEmpty());
    }

    @Test
    public void sorteoSegunCatSeleccionReemplazoYDeshacer() throws Exception {
        supervisor();
        // 15 dwellings, the 8th not of private use: 14 take part, and cat_seleccion (urban, 14)
        // draws VOE 1-3, 5-10 and 12-14.
        for (int k = 1; k <= 15; k++) {
            // Dwelling 8 has uso 2 and VOE 0. It stays out of the draw, so the VOE counter below
            // skips it.
            vivienda(MOV_101, k == 8 ? "2" : "1", k == 8 ? "0" : "1");
        }
        ListadoViviendasActivity listado = listado(101);
        menu(listado, R.id.action_sortear);
        List<String> filas = filas(listado);
        List<Integer> noSorteadas = Arrays.asList(4, 11);
        // voe advances only for participating dwellings. Dwelling 9 has VOE 8, and dwelling 12 has
        // VOE 11, which is not drawn, so it stays ELABORADO.
        for (int k = 1, voe = 1; k <= 15; k++) {
            String esperada = k == 8 ? "8 ELABORADO VOE: 0 (NO FUE SORTEADA)"
                    : k + (noSorteadas.contains(voe) ? " ELABORADO" : " SELECCIONADO") + " VOE: " + voe++;
            assertEquals(esperada, filas.get(k - 1));
        }
        menu(listado, R.id.action_sortear);
        // A second draw is refused.
        assertEquals("Ya realizó el sorteo de viviendas.", mensaje());
        menu(listado, R.id.action_borrar_todo);
        assertEquals("Debe deshacer el sorteo de viviendas.", mensaje());
        // After a draw, the context menu no longer offers Orden manual. The menu is dismissed so
        // the next dialog looked up is the right one.
        assertFalse(menuContextual(listado, 0, null).contains("Orden manual"));
        ShadowDialog.getLatestDialog().dismiss();

        // Replacement: first tap a drawn dwelling, then one that was not drawn (VOE 4).
        menu(listado, R.id.action_reemplazar_seleccion);
        // Replacement takes two taps. The first marks drawn dwelling 1 (row 0); the second picks
        // dwelling 4 (row 3), whose VOE 4 was not drawn.
        tocar(listado, 0);
        assertEquals("Seleccione la nueva vivienda SELECCIONADA.", mensaje());
        tocar(listado, 3);
        assertEquals("1 DESELECCIONADO VOE: 1", filas(listado).get(0));
        // The old dwelling becomes DESELECCIONADO and the new one SELECCIONADO2.
        assertEquals("4 SELECCIONADO2 VOE: 4", filas(listado).get(3));
        // Once the replacement is done, a tap opens the form again.
        tocar(listado, 1);
        assertEquals(EncuestaListadoViviendaActivity.class.getName(),
                shadowOf(listado).getNextStartedActivity().getComponent().getClassName());

        // Marcar / desmarcar from the context menu.
        listado = listado(101);
        // Row 1 is dwelling 2, which was drawn. Confirming the toggle sets it back to ELABORADO.
        menuContextual(listado, 1, "Marcar / desmarcar");
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("2 ELABORADO VOE: 2", filas(listado).get(1));

        // One undo brings every dwelling back to its pre-draw state; a second undo finds nothing
        // left.
        menu(listado, R.id.action_deshacer);
        for (String fila : filas(listado)) {
            assertTrue(fila, fila.contains(" ELABORADO VOE: " + (fila.startsWith("8 ") ? "0 (NO SE SORTEARÁ)" : "1 (LISTA")));
        }
        menu(listado, R.id.action_deshacer);
        assertEquals("No queda nada por deshacer.", mensaje());
    }

    @Test
    public void ordenManualSubirBajarYEliminarRenumeran() throws Exception {
        supervisor();
        int[] ids = new int[5];
        for (int k = 0; k < 5; k++) {
            // Five dwellings with codes 1 to 5, in ids order.
            ids[k] = vivienda(MOV_101, "1", "1");
        }
        ListadoViviendasActivity listado = listado(101);
        assertTrue(menuContextual(listado, 4, "Orden manual").containsAll(Arrays.asList("Orden manual", "Subir", "Bajar")));
        AlertDialog orden = Campo.dialogo();
        // The Orden manual dialog starts with the row's current code, 5.
        assertEquals("5", ((EditText) shadowOf(orden).getView()).getText().toString());
        ((EditText) shadowOf(orden).getView()).setText("2");
        Campo.pulsar(orden, AlertDialog.BUTTON_POSITIVE);
        // Moving code 5 to position 2 shifts positions 2 to 4 down by one: [0, 4, 1, 2, 3].
        assertEquals(Arrays.asList(ids[0], ids[4], ids[1], ids[2], ids[3]), orden());

        // Row 1 now holds ids[4]. Moving it to 4 gives [0, 1, 2, 4, 3].
        menuContextual(listado, 1, "Orden manual");
        ((EditText) shadowOf(Campo.dialogo()).getView()).setText("4");
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(ids[0], ids[1], ids[2], ids[4], ids[3]), orden());

        menuContextual(listado, 0, "Orden manual");
        ((EditText) shadowOf(Campo.dialogo()).getView()).setText("6");
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        // With five dwellings, 6 is rejected and the order stays as it was.
        assertEquals("Fuera de rango.", mensaje());

        // Bajar on row 0 swaps ids[0] with ids[1]. Subir on row 4 swaps ids[3] back above ids[4],
        // giving [1, 0, 2, 3, 4].
        menuContextual(listado, 0, "Bajar");
        menuContextual(listado, 4, "Subir");
        assertEquals(Arrays.asList(ids[1], ids[0], ids[2], ids[3], ids[4]), orden());

        // Eliminar annuls the dwelling and closes the gap in the codes (actualizaCodigoLV).
        menuContextual(listado, 1, "Eliminar");
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(ids[1], ids[2], ids[3], ids[4]), orden());
        // The first token of each row is the code, so the codes read 1 to 4 after the deletion.
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(filas(listado).stream().map(f -> f.split(" ")[0]).toArray()));

        // Informante.guardar(int) renumbers the children of the parent: after 2 and 5 (gaps left by
        // deletions) a new one saved as 999 gives 1, 2 and 3.
        Informante persona = new Informante();
        // The same object is reset by nuevo each time. Codes 2 and 5 are saved as given through
        // guardar(); only the third uses guardar(parent).
        for (String codigo : new String[]{"2", "5", "999"}) {
            persona.nuevo();
            persona.set_id_nivel(2);
            persona.set_id_movimiento(MOV_101);
            persona.set_id_informante_padre(ids[1]);
            persona.set_codigo(codigo);
            if (codigo.equals("999")) {
                persona.guardar(ids[1]);
            } else {
                persona.guardar();
            }
        }
        // Ordered by id, the three children in insertion order now carry codes 1, 2 and 3.
        assertEquals(Arrays.asList("1", "2", "3"), columna("SELECT codigo FROM enc_informante WHERE id_informante_padre = " + ids[1] + " ORDER BY id_informante"));
    }

    /** Ids of the live dwellings of UPM 101 in code order; the codes must run 1..n. */
    private static List<Integer> orden() {
        List<Integer> res = new ArrayList<>();
        List<String> codigos = new ArrayList<>();
        // Each result is "id code", split on the space.
        for (String fila : columna("SELECT id_informante || ' ' || codigo FROM enc_informante WHERE id_nivel = 0 AND apiestado <> 'ANULADO' AND id_movimiento = " + MOV_101 + " ORDER BY CAST(codigo AS Int)")) {
            res.add(Integer.valueOf(fila.split(" ")[0]));
            codigos.add(fila.split(" ")[1]);
        }
        for (int k = 0; k < codigos.size(); k++) {
            assertEquals(String.valueOf(k + 1), codigos.get(k));
        }
        return res;
    }

    /**
     * Returns column 0 of every row as text. try-with-resources closes the cursor even if an
     * assertion fails.
     */
    static List<String> columna(String sql) {
        List<String> res = new ArrayList<>();
        try (android.database.Cursor cursor = Entidad.conn.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                res.add(cursor.getString(0));
            }
        }
        return res;
    }

    @Test
    public void revisitaCargaViviendasAnterioresYRevisitaEspecialOfreceOrdenManual() throws Exception {
        supervisor();
        ListadoViviendasActivity listado = listado(102);
        // Opening UPM 102 offers the previous visit's dwellings before listing anything.
        assertEquals("Se detectaron viviendas de la anterior visita.", mensaje());
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        final ListadoViviendasActivity revisita = listado;
        // The dwellings load after the confirmation, so the test waits until the adapter holds the
        // three copied rows.
        Campo.esperar(() -> lista(revisita).getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("1 ELABORADO VOE: 1", "2 ELABORADO VOE: 2", "3 ELABORADO VOE: 0 (NO FUE SORTEADA)"), filas(listado));
        // Each copy keeps its previous id (5001 to 5003) and its previous code.
        assertEquals(Arrays.asList("5001 1", "5002 2", "5003 3"), columna("SELECT id_informante_anterior || ' ' || codigo_anterior FROM enc_informante WHERE id_nivel = 0 ORDER BY codigo"));
        // 22 answer rows were copied for previous dwelling 5001.
        assertEquals("22", columna("SELECT count(*) FROM enc_encuesta e, enc_informante i WHERE e.id_informante = i.id_informante AND i.id_informante_anterior = 5001").get(0));
        // On a revisit the options menu shows only these two items, with no Sortear.
        assertEquals(Arrays.asList("Agregar vivienda", "Borrar todo"), opciones(listado));

        // A revisit keeps the previous order, and previous dwellings cannot be deleted.
        assertFalse(menuContextual(listado, 0, "Eliminar").contains("Orden manual"));
        assertEquals("No puede eliminar un predio de un periodo anterior", mensaje());

        // Panel 0 on its first revisit is a special revisit (Movimiento.revisitaEspecial): the order may be changed.
        Entidad.conn.execSQL("UPDATE cat_upm SET id_panel = 0 WHERE id_upm = 102");
        assertTrue(menuContextual(listado, 2, "Orden manual").containsAll(Arrays.asList("Orden manual", "Subir", "Bajar")));
        ((EditText) shadowOf(Campo.dialogo()).getView()).setText("1");
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("5003 1", "5001 2", "5002 3"), columna("SELECT id_informante_anterior || ' ' || codigo FROM enc_informante WHERE id_nivel = 0 ORDER BY CAST(codigo AS Int)"));

        // A previous dwelling opens in the form and saves as it came.
        tocar(listado, 0);
        EncuestaListadoViviendaActivity form = EncuestaListadoViviendaActivityTest.formulario(shadowOf(listado).getNextStartedActivity());
        EncuestaListadoViviendaActivityTest.guardar(form);
        assertTrue(form.isFinishing());
        assertEquals("1", columna("SELECT codigo FROM enc_informante WHERE id_informante_anterior = 5003").get(0));
    }

    @Test
    public void visitaNoAceptadaNoOfreceSortear() throws Exception {
        supervisor();
        // UPM 101's movement is of 2017; the tablet's other movements stay of 2026.
        Entidad.conn.execSQL("UPDATE ope_movimiento SET gestion_ope = 2017 WHERE id_movimiento = " + MOV_101);
        assertFalse(opciones(listado(101)).contains("Sortear"));
    }

    @Test
    public void viviendasLlevadasAOtraUpmSeListanAunSinVoe() throws Exception {
        supervisor();
        int sinVoe = vivienda(MOV_101, "1", "1");
        vivienda(MOV_101, "1", "1");
        // The first dwelling loses its VOE answer (question 2205).
        Entidad.conn.execSQL("DELETE FROM enc_encuesta WHERE id_pregunta = 2205 AND id_informante = " + sinVoe);
        // Both dwellings taken to UPM 103, as the form's change of UPM leaves them.
        Entidad.conn.execSQL("UPDATE enc_informante SET id_upm = 103 WHERE id_nivel = 0");
        // UPM 103 lists both dwellings. The one without a VOE shows VOE 0 and is not to be drawn.
        assertEquals(Arrays.asList("1 ELABORADO VOE: 0 (NO SE SORTEARÁ)", "2 ELABORADO VOE: 1 (LISTA PARA EL SORTEO)"), filas(listado(103)));
    }
}
