/*
 * Takes a .sqlite file shared from another app, zips it under a name prefixed with the logged-in
 * user, and uploads the zip with UploadCartodroid. Every rejection shows an error whose follow-up
 * is finish.
 */
package bo.gob.ine.sice.ece;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ece.herramientas.Movil;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.Timer;

public class SendActivity extends ActionBarActivityDownload {

    private static final long SPLASH_SCREEN_DELAY = 2000;
    private Timer timer;
    private Uri filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);

        Intent receivedIntent = getIntent();
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();
        // EXTRA_STREAM may be absent, which leaves filePath null and leads to the format error
        // below.
        filePath = (Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        String filesend;
        // The intent must be ACTION_SEND typed text/plain, and the file itself travels in
        // EXTRA_STREAM.
        if (Intent.ACTION_SEND.equals(receivedAction) && "text/plain".equals(receivedType)) {
            if (filePath != null && filePath.toString().endsWith(".sqlite")) {
                if (Usuario.getLogin() != null) {
                    // With login u1 and file mapa.sqlite, the zip name is u1_mapa.zip and the last
                    // argument is u1_mapa.sqlite. A null result means no zip was produced.
                    filesend = Movil.zippea(Parametros.DIR_BAK, filePath.getPath(), Usuario.getLogin() + "_" + filePath.getLastPathSegment().replace(".sqlite", ".zip"), Usuario.getLogin() + "_" + filePath.getLastPathSegment());
                    if (filesend != null) {
                        // File names starting with p are refused before any upload.
                        if (!filePath.getLastPathSegment().startsWith("p")) {
                            try {
                                // Both outcome hooks get the name finish, the same follow-up that
                                // the error dialogs in this method use.
                                errorMethod = "finish";
                                successMethod = "finish";
                                prepararTransferencia();
                                UploadCartodroid cartodroid = new UploadCartodroid();
                                cartodroid.execute(filesend, "http://servidor.example/app/index.php/c_sqlite/zip_carto", Parametros.DIR_BAK, filePath.getPath());
                            } catch (Exception ex) {
                                errorMessage("finish", "Error!", Html.fromHtml(ex.getMessage()));
                            }
                        } else {
                            errorMessage("finish", "Error!", Html.fromHtml("Solo puede consolidar cartografía de Predios."));
                        }
                    } else {
                        errorMessage("finish", "Error!", Html.fromHtml("No se pudo encontrar el archivo .SQLITE."));
                    }
                } else {
                    errorMessage("finish", "Error!", Html.fromHtml("Debe iniciar sesión en la aplicación " + getResources().getString(R.string.app_name)));
                }
            } else {
                errorMessage("finish", "Error!", Html.fromHtml("Elija el formato SQLITE"));

            }

        } else {
            errorMessage("finish", "Error!", Html.fromHtml("Permiso no válido"));
        }
    }
}
