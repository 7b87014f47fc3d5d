/*
 * Tests SplashActivity's first start and its sign-in. With no database, the activity asks whether
 * to download and shows the device id in the question; accepting builds the database and the
 * activity then finishes. The sign-in tests download first, then expect error dialogs for a wrong
 * password and for a user not assigned to this device. A valid login must start MainActivity and
 * record the login.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bo.gob.ine.sice.ece.entidades.DataBase;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Usuario;

/** The first download and the sign-in, from SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * With this id the download succeeds, and it must appear in the download question.
     */
    static final String IMEI = "356938035643809";

    @Test
    public void primeraDescargaConstruyeLaBaseYCierra() throws Exception {
        Campo.dispositivo(IMEI);
        // The test starts with no database file, so SplashActivity takes its first-run path.
        assertFalse(DataBase.existsDataBase(DataBase.getFileDB()));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog pregunta = Campo.dialogo();
        assertEquals("No se encontraron datos.", String.valueOf(shadowOf(pregunta).getTitle()));
        assertTrue(String.valueOf(Campo.mensaje(pregunta)).contains("¿Desea descargar la base de datos?"));
        assertTrue(String.valueOf(Campo.mensaje(pregunta)).contains(IMEI));
        Campo.pulsar(pregunta, AlertDialog.BUTTON_POSITIVE);
        Campo.esperar(() -> splash.get().isFinishing());
        assertTrue(DataBase.existsDataBase(DataBase.getFileDB()));
        // The downloaded data gives jperez id_usuario 1, the value the assignment inserted in the
        // last test uses.
        assertEquals(Integer.valueOf(1), Usuario.getIdUsuario("jperez"));
    }

    /**
     * An unknown device ends the download in an "Error!" dialog with some message, and it leaves
     * no database behind, so a new SplashActivity asks again to download.
     */
    @Test
    public void dispositivoDesconocidoMuestraElRechazo() throws Exception {
        Campo.dispositivo("000000000000000");
        Campo.descargar();
        AlertDialog error = Campo.dialogo();
        assertEquals("Error!", String.valueOf(shadowOf(error).getTitle()));
        assertFalse(String.valueOf(Campo.mensaje(error)).isEmpty());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("No se encontraron datos.", String.valueOf(shadowOf(Campo.dialogo()).getTitle()));
    }

    @Test
    public void inicioDeSesion() throws Exception {
        Campo.dispositivo(IMEI);
        Campo.descargar();
        // The three logins run in order: a wrong password, then a real user whose assignment is
        // not for this tablet, then a valid one.
        ActivityController<SplashActivity> splash = Campo.entrar("jperez", "mala");
        assertEquals("Usuario o contraseña incorrectos.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        splash = Campo.entrar("mquispe", "encu123");
        assertEquals("El dispositivo no fue asignado al usuario.", String.valueOf(Campo.mensaje(Campo.dialogo())));
        splash = Campo.entrar("jperez", "super123");
        // The valid login must start MainActivity and set Usuario's login to jperez.
        Intent siguiente = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("jperez", Usuario.getLogin());
    }

    @Test
    public void inicioDeSesionConOtraAsignacionAntes() throws Exception {
        Campo.dispositivo(IMEI);
        Campo.descargar();
        // jperez also holds an assignment on another tablet, read before the one of this device.
        Entidad.conn.execSQL("INSERT INTO ope_asignacion (id_asignacion, id_usuario, id_tablet, id_brigada, id_proyecto) VALUES (0, 1, 2, 1, 1)");
        // The login must pick assignment 1, the one for this tablet, even though row 0 for tablet
        // 2 is read first.
        ActivityController<SplashActivity> splash = Campo.entrar("jperez", "super123");
        Intent siguiente = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(1, Usuario.getAsignacion());
    }
}
