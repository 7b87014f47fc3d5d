/*
 * Start-up screen that decides where the app begins. With a local database and a stored login, it
 * opens MainActivity after two seconds. With a database but no login, it asks for credentials.
 * Without a database, it offers to download one for this device through DownloadFile, and a
 * successful download refreshes the flow and question rules before closing. The login dialog also
 * recognises fixed user names that start a download, restore a database from a chosen zip through
 * onActivityResult, or call Informante.habilitaBoletas2.
 */
package bo.gob.ine.sice.ece;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.DataBase;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Flujo;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Pregunta;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ece.herramientas.Movil;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends ActionBarActivityDownload {

    private static final long SPLASH_SCREEN_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (DataBase.existsDataBase(DataBase.getFileDB())) {
            String Login = Usuario.getLogin();
            if (Login == null) {
                autenticarMessage();
            } else {
                // The TimerTask runs on the Timer's background thread, not the UI thread, and
                // starts MainActivity from there.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent().setClass(SplashActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, SPLASH_SCREEN_DELAY);
            }
        } else {
            // The device ID shown here comes from Movil.getImei and is also sent as a query value
            // when downloading.
            decisionMessage("download", null, "No se encontraron datos.", Html.fromHtml("¿Desea descargar la base de datos?<br/><br/><font color='#999999'><b>ID:</b> " + Movil.getImei() + "</font>"));
        }
    }

    /**
     * Its name is the one passed to decisionMessage in onCreate. buttonPressed holds the chosen
     * button's label, and anything other than Aceptar closes the splash.
     */
    public void download() {

        if (buttonPressed.equals("Aceptar")) {
            try {
                prepararTransferencia();
                successMethod = "success";
                DownloadFile downloadFile = new DownloadFile();
                // The query carries the device ID and Parametros.VERSION. An invalid URL ends in
                // an error whose follow-up is finish.
                downloadFile.execute(new URL("http://servidor.example/app/index.php/c_export/index_prueba?serie=" + Movil.getImei() + "&version=" + Parametros.VERSION));
            } catch (MalformedURLException ex) {
                errorMessage("finish", "Error!", Html.fromHtml(ex.getMessage()));
            }
        } else {
            finish();
        }
    }

    /**
     * Calls updateRegla on a new Flujo and then on a new Pregunta before closing the splash.
     */
    public void success() {
        Flujo flujo = new Flujo();
        flujo.updateRegla();
        Pregunta pregunta = new Pregunta();
        pregunta.updateRegla();
        finish();
    }

    public void error() {
        finish();
    }

    public void autenticarMessage() {
        final android.app.AlertDialog.Builder alertDialog;
        alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle("Sesión");

        final EditText user = new EditText(this);
        final EditText pass = new EditText(this);
        final LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        user.setHint("Usuario");
        user.setSingleLine();
        linearLayout.addView(user);

        pass.setHint("Contraseña");
        pass.setSingleLine();
        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        linearLayout.addView(pass);

        alertDialog.setView(linearLayout);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only this switch sees the trimmed user name. The default case passes the raw
                // text to Usuario.autenticar.
                switch (user.getText().toString().trim()) {
                    case "ine":
                        try {
                            prepararTransferencia();
                            successMethod = "success";
                            DownloadFile downloadFile = new DownloadFile();
                            downloadFile.execute(new URL("http://servidor.example/app/index.php/c_export/index_prueba?serie=" + Movil.getImei() + "&version=" + Parametros.VERSION));
                        } catch (MalformedURLException ex) {
                            errorMessage("finish", "Error!", Html.fromHtml(ex.getMessage()));
                        }
                        break;
                    // Request code 1 ties this file picker to onActivityResult.
                    case "restore447":
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("file/*");
                        startActivityForResult(intent, 1);
                        break;
                    case "habilita447":
                        Informante.habilitaBoletas2();
                        break;
                    default:
                        Usuario usuario = new Usuario();
                        String res = usuario.autenticar(user.getText().toString(), pass.getText().toString());
                        // autenticar returns Ok on success, and any other string is shown as the
                        // error text.
                        if (res.equals("Ok")) {
                            Intent mainIntent = new Intent().setClass(SplashActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            errorMessage("finish", "Error!", Html.fromHtml(res));
                        }
                        break;
                }
            }

        });

        // The dialog is not cancelable, so this button is the only way out without logging in, and
        // it closes the splash.
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves both paths canonically, which removes . and .. segments, and accepts the file only
     * if it equals the base or lies under the base plus a separator. With base /data/x, /data/x/a
     * passes and /data/xy/a fails because of the added separator. /data/x/../y resolves to /data/y
     * and also fails.
     */
    private static boolean estaDentroDe(String base, File archivo) throws IOException {
        String rutaBase = new File(base).getCanonicalPath();
        String rutaArchivo = archivo.getCanonicalPath();
        return rutaArchivo.equals(rutaBase) || rutaArchivo.startsWith(rutaBase.endsWith(File.separator) ? rutaBase : rutaBase + File.separator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String fileFrom = null;
            Uri content_describer = data.getData();
            try {
                InputStream is = this.getContentResolver().openInputStream(content_describer);
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;
                // Each entry whose name ends in sice is written over DataBase.getFileDB(), so with
                // several matches the last one is kept, and fileFrom holds its name.
                while ((ze = zis.getNextEntry()) != null) {
                    // A directory outside dir throws, which ends the restore in the catch below. A
                    // directory that cannot be created shows an error, and because its name ends
                    // in a slash, the name check then skips it.
                    if (ze.isDirectory()) {
                        File fmd = new File(dir + ze.getName());
                        if (!estaDentroDe(String.valueOf(dir), fmd)) {
                            throw new IOException("Archivo inválido.");
                        }
                        if (fmd.isDirectory() || fmd.mkdirs()) {
                            continue;
                        } else {
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el directorio."));
                        }
                    }
                    if (!ze.getName().endsWith("sice")) {
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(DataBase.getFileDB());
                    // Copies the entry in chunks of up to 1024 bytes until read returns -1 at the
                    // entry's end.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    zis.closeEntry();
                    fileFrom = dir + ze.getName();
                }
                zis.close();
                // A null fileFrom means no entry ended in sice, so the database file was not
                // written. Otherwise Entidad.cerrar runs after the new file is in place.
                if (fileFrom == null) {
                    errorMessage(null, "Error!", Html.fromHtml("Archivo inválido."));
                } else if (fileFrom.endsWith("sice")) {
                    Entidad.cerrar();
                } else {
                    errorMessage(null, "Error!", Html.fromHtml("Archivo inválido."));
                }
            } catch (IOException ex) {
                errorMessage(null, "Error!", Html.fromHtml(ex.getMessage()));
            }
        }
    }

}
