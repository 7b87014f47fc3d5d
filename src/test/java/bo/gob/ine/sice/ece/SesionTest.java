/*
 * Tests the words that, typed as user in SplashActivity's sign-in, act on the local database
 * instead of logging in: re-enabling disabled forms, restoring the database from a picked zip, and
 * downloading the device's data again. Each test first sets up the device as supervisor and
 * downloads its data, then drives SplashActivity through Campo.entrar and checks the result by
 * querying the database. Restores are driven by answering the activity's content request with an
 * Intent whose data points at a zip written beside the database file.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import bo.gob.ine.sice.ece.entidades.DataBase;
import bo.gob.ine.sice.ece.entidades.Entidad;

/** The words typed as user in the sign-in dialog instead of a login. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {

    /**
     * The three words run in this order so each step sees the state the previous one left:
     * household 7201 is backed up while INHABILITADO, habilita447 turns it CONCLUIDO, the restore
     * must bring INHABILITADO back, and the re-download must keep it.
     */
    @Test
    public void palabrasDeInicioDeSesion() throws Exception {
        Campo.dispositivo(MainActivityTest.SUPERVISOR);
        Campo.descargar();
        ObservacionActivityTest.hogar(7201, 1, null);
        // The household is disabled before the backup so the restored value differs from the one
        // habilita447 leaves, which makes the restore visible.
        Entidad.conn.execSQL("UPDATE enc_informante SET apiestado = 'INHABILITADO' WHERE id_informante = 7201");
        // A backup zip holding the database file "sice", as MainActivity's backup makes it.
        Entidad.cerrar();
        // The zip is named after the database path plus a suffix, so it sits in the same folder as
        // the database.
        File respaldo = new File(DataBase.getFileDB() + "_respaldo.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(respaldo))) {
            zip.putNextEntry(new ZipEntry("sice"));
            zip.write(Files.readAllBytes(new File(DataBase.getFileDB()).toPath()));
        }

        // habilita447: the disabled forms are enabled again.
        Campo.entrar("habilita447", "");
        assertEquals("CONCLUIDO", ObservacionActivityTest.estado(7201));

        // restore447: a zip picked from files replaces the database.
        ActivityController<SplashActivity> splash = Campo.entrar("restore447", "");
        ShadowActivity.IntentForResult elegir = shadowOf(splash.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, elegir.intent.getAction());
        assertEquals("file/*", elegir.intent.getType());
        shadowOf(splash.get()).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(respaldo)));
        // INHABILITADO is the state captured in the backup, so seeing it again shows the database
        // file was replaced.
        assertEquals("INHABILITADO", ObservacionActivityTest.estado(7201));

        // ine: the device's data downloaded again.
        Entidad.conn.execSQL("DELETE FROM ope_movimiento");
        ActivityController<SplashActivity> ine = Campo.entrar("ine", "");
        // The test waits until the activity is finishing, and only then reads the database.
        Campo.esperar(() -> ine.get().isFinishing());
        assertEquals(3, MainActivityTest.contar("SELECT count(*) FROM ope_movimiento"));
        // The form status set before the backup survives the new download.
        assertEquals("INHABILITADO", ObservacionActivityTest.estado(7201));
    }

    /**
     * A zip whose only entry is a photo and not "sice" must be refused with "Archivo inválido.",
     * and the database must still hold the 3 movements of the download.
     */
    @Test
    public void restaurarUnZipQueNoEsRespaldoDejaLaBase() throws Exception {
        Campo.dispositivo(MainActivityTest.SUPERVISOR);
        Campo.descargar();
        File fotos = new File(DataBase.getFileDB() + "_fotos.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fotos))) {
            zip.putNextEntry(new ZipEntry("foto_vivienda_1.jpg"));
            zip.write("no es una base de datos".getBytes());
        }
        ActivityController<SplashActivity> splash = Campo.entrar("restore447", "");
        ShadowActivity.IntentForResult elegir = shadowOf(splash.get()).getNextStartedActivityForResult();
        shadowOf(splash.get()).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fotos)));
        assertEquals("Archivo inválido.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        Entidad.cerrar();
        assertEquals(3, MainActivityTest.contar("SELECT count(*) FROM ope_movimiento"));
    }

    /**
     * The backup holds a directory entry "bak/" before "bak/sice", and INE/bak already exists on
     * external storage.
     */
    @Test
    public void restaurarUnRespaldoConSuCarpeta() throws Exception {
        Campo.dispositivo(MainActivityTest.SUPERVISOR);
        Campo.descargar();
        // The backup zipped with its folder "bak/", which the tablet already has.
        new File(Environment.getExternalStorageDirectory(), "INE/bak").mkdirs();
        Entidad.cerrar();
        File respaldo = new File(DataBase.getFileDB() + "_carpeta.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(respaldo))) {
            zip.putNextEntry(new ZipEntry("bak/"));
            zip.putNextEntry(new ZipEntry("bak/sice"));
            zip.write(Files.readAllBytes(new File(DataBase.getFileDB()).toPath()));
        }
        // The rows are deleted after the zip is written, so the count returns to 3 only if the
        // restore really replaced the database.
        Entidad.conn.execSQL("DELETE FROM ope_movimiento");
        ActivityController<SplashActivity> splash = Campo.entrar("restore447", "");
        ShadowActivity.IntentForResult elegir = shadowOf(splash.get()).getNextStartedActivityForResult();
        shadowOf(splash.get()).receiveResult(elegir.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(respaldo)));
        // This assert only checks that the directory-creation error is absent, not that no dialog
        // appeared.
        assertNotEquals("No se ha podido crear el directorio.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        assertEquals(3, MainActivityTest.contar("SELECT count(*) FROM ope_movimiento"));
    }
}
