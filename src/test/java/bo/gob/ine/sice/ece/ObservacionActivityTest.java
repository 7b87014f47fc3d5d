/*
 * Tests the supervisor's round trip for observations. Households seeded as concluded are
 * consolidated and uploaded, observations are downloaded back, and ObservacionActivity lists the
 * ones still open. The helpers hogar and nota write Informante, Encuesta and Observacion rows
 * directly, through each entity's nuevo, setters and guardar, so no interview screen is needed.
 * The single test runs in order: an upload refused without network, a consolidation that disables
 * both households and leaves one zip backup, a download that re-enables only the observed form,
 * and a newer note that closes the observation. Each step reads the database state the one before
 * it left.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Observacion;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

/**
 * Consolidar, Descargar observaciones and ObservacionActivity, the round trip the
 * supervisor's observations take through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservacionActivityTest {

    /** A concluded household of UPM 020110001 (movement 1001) with its window answers. */
    static void hogar(int id, int vivienda, String nota) {
        // The household hangs on movement 1001 and UPM 101. Its code is the UPM code, then the
        // dwelling number padded to three digits, then a trailing 1, so vivienda 1 gives
        // 020110001-0011.
        Informante hogar = new Informante();
        hogar.nuevo();
        hogar.set_id_informante(id);
        hogar.set_id_movimiento(1001);
        hogar.set_id_upm(101);
        hogar.set_id_nivel(1);
        hogar.set_codigo(String.format("020110001-%03d1", vivienda));
        hogar.set_descripcion(vivienda + " 1 MAMANI");
        hogar.set_usucre("jperez");
        hogar.set_apiestado(Estado.CONCLUIDO);
        hogar.guardar();
        // Each pair is a question id and its answer code; the same text goes into both
        // codigo_respuesta and respuesta, and question 2164 receives the dwelling number.
        String[][] respuestas = {{"2164", String.valueOf(vivienda)}, {"2150", "1"}, {"2152", "MAMANI"}, {"2172", "12"}};
        for (String[] r : respuestas) {
            Encuesta e = new Encuesta();
            e.nuevo();
            e.set_id_informante(id);
            e.set_id_movimiento(1001);
            e.set_id_pregunta(Integer.valueOf(r[0]));
            e.set_id_respuesta(0);
            e.set_codigo_respuesta(r[1]);
            e.set_respuesta(r[1]);
            e.set_usucre("jperez");
            e.set_apiestado(Estado.ELABORADO);
            e.guardar();
        }
        // A non-null nota is written with feccre one hour before now, so it is older than anything
        // dated the present.
        if (nota != null) {
            nota(id, nota, System.currentTimeMillis() / 1000L - 3600);
        }
    }

    /** The interviewer's note (type 1) on a household. */
    static void nota(int id, String texto, long feccre) {
        Observacion o = new Observacion();
        o.nuevo();
        o.set_id_tipo_obs(1);
        o.set_id_asignacion(1);
        o.set_id_informante(id);
        o.set_id_tab_informante(id);
        o.set_observacion(texto);
        o.set_usucre("jperez");
        // feccre is in seconds since the epoch, which is why callers divide currentTimeMillis by
        // 1000.
        o.set_feccre(feccre);
        o.set_apiestado("ELABORADO");
        o.guardar();
    }

    static String estado(int id) {
        Informante i = new Informante();
        i.abrir(id);
        // Returns the state as text, so assertions compare against names such as CONCLUIDO and
        // INHABILITADO.
        return i.get_apiestado().toString();
    }

    @Test
    public void consolidarYDescargarObservaciones() throws Exception {
        MainActivity main = MainActivityTest.principal(MainActivityTest.SUPERVISOR, "jperez", "super123");
        // Ids no other household takes, so observations the server kept from earlier tests do not reach them.
        hogar(7101, 1, "El informante pidió volver por la tarde.");
        hogar(7102, 2, null);

        // Without a connection nothing is uploaded.
        ConnectivityManager red = main.getSystemService(ConnectivityManager.class);
        // The active network info is kept so it can be restored after the offline check; setting
        // it to null means no active connection.
        NetworkInfo conectada = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.action_upload);
        assertEquals("No tiene conexión a Internet", String.valueOf(Campo.mensaje(Campo.dialogo())));
        shadowOf(red).setActiveNetworkInfo(conectada);

        // The backup directory comes from vaciar before consolidating, and the count of exactly
        // one file below relies on it holding nothing else.
        File bak = MainActivityTest.vaciar(Parametros.DIR_BAK);
        shadowOf(main).clickMenuItem(R.id.action_upload);
        AlertDialog consolidar = Campo.dialogo();
        assertEquals("¿Consolidar?", String.valueOf(shadowOf(consolidar).getTitle()));
        Campo.pulsar(consolidar, AlertDialog.BUTTON_POSITIVE);
        // Assertions on the results come only after terminar returns.
        MainActivityTest.terminar();
        assertEquals("INHABILITADO", estado(7101));
        assertEquals("INHABILITADO", estado(7102));
        File[] respaldos = bak.listFiles();
        assertEquals(1, respaldos.length);
        try (ZipFile zip = new ZipFile(respaldos[0])) {
            // The single backup must be a zip with an entry named sice.
            assertNotNull(zip.getEntry("sice"));
        }
        ListView lista = main.findViewById(R.id.list_view);
        String boletas = ((TextView) MainActivityTest.fila(lista, 0).findViewById(R.id.main_boletas)).getText().toString();
        // Both households count as concluded in the UPM row even while their state is
        // INHABILITADO.
        assertEquals("0 BOLETA(S) ELABORADA(S) - 2 BOLETA(S) CONCLUIDA(S)", boletas);

        // The server observed 020110001-0011: only that form comes back enabled.
        shadowOf(main).clickMenuItem(R.id.action_descargar_observaciones);
        MainActivityTest.terminar();
        assertEquals("CONCLUIDO", estado(7101));
        assertEquals("INHABILITADO", estado(7102));
        assertEquals(1, Observacion.countObs()); // the count written on the menu's icon
        // With observations pending, downloading the assignment asks first.
        shadowOf(main).clickMenuItem(R.id.action_asignacion);
        assertEquals("ALERTA", String.valueOf(shadowOf(Campo.dialogo()).getTitle()));

        shadowOf(main).clickMenuItem(R.id.action_observacion);
        // The menu only starts the activity; it is built here from the captured intent so its list
        // can be read.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ObservacionActivity observaciones = Robolectric.buildActivity(ObservacionActivity.class, intent).setup().get();
        ListView filas = observaciones.findViewById(R.id.list_view);
        assertEquals(1, filas.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, read without being attached to
        // the list.
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("BOLETA: 020110001-0011", ((TextView) fila.findViewById(R.id.obs_codigo)).getText().toString());
        String historial = ((TextView) fila.findViewById(R.id.obs_historial)).getText().toString();
        int nota = historial.indexOf("Obs.: El informante pidió volver por la tarde.");
        int supervisor = historial.indexOf("(Observación del supervisor)");
        // The interviewer's note must appear in the history before the supervisor's marker.
        assertTrue(historial, nota >= 0 && supervisor > nota);
        assertTrue(historial, historial.contains("Obs.: Verifique el número de habitaciones declarado por el hogar."));
        assertTrue(historial, historial.contains("Preg.: H_03, ¿Cuántas habitaciones ocupa el hogar"));

        // Answered by a newer note, the observation is no longer open.
        nota(7101, "Son 12 habitaciones: casa de alojamiento.", System.currentTimeMillis() / 1000L + 60);
        // Rebuilt from the same intent, so the list is read from the database again.
        observaciones = Robolectric.buildActivity(ObservacionActivity.class, intent).setup().get();
        assertEquals(0, ((ListView) observaciones.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals(0, Observacion.countObs());
    }
}
