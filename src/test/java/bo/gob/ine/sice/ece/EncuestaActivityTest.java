/*
 * Drives EncuestaActivity under Robolectric over a local database that the helpers fill directly.
 * sesion prepares a signed-in device with downloaded data. hogar and persona insert informants and
 * their window answers through respuesta. abrir starts the activity at a given question the way
 * the app's callers do. The tests then act through the visible widgets (marcar, escribir, elegir,
 * buscar) and the options menu (menu), and check the question shown and the rows stored in
 * enc_encuesta and enc_informante through dato. Each test calls sesion first, since the helpers
 * use the database connection it prepares.
 */
package bo.gob.ine.sice.ece;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import bo.gob.ine.sice.ece.entidades.Encuesta;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.preguntas.Memoria;
import bo.gob.ine.sice.ece.preguntas.PreguntaView;
import bo.gob.ine.sice.sice.R;

/** The survey, one question at a time, from EncuestaActivity. */
@RunWith(RobolectricTestRunner.class)
public class EncuestaActivityTest {
    static final int MOVIMIENTO = 1001; // UPM 020110001 of jperez's tablet

    /**
     * Registers the device, downloads its data and signs in, then empties the application's queue
     * of started screens, so that later getNextStartedActivity calls in iniciada see only the
     * screens the test itself causes.
     */
    static void sesion() throws Exception {
        Campo.dispositivo(SplashActivityTest.IMEI);
        Campo.descargar();
        Campo.entrar("jperez", "super123");
        // the sign-in's MainActivity is not part of these jobs
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** A household with its window questions answered, as EncuestaInicialActivity saves it. */
    static int hogar(int vivienda) {
        // Builds the household row directly, and its answers are then stored under the id that
        // guardar returns.
        Informante hogar = new Informante();
        hogar.nuevo();
        hogar.set_id_movimiento(MOVIMIENTO);
        hogar.set_id_nivel(1);
        // The house number is placed between "00" and "1", so vivienda 1 gives "020110001-0011"
        // and vivienda 2 gives "020110001-0021"; only one-digit numbers keep that width.
        hogar.set_codigo("020110001-00" + vivienda + "1");
        hogar.set_descripcion(vivienda + " 1 LOS PINOS MAMANI 71234567 ");
        hogar.set_usucre("jperez");
        int id = hogar.guardar();
        // For these typed answers the stored code is the text's length, as "9" for LOS PINOS and
        // "6" for MAMANI; the Memoria check at the end of lasVistasDanSuCodigoYLoRecuperan expects
        // the same rule.
        respuesta(id, 2164, 1, 0, "" + vivienda, "" + vivienda);
        respuesta(id, 2150, 1, 0, "1", "1");
        respuesta(id, 2151, 1, 0, "9", "LOS PINOS");
        respuesta(id, 2152, 1, 0, "6", "MAMANI");
        respuesta(id, 2153, 1, 0, "71234567", "71234567");
        return id;
    }

    /** A resident person of the household with S1A_01..S1A_04 answered. */
    static int persona(int hogar, String nombre, int sexo, int edad) {
        // Index 0 is left null so that sexo 1 and 2 index the labels directly; any other value
        // throws.
        String[] sexos = {null, "Hombre", "Mujer"};
        Informante persona = new Informante();
        persona.nuevo();
        persona.set_id_movimiento(MOVIMIENTO);
        persona.set_id_informante_padre(hogar);
        persona.set_id_nivel(2);
        persona.set_codigo("999");
        persona.set_descripcion(nombre + " " + sexos[sexo] + " " + edad + " Sí ");
        persona.set_usucre("jperez");
        // Saved through guardar(hogar), the overload that takes the household id, after the parent
        // link is set on the row.
        int id = persona.guardar(hogar);
        respuesta(id, 2033, 1, 0, "" + nombre.length(), nombre);
        // The option id is 203400 plus the sex code, so Mujer (2) stores 203402.
        respuesta(id, 2034, 1, 203400 + sexo, "" + sexo, sexos[sexo]);
        respuesta(id, 2036, 1, 0, "" + edad, "" + edad);
        respuesta(id, 14992, 1, 1499201, "01", "Sí");
        return id;
    }

    /** Saves (or replaces) an answer as the last one on the informant's path. */
    static void respuesta(int informante, int idPregunta, int fila, int idRespuesta, String codigo, String texto) {
        Encuesta encuesta = new Encuesta();
        // The row is matched by informant, question and fila; when it exists it is edited in
        // place, so calling this twice for the same key leaves one row with the newer values.
        if (encuesta.abrir("id_informante = " + informante + " AND id_pregunta = " + idPregunta + " AND fila = " + fila, null)) {
            encuesta.editar();
        } else {
            encuesta.nuevo();
            // Only new rows get the movement; an edited row keeps the one it had.
            encuesta.set_id_movimiento(MOVIMIENTO);
        }
        encuesta.set_id_informante(informante);
        encuesta.set_id_pregunta(idPregunta);
        encuesta.set_id_respuesta(idRespuesta);
        encuesta.set_codigo_respuesta(codigo);
        encuesta.set_respuesta(texto);
        encuesta.set_fila(fila);
        // Each saved answer is marked INSERTADO whether it was new or edited.
        encuesta.set_apiestado(Estado.INSERTADO);
        encuesta.guardar();
        encuesta.free();
    }

    /** A column of the stored answer (fila 1), or null. */
    static String valor(String columna, int informante, int idPregunta) {
        // Reads only row 1; answers in later rows, as in
        // laPersonaPendienteSigueEnLaFilaDeSuPregunta, need dato with the SQL written out.
        return dato("SELECT " + columna + " FROM enc_encuesta WHERE fila = 1 AND id_informante = " + informante + " AND id_pregunta = " + idPregunta);
    }

    static String estado(int informante) {
        return dato("SELECT apiestado FROM enc_informante WHERE id_informante = " + informante);
    }

    /**
     * Runs raw SQL on the shared connection and returns the first column of the first row as text,
     * or null when nothing matches; the cursor is closed before returning.
     */
    static String dato(String sql) {
        Cursor cursor = Entidad.conn.rawQuery(sql, null);
        String res = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return res;
    }

    /** EncuestaActivity at a question, with the extras the app's callers give. */
    static EncuestaActivity abrir(int informante, int idPregunta) {
        // The level extra is read from the stored informant, so the informant must already exist;
        // Fila is always 1.
        Informante inf = new Informante();
        inf.abrir(informante);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncuestaActivity.class).putExtra("IdInformante", informante)
                .putExtra("IdNivel", inf.get_id_nivel()).putExtra("IdPregunta", idPregunta).putExtra("Fila", 1);
        inf.free();
        // setup takes the activity through create, start and resume, so the first question is
        // already laid out on return.
        return Robolectric.buildActivity(EncuestaActivity.class, intent).setup().get();
    }

    /**
     * Only direct children of layoutEncuesta are searched, and the first PreguntaView wins; null
     * means no question is shown.
     */
    static PreguntaView pregunta(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.layoutEncuesta);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof PreguntaView) {
                return (PreguntaView) layout.getChildAt(i);
            }
        }
        return null;
    }

    /** Text of the i-th header line above the question. */
    static String cabecera(Activity activity, int i) {
        // Assumes child i is a TextView; the tests read index 0 as the section header and index 1
        // as the person's data.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.layoutEncuesta)).getChildAt(i)).getText().toString();
    }

    /**
     * Collects, depth first, every view of the class, starting with the given view itself; asking
     * for Button, for example, returns the option buttons nested anywhere under the question.
     */
    static <T extends View> List<T> vistas(View vista, Class<T> clase) {
        List<T> res = new ArrayList<>();
        if (clase.isInstance(vista)) {
            res.add(clase.cast(vista));
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            res.addAll(vistas(((ViewGroup) vista).getChildAt(i), clase));
        }
        return res;
    }

    /** Taps the first button (option, check box or state button) whose label holds each text. */
    static void marcar(Activity activity, String... botones) {
        for (String texto : botones) {
            Button boton = null;
            // Once a match is found, boton stays fixed, so the first button in tree order whose
            // label contains the text is tapped; "Sí" would also match a longer label that
            // contains it.
            for (Button b : vistas(pregunta(activity), Button.class)) {
                boton = boton == null && b.getText().toString().contains(texto) ? b : boton;
            }
            // Fails with the searched text as its message when no label contains it.
            assertTrue(texto, boton != null);
            boton.performClick();
        }
    }

    static void escribir(Activity activity, String texto) {
        // Only the first EditText is written, as for "Otro (especifique)", where the option's text
        // box is the first one under the question.
        vistas(pregunta(activity), EditText.class).get(0).setText(texto);
    }

    static void elegir(Activity activity, int... valores) {
        for (int i = 0; i < valores.length; i++) {
            // The i-th NumberPicker takes the i-th value, so elegir(activity, 9, 30) sets the
            // first picker to 9 and the second to 30.
            vistas(pregunta(activity), NumberPicker.class).get(i).setValue(valores[i]);
        }
    }

    /** Autocompletar: types the text and taps the first catalogue row found. */
    static void buscar(Activity activity, String texto) {
        escribir(activity, texto);
        ListView lista = vistas(pregunta(activity), ListView.class).get(0);
        // Builds row 0's view from the adapter and clicks it, so the search must have returned at
        // least one row.
        lista.getAdapter().getView(0, null, lista).performClick();
    }

    static void menu(Activity activity, int item) {
        // Clearing earlier dialogs lets mensaje see only what this menu action opened.
        ShadowAlertDialog.reset();
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        // Runs the work the action posted to the main thread before the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String mensaje() {
        AlertDialog dialogo = Campo.dialogo();
        // Null when no dialog is showing, so a check for a message also proves that one appeared.
        return dialogo != null && dialogo.isShowing() ? String.valueOf(Campo.mensaje(dialogo)) : null;
    }

    /** Types into the text dialog (Nota, observation) and presses Aceptar. */
    static void responderDialogo(String texto) {
        ((EditText) shadowOf(Campo.dialogo()).getView()).setText(texto);
        // The dialog's view is cast to EditText, so this only fits dialogs whose whole view is the
        // text box.
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
    }

    /** The activity the screen started, which must be of this class. */
    static Intent iniciada(Activity activity, Class<?> clase) {
        // Takes the next screen from the queue; when none was started, the getComponent call
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void unaPreguntaALaVez() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        // Question 2170 is the household's first after the window questions, H_01.
        EncuestaActivity encuesta = abrir(hogar, 2170);
        assertEquals("H_01", pregunta(encuesta).getCod());
        assertTrue(cabecera(encuesta, 0), cabecera(encuesta, 0).matches(
                "CARACTERÍSTICAS DE LA VIVIENDA Y DEL HOGAR\\sPeriodo: \\d\\d/dic/2026 - \\d\\d/dic/2026"));

        // Siguiente without an answer blocks and saves nothing
        menu(encuesta, R.id.action_next);
        assertEquals("Debe introducir/seleccionar un valor.", mensaje());
        assertEquals("H_01", pregunta(encuesta).getCod());
        // Nothing is stored yet for the question, so valor returns null.
        assertNull(valor("codigo_respuesta", hogar, 2170));

        // an answer with its note is saved and the next question shown
        marcar(encuesta, "Propia");
        // The note is typed into the dialog that the Nota action opens, and it is saved with the
        // answer on Siguiente.
        menu(encuesta, R.id.action_nota);
        responderDialogo("TITULO EN TRAMITE");
        menu(encuesta, R.id.action_next);
        assertEquals("H_02", pregunta(encuesta).getCod());
        assertEquals("1", valor("codigo_respuesta", hogar, 2170));
        assertEquals("TITULO EN TRAMITE", valor("observacion", hogar, 2170));

        // Anterior goes back to it with the answer and the note
        menu(encuesta, R.id.action_previous);
        assertEquals("H_01", pregunta(encuesta).getCod());
        assertEquals("1", pregunta(encuesta).getCodResp());
        assertEquals("TITULO EN TRAMITE", pregunta(encuesta).getObservacion());
        // before it come the window questions, on the initial questions screen
        menu(encuesta, R.id.action_previous);
        iniciada(encuesta, EncuestaInicialActivity.class);
        // Leaving for the initial questions screen finishes this one.
        assertTrue(encuesta.isFinishing());

        // a person's question names the person, under a header with the person's data
        EncuestaActivity persona = abrir(rosa, 2035);
        // The text of question 2035 carries the person's name, with "señora" for a woman.
        assertEquals("¿En qué fecha nació la señora ROSA MAMANI?", pregunta(persona).getPreg());
        assertTrue(cabecera(persona, 1).startsWith("Nombre: ROSA MAMANI\nSexo: Mujer"));
        menu(persona, R.id.action_resumen);
        // The summary is opened for the informant shown, not for the household.
        assertEquals(rosa, iniciada(persona, ResumenActivity.class).getIntExtra("IdInformante", 0));
    }

    @Test
    public void siguePorLasPersonasPendientesYCierraConLaIncidencia() throws Exception {
        sesion();
        int hogar = hogar(1);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        int pedro = persona(hogar, "PEDRO MAMANI", 1, 8);

        // the household's last question passes to the first person with questions left
        EncuestaActivity encuesta = abrir(hogar, 2184);
        // From 2184, the household's last question before its persons, Siguiente moves to ROSA,
        // the first person with questions left.
        menu(encuesta, R.id.action_next);
        assertEquals("S1A_05", pregunta(encuesta).getCod());
        assertTrue(cabecera(encuesta, 1).startsWith("Nombre: ROSA MAMANI"));

        // a complete interview does not close while a person is not concluded
        encuesta = abrir(hogar, 2189);
        marcar(encuesta, "1. ENTREVISTA COMPLETA");
        menu(encuesta, R.id.action_next);
        assertTrue(mensaje(), mensaje().startsWith("No concluyó ROSA MAMANI"));
        // The household stays ELABORADO because the incidence was refused.
        assertEquals("ELABORADO", estado(hogar));

        // the end of a person concludes it and goes on with the next pending one
        encuesta = abrir(rosa, 2050);
        marcar(encuesta, "Sí");
        menu(encuesta, R.id.action_next);
        // Answering question 2050 concludes ROSA, and the flow moves on to PEDRO, the next pending
        // person.
        assertEquals("CONCLUIDO", estado(rosa));
        assertEquals("S1A_05", pregunta(encuesta).getCod());
        assertTrue(cabecera(encuesta, 1).startsWith("Nombre: PEDRO MAMANI"));

        // a child under 10 ends at S1A_10; with no one pending the household goes on
        encuesta = abrir(pedro, 2041);
        // PEDRO is 8; question 2041 is answered by picking the first catalogue row found for
        // "PAZ", which concludes him.
        buscar(encuesta, "PAZ");
        menu(encuesta, R.id.action_next);
        assertEquals("CONCLUIDO", estado(pedro));
        assertEquals("S9_01", pregunta(encuesta).getCod());
        marcar(encuesta, "No");
        menu(encuesta, R.id.action_next);
        // "No" on S9_01 is stored as code "2" for question 2032.
        assertEquals("2", valor("codigo_respuesta", hogar, 2032));

        // now the incidence closes the household
        encuesta = abrir(hogar, 2189);
        marcar(encuesta, "1. ENTREVISTA COMPLETA");
        menu(encuesta, R.id.action_next);
        // With every person concluded the incidence passes and the household becomes CONCLUIDO;
        // accepting the message opens the summary.
        assertEquals("La encuesta no presenta inconsistencias.", mensaje());
        assertEquals("CONCLUIDO", estado(hogar));
        Campo.pulsar(Campo.dialogo(), AlertDialog.BUTTON_POSITIVE);
        iniciada(encuesta, ResumenActivity.class);
    }

    @Test
    public void laPersonaPendienteSigueEnLaFilaDeSuPregunta() throws Exception {
        sesion();
        // The same case runs twice: vivienda 1 keeps the household's window answers and vivienda 2
        // deletes them, so finding the pending person's question must work in both.
        for (int vivienda = 1; vivienda <= 2; vivienda++) {
            int hogar = hogar(vivienda);
            if (vivienda == 2) {
                // a household with no answers of its own in the person's row
                Entidad.conn.delete("enc_encuesta", "id_informante = " + hogar, null);
            }
            int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
            int pedro = persona(hogar, "PEDRO MAMANI", 1, 30);
            // PEDRO has another occupation: his next question is S2_02 in row 2
            respuesta(pedro, 2042, 1, 0, "7", "ALBAÑIL");
            respuesta(pedro, 2043, 1, 0, "40", "40");
            respuesta(pedro, 2044, 1, 204401, "1", "Sí");
            EncuestaActivity encuesta = abrir(rosa, 2050);
            marcar(encuesta, "Sí");
            menu(encuesta, R.id.action_next);
            assertEquals("S2_02", pregunta(encuesta).getCod());
            escribir(encuesta, "CHOFER");
            menu(encuesta, R.id.action_next);
            String sql = "SELECT respuesta FROM enc_encuesta WHERE id_pregunta = 2042 AND id_informante = " + pedro + " AND fila = ";
            assertEquals("ALBAÑIL", dato(sql + 1));
            // The new answer lands in row 2, and row 1 keeps ALBAÑIL.
            assertEquals("CHOFER", dato(sql + 2));
        }
    }

    /** Saves with Siguiente, steps back with Anterior: the reopened view of the same question. */
    static PreguntaView guardarYVolver(EncuestaActivity encuesta) {
        // Checks that Siguiente really left the question and Anterior came back to it, so the
        // returned view is rebuilt from what was saved.
        String cod = pregunta(encuesta).getCod();
        menu(encuesta, R.id.action_next);
        assertNotEquals(cod, pregunta(encuesta).getCod());
        menu(encuesta, R.id.action_previous);
        assertEquals(cod, pregunta(encuesta).getCod());
        return pregunta(encuesta);
    }

    @Test
    public void otroEspecifiqueVuelveConSuTexto() throws Exception {
        sesion();
        EncuestaActivity encuesta = abrir(hogar(1), 2170);
        marcar(encuesta, "Otro (especifique)");
        escribir(encuesta, "CASA DE UN TIO");
        assertEquals("CASA DE UN TIO", guardarYVolver(encuesta).getResp());
    }

    static void ubicacion(Activity activity, double latitud, double longitud) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitud);
        location.setLongitude(longitud);
        // Sets the GPS provider's last known fix on the shadow LocationManager, where the location
        // question reads it.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void lasVistasDanSuCodigoYLoRecuperan() throws Exception {
        sesion();
        // The location question needs fine location granted before it can read a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int hogar = hogar(2);
        int rosa = persona(hogar, "ROSA MAMANI", 2, 45);
        persona(hogar, "JUAN MAMANI", 1, 20);

        EncuestaActivity encuesta = abrir(hogar, 2171);
        marcar(encuesta, "Internet", "Agua por cañería");
        // Both marked options are kept as one code string, the same in the reopened view and in
        // enc_encuesta.
        assertEquals("1,1;5,5", guardarYVolver(encuesta).getCodResp());
        assertEquals("1,1;5,5", valor("codigo_respuesta", hogar, 2171));

        encuesta = abrir(hogar, 2175);
        escribir(encuesta, "2");
        assertEquals("2", guardarYVolver(encuesta).getCodResp());

        encuesta = abrir(hogar, 2177);
        marcar(encuesta, "Salud", "Otro (especifique)", "Alimentación");
        escribir(encuesta, "MASCOTAS");
        PreguntaView vista = guardarYVolver(encuesta);
        assertEquals("4,4;6,6;1,1", vista.getCodResp());
        // The labels are joined by "; ", with the typed text standing in the place of Otro.
        assertEquals("Salud; MASCOTAS; Alimentación", vista.getResp());

        // the saved place, not where the device is when the question is reopened
        encuesta = abrir(hogar, 2180);
        ubicacion(encuesta, -16.4847, -68.1211);
        marcar(encuesta, "Obtener ubicación");
        // The device is moved after the fix was taken, so the saved coordinates must be the first
        // ones, shown with six decimals.
        ubicacion(encuesta, -17.3895, -66.1568);
        vista = guardarYVolver(encuesta);
        assertEquals("1", vista.getCodResp());
        assertEquals("-16.484700, -68.121100", vista.getResp());

        // the camera writes the photo where the question asked; the view shows it
        encuesta = abrir(hogar, 2181);
        // Before any photo is taken, the view's code is "-1".
        assertEquals("-1", pregunta(encuesta).getCodResp());
        marcar(encuesta, "Tomar fotografía");
        ShadowActivity.IntentForResult camara = shadowOf(encuesta).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Robolectric runs no camera, so the test writes an 8×8 JPEG to the path in EXTRA_OUTPUT
        // itself before delivering RESULT_OK.
        try (FileOutputStream foto = new FileOutputStream(salida.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
        }
        shadowOf(encuesta).receiveResult(camara.intent, Activity.RESULT_OK, null);
        // The file name joins movement, household and question id, as in "1001_<hogar>_2181.jpg";
        // the view shows it as its third TextView.
        String archivo = MOVIMIENTO + "_" + hogar + "_2181.jpg";
        assertEquals(archivo, vistas(pregunta(encuesta), TextView.class).get(2).getText().toString());
        vista = guardarYVolver(encuesta);
        assertEquals("1", vista.getCodResp());
        assertEquals(archivo, vista.getResp());

        encuesta = abrir(hogar, 2183);
        elegir(encuesta, 9, 30);
        vista = guardarYVolver(encuesta);
        // The expected code, 570, equals 9×60+30, while the text is "09:30".
        assertEquals("570", vista.getCodResp());
        assertEquals("09:30", vista.getResp());

        encuesta = abrir(rosa, 2040);
        elegir(encuesta, 3, 2015);
        vista = guardarYVolver(encuesta);
        // The expected code, 24183, equals 2015×12+3 for month 3 of 2015.
        assertEquals("24183", vista.getCodResp());
        assertEquals("03-2015", vista.getResp());

        // folio digit 2 of 2 eligible persons picks the first; a person added later does not change it
        encuesta = abrir(hogar, 15340);
        // ANA is added after the question is opened, so the saved choice comes from the list as it
        // was shown.
        persona(hogar, "ANA MAMANI", 2, 30);
        vista = guardarYVolver(encuesta);
        assertEquals("1", vista.getCodResp());
        assertEquals("ROSA MAMANI", vista.getResp());
        // The chosen person's informant id is stored as id_respuesta.
        assertEquals("" + rosa, valor("id_respuesta", hogar, 15340));

        // Memoria (DV_03) is a window question, reopened on the initial questions screen
        Intent intent = new Intent().putExtra("IdInformante", hogar).putExtra("IdNivel", 1).putExtra("IdMovimiento", MOVIMIENTO).putExtra("IdPadre", 0);
        // The intent names no component; buildActivity supplies the class.
        EncuestaInicialActivity inicial = Robolectric.buildActivity(EncuestaInicialActivity.class, intent).setup().get();
        Memoria memoria = vistas(inicial.findViewById(R.id.layout_encuesta_inicial), Memoria.class).get(0);
        assertEquals("LOS PINOS", memoria.getResp());
        assertEquals("9", memoria.getCodResp());
        vistas(memoria, EditText.class).get(0).setText("VILLA FATIMA");
        // The code follows the typed text's length: "LOS PINOS" has 9 characters and "VILLA
        // FATIMA" has 12.
        assertEquals("12", memoria.getCodResp());
    }
}
