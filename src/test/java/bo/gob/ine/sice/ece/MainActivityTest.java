/*
 * Tests of MainActivity's UPM list and options menu under Robolectric. principal reaches the
 * screen as the app does: it sets the device, downloads, signs in and builds MainActivity from the
 * intent the sign-in started. Menu actions that transfer data run with a progress dialog, and
 * terminar waits until no such dialog is showing before a test checks the database or the files.
 * vaciar, contar and abrir give each test empty Parametros directories, counts read through
 * Entidad.conn and the file-picker round trip of the hidden Abrir item.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import bo.gob.ine.sice.ece.entidades.DataBase;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

/** The UPM list and the menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Device ids passed to Campo.dispositivo; the supervisor's id also appears in the Acerca de
     * text.
     */
    static final String SUPERVISOR = "356938035643809";
    static final String ENCUESTADOR = "356938035643817";

    /** Download, sign in and open MainActivity from the intent the sign-in starts. */
    static MainActivity principal(String imei, String usuario, String clave) throws Exception {
        Campo.dispositivo(imei);
        Campo.descargar();
        // entrar returns a controller; the intent its activity started carries what MainActivity
        // needs.
        Intent intent = shadowOf(Campo.entrar(usuario, clave).get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits until the transfers started from the menu (chained ones too) have ended. */
    static void terminar() throws InterruptedException {
        // Done when the latest dialog is not a ProgressDialog or is no longer showing. A chained
        // transfer shows a new progress dialog, so the wait continues through it.
        Campo.esperar(() -> !(Campo.dialogo() instanceof ProgressDialog) || !Campo.dialogo().isShowing());
    }

    /** The row as MainAdapter draws it, with its listeners. */
    static View fila(ListView lista, int posicion) {
        // A null convertView makes the adapter build a new row with its listeners attached.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    static String codigo(ListView lista, int posicion) {
        return ((TextView) fila(lista, posicion).findViewById(R.id.main_codigo)).getText().toString();
    }

    /** The menu as the action bar gets it. */
    static Menu menu(MainActivity main) {
        // onCreateOptionsMenu fills a fresh RoboMenu, so the item visibility is what the activity
        // sets.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Parametros' directories are fixed for the whole run: empty them so a test sees only its files. */
    static File vaciar(String directorio) {
        // mkdirs first, so listFiles does not return null on a new directory. Only direct files
        // are deleted.
        File dir = new File(directorio);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    static int contar(String sql) {
        // Returns the first column of the first row as an int.
        return (int) android.database.DatabaseUtils.longForQuery(Entidad.conn, sql, null);
    }

    @Test
    public void listadoDeUpms() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        assertEquals("  ENCUESTA CONTINUA DE EMPLEO", String.valueOf(main.getActionBar().getTitle()));
        ListView lista = main.findViewById(R.id.list_view);
        // The downloaded assignment has three UPMs, listed by code.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("020110001", codigo(lista, 0));
        assertEquals("020110003", codigo(lista, 2));

        // A tap opens the household level (IdNivel 1) of the tapped UPM.
        fila(lista, 1).performClick();
        Intent siguiente = shadowOf(main).getNextStartedActivity();
        assertEquals(InformanteActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(102, siguiente.getIntExtra("IdUpm", 0));
        assertEquals(1, siguiente.getIntExtra("IdNivel", 0));

        // A long tap by the supervisor opens the dwelling listing.
        fila(lista, 1).performLongClick();
        siguiente = shadowOf(main).getNextStartedActivity();
        assertEquals(ListadoViviendasActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(102, siguiente.getIntExtra("IdUpm", 0));

        // The location icon starts MapActivity with the key "idUpm", spelled unlike the other
        // extras.
        fila(lista, 2).findViewById(R.id.main_ubicacion).performClick();
        siguiente = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(103, siguiente.getIntExtra("idUpm", 0));
    }

    @Test
    public void encuestadorNoAbreElListadoDeViviendas() throws Exception {
        MainActivity main = principal(ENCUESTADOR, "mquispe", "encu123");
        ListView lista = main.findViewById(R.id.list_view);
        // For the interviewer the long tap starts nothing and shows a refusal instead.
        fila(lista, 0).performLongClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Solo el supervisor puede acceder al listado de viviendas", String.valueOf(Campo.mensaje(Campo.dialogo())));
    }

    @Test
    public void menuAcercaDeYCerrarSesion() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        Menu menu = menu(main);
        // war2 decoded, with the observations count written on it.
        assertNotNull(((BitmapDrawable) menu.findItem(R.id.action_observacion).getIcon()).getBitmap());
        // Backup, Bluetooth and Abrir are hidden; Subir stays visible.
        assertFalse(menu.findItem(R.id.action_backup).isVisible());
        assertFalse(menu.findItem(R.id.action_bluetooth).isVisible());
        assertFalse(menu.findItem(R.id.action_abrir).isVisible());
        assertTrue(menu.findItem(R.id.action_upload).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_observacion);
        assertEquals(ObservacionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The Acerca de dialog shows both versions, the user with role, name and brigade, and the
        // device id.
        shadowOf(main).clickMenuItem(R.id.action_about);
        String acerca = String.valueOf(Campo.mensaje(Campo.dialogo()));
        assertTrue(acerca, acerca.contains("Versión aplicacion: 2.51"));
        assertTrue(acerca, acerca.contains("Versión boleta: 4.1"));
        assertTrue(acerca, acerca.contains("Usuario: jperez (Supervisor de Brigada)"));
        assertTrue(acerca, acerca.contains("Nombre: JUAN PEREZ"));
        assertTrue(acerca, acerca.contains("Brigada: LPZ-01"));
        assertTrue(acerca, acerca.contains(SUPERVISOR));

        // Closing the session finishes the activity and clears the stored login.
        shadowOf(main).clickMenuItem(R.id.action_cerrar);
        assertTrue(main.isFinishing());
        assertNull(Usuario.getLogin());
    }

    @Test
    public void descargarAsignacionYPreguntas() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        ListView lista = main.findViewById(R.id.list_view);
        // With no movements the adapter shows one placeholder row, "No existen datos.".
        Entidad.conn.execSQL("DELETE FROM ope_movimiento");
        Entidad.conn.execSQL("DELETE FROM enc_flujo");
        main.cargarListado();
        assertEquals("No existen datos.", codigo(lista, 0));

        // The assignment, then the questionnaire chained, then its rules rewritten by success().
        shadowOf(main).clickMenuItem(R.id.action_asignacion);
        terminar();
        // After the assignment download the list holds three UPMs again.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("020110002", codigo(lista, 1));
        assertTrue(contar("SELECT count(*) FROM enc_flujo") > 0);
        // No downloaded rpn still contains ':'.
        assertEquals(0, contar("SELECT count(*) FROM enc_flujo WHERE rpn LIKE '%:%'"));

        // The questionnaire is fetched again on its own; H_03 appears once and no rpn keeps ':'.
        Entidad.conn.execSQL("DELETE FROM enc_pregunta");
        shadowOf(main).clickMenuItem(R.id.action_preguntas);
        terminar();
        assertEquals(1, contar("SELECT count(*) FROM enc_pregunta WHERE codigo_pregunta = 'H_03'"));
        assertEquals(0, contar("SELECT count(*) FROM enc_pregunta WHERE rpn LIKE '%:%'"));
    }

    @Test
    public void apkRespaldaDescargaEInstala() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        // The download is preceded by a backup: one zip in DIR_BAK with a "sice" entry, announced
        // by a toast.
        File bak = vaciar(Parametros.DIR_BAK);
        shadowOf(main).clickMenuItem(R.id.action_apk);
        assertEquals("DATOS RESPALDADOS", ShadowToast.getTextOfLatestToast());
        File[] respaldos = bak.listFiles();
        assertEquals(1, respaldos.length);
        try (ZipFile zip = new ZipFile(respaldos[0])) {
            assertNotNull(zip.getEntry("sice"));
        }
        terminar();
        // When the download ends, the APK is handed to an ACTION_VIEW intent with the
        // package-archive MIME type.
        Intent instalador = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalador.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.getType());
        File apk = new File(instalador.getData().getPath());
        assertEquals("sice.apk", apk.getName());
        // The downloaded sice.apk is a zip that has a "version" entry.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version"));
        }
    }

    @Test
    public void cartografiaDescargaLosFaltantes() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        // One non-empty map is already present and must be left as it is.
        File previo = new File(vaciar(Parametros.DIR_CARTOGRAFIA), "020110001.pdf");
        Files.write(previo.toPath(), "previo".getBytes(StandardCharsets.UTF_8));
        // An empty file is a failed download: fetched again.
        new File(Parametros.DIR_CARTOGRAFIA, "020110002.pdf").createNewFile();

        // Confirming fetches the empty file and the missing one.
        shadowOf(main).clickMenuItem(R.id.action_cartografia);
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        terminar();
        assertEquals("previo", new String(Files.readAllBytes(previo.toPath()), StandardCharsets.UTF_8));
        for (String upm : new String[] {"020110002", "020110003"}) {
            byte[] pdf = Files.readAllBytes(new File(Parametros.DIR_CARTOGRAFIA, upm + ".pdf").toPath());
            // Both fetched files start with the PDF header.
            assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }

        // A second run finds nothing to fetch.
        shadowOf(main).clickMenuItem(R.id.action_cartografia);
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(String.valueOf(Campo.mensaje(Campo.dialogo())).startsWith("Sus archivos están al día."));

        // Without an assignment there are no maps to fetch.
        Entidad.conn.execSQL("DELETE FROM ope_movimiento");
        shadowOf(main).clickMenuItem(R.id.action_cartografia);
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(String.valueOf(Campo.mensaje(Campo.dialogo())).startsWith("No tiene información de mapas."));
    }

    @Test
    public void consolidacionRechazadaMuestraElError() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        File danada = new File(main.getCacheDir(), "sice");
        // The file at dbpath is not a SQLite database, so consolidation fails.
        Files.write(danada.toPath(), "no es una base de datos".getBytes(StandardCharsets.UTF_8));
        main.getSharedPreferences("sice.xml", MainActivity.MODE_PRIVATE).edit().putString("dbpath", danada.getPath()).commit();
        shadowOf(main).clickMenuItem(R.id.action_upload);
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        terminar();
        AlertDialog error = Campo.dialogo();
        // The failure reaches the user as a dialog titled "Error!" whose message starts with
        // "Archivo inválido".
        assertEquals("Error!", String.valueOf(shadowOf(error).getTitle()));
        assertTrue(String.valueOf(Campo.mensaje(error)).startsWith("Archivo inválido"));
    }

    /** Opens a zip from files as the hidden Abrir item does. */
    static void abrir(MainActivity main, File zip) {
        // clickMenuItem works on the hidden item. The picker request is answered with RESULT_OK
        // and the zip's file URI.
        shadowOf(main).clickMenuItem(R.id.action_abrir);
        ShadowActivity.IntentForResult elegir = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
    }

    @Test
    public void abrirRestauraSoloLaBase() throws Exception {
        MainActivity main = principal(SUPERVISOR, "jperez", "super123");
        // A backup zipped with its folder "bak/", which the tablet already has.
        new File(Environment.getExternalStorageDirectory(), "INE/bak").mkdirs();
        // The connection is closed before the database file's bytes are read into the zip.
        Entidad.cerrar();
        File respaldo = new File(main.getCacheDir(), "respaldo.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(respaldo))) {
            zip.putNextEntry(new ZipEntry("bak/"));
            zip.putNextEntry(new ZipEntry("bak/sice"));
            zip.write(Files.readAllBytes(new File(DataBase.getFileDB()).toPath()));
        }
        // Movements are deleted after zipping, so getting 3 back shows that the restore replaced
        // the database.
        Entidad.conn.execSQL("DELETE FROM ope_movimiento");
        abrir(main, respaldo);
        assertNotEquals("No se ha podido crear el directorio.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        assertEquals(3, contar("SELECT count(*) FROM ope_movimiento"));

        // The maps zipped with their folder are no backup: the database stays.
        File mapas = new File(main.getCacheDir(), "mapas.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mapas))) {
            zip.putNextEntry(new ZipEntry("cartografia/"));
            zip.putNextEntry(new ZipEntry("cartografia/020110001.pdf"));
            zip.write("%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        }
        // A zip whose folder is not the backup one is refused as invalid.
        abrir(main, mapas);
        assertEquals("Archivo inválido.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        Entidad.cerrar();
        // After closing, the count is still 3, so the refused zip left the database unchanged.
        assertEquals(3, contar("SELECT count(*) FROM ope_movimiento"));
    }
}
