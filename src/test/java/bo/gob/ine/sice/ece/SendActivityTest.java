/*
 * Shares files with SendActivity through intents. It checks that, with a user logged in, a
 * manzanas .sqlite is zipped into the backup directory and uploaded. Each wrong input must end in
 * a one-message dialog that closes the screen. archivo writes files under Cartodroid on external
 * storage, and compartir builds the activity from a share intent. subidas counts the uploads kept
 * in target/subidas, and error reads and dismisses the dialog.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bo.gob.ine.sice.ece.herramientas.Parametros;

/** A .sqlite shared from the cartography app is zipped and uploaded by SendActivity. */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    /** A file of the cartography app; created when contenido is not null. */
    static Uri archivo(String nombre, String contenido) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Cartodroid/" + nombre);
        // With contenido null nothing is written, which yields a URI to a file that does not
        // exist.
        if (contenido != null) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), contenido.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(f);
    }

    /** The uploads the stand-in server kept (Campo starts it with target/subidas). */
    static File[] subidas() {
        // Only names ending in _carto_jperez_manzanas_020110001.zip count. listFiles gives null
        // when the directory is missing, so the method falls back to an empty array.
        File[] res = new File("target/subidas").listFiles((d, n) -> n.endsWith("_carto_jperez_manzanas_020110001.zip"));
        return res == null ? new File[0] : res;
    }

    static SendActivity compartir(String accion, Uri uri) {
        // The file travels as EXTRA_STREAM, and the type is text/plain for every shared file.
        Intent intent = new Intent(accion).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri);
        return Robolectric.buildActivity(SendActivity.class, intent).setup().get();
    }

    /** The error shown, after which Aceptar closes the screen. */
    static String error(SendActivity send) {
        AlertDialog dialogo = Campo.dialogo();
        String mensaje = String.valueOf(Campo.mensaje(dialogo));
        Campo.pulsar(dialogo, AlertDialog.BUTTON_POSITIVE);
        assertTrue(send.isFinishing());
        return mensaje;
    }

    @Test
    public void subeLaCartografia() throws Exception {
        Campo.dispositivo(MainActivityTest.SUPERVISOR);
        Campo.descargar();
        Campo.entrar("jperez", "super123");
        File bak = MainActivityTest.vaciar(Parametros.DIR_BAK);
        // The count is taken before sharing, because earlier runs may already have left uploads
        // there.
        int subidas = subidas().length;
        // The file's only content is the SQLite header text.
        SendActivity send = compartir(Intent.ACTION_SEND, archivo("manzanas_020110001.sqlite", "SQLite format 3"));
        MainActivityTest.terminar();
        assertTrue(send.isFinishing());
        assertEquals("Procesando...", String.valueOf(Campo.mensaje(Campo.dialogo()))); // no error after it
        try (ZipFile zip = new ZipFile(new File(bak, "jperez_manzanas_020110001.zip"))) {
            // The backup zip is named after the user and the file's base name, and it holds the
            // .sqlite under that same base name.
            assertNotNull(zip.getEntry("jperez_manzanas_020110001.sqlite"));
        }
        assertEquals(subidas + 1, subidas().length);
    }

    @Test
    public void erroresAlCompartir() throws Exception {
        Campo.dispositivo(MainActivityTest.SUPERVISOR);
        Campo.descargar();
        Uri manzanas = archivo("manzanas.sqlite", "SQLite format 3");
        // Without a login the share is refused before the file is looked at.
        assertEquals("Debe iniciar sesión en la aplicación SICE", error(compartir(Intent.ACTION_SEND, manzanas)));
        Campo.entrar("jperez", "super123");
        // Each case breaks one rule: an extension other than .sqlite, a missing file, or a predios
        // file.
        assertEquals("Elija el formato SQLITE", error(compartir(Intent.ACTION_SEND, archivo("manzanas.txt", "x"))));
        assertEquals("No se pudo encontrar el archivo .SQLITE.", error(compartir(Intent.ACTION_SEND, archivo("faltante.sqlite", null))));
        assertEquals("Solo puede consolidar cartografía de Predios.",
                error(compartir(Intent.ACTION_SEND, archivo("predios.sqlite", "SQLite format 3"))));
        // ACTION_VIEW is refused; only ACTION_SEND is accepted.
        assertEquals("Permiso no válido", error(compartir(Intent.ACTION_VIEW, manzanas)));
    }

    @Test
    public void textoSinArchivoOIntentSinAccion() throws Exception {
        // Text with no stream gets the same format error as a wrong extension.
        Intent texto = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "manzanas");
        assertEquals("Elija el formato SQLITE", error(Robolectric.buildActivity(SendActivity.class, texto).setup().get()));
        // A null action is refused with the same message as ACTION_VIEW.
        assertEquals("Permiso no válido", error(compartir(null, archivo("manzanas.sqlite", "SQLite format 3"))));
    }
}
