/*
 * Runs network transfers for an activity on background AsyncTasks and reports the outcome through
 * methods named by string. prepararTransferencia must be called before each execute, because
 * onPreExecute shows the progressDialog it builds. Each task's doInBackground returns "Ok" or an
 * error text; the helpers guardarArchivo, subirArchivo and leerError follow the same convention.
 * onPostExecute runs on the main thread: it dismisses the dialog and unlocks orientation. On "Ok"
 * it runs the terminado hook and then calls successMethod and finalMethod through ejecutar;
 * otherwise it shows errorMessage, which runs errorMethod when the user presses Aceptar.
 */
package bo.gob.ine.sice.ece.herramientas;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;

import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.sice.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ActionBarActivityDownload extends ActionBarActivityNavigator {

    /**
     * The trailing slash matters because DownloadApk builds file paths by plain concatenation of
     * dir and a file name.
     */
    protected String dir = Environment.getExternalStorageDirectory().toString() + "/INE/";
    /**
     * Upload joins this with the zip name by plain concatenation, so the value has to end in a
     * separator.
     */
    protected String dirBak = Parametros.DIR_BAK;

    // Nombres de métodos públicos sin parámetros de la actividad. Se leen (y se consumen) cuando
    // termina la transferencia: primero successMethod y luego finalMethod, o errorMethod tras el error.
    public String successMethod;
    /**
     * Unlike successMethod and finalMethod, this name is not cleared after use, so it keeps
     * applying to later transfers until it is reassigned.
     */
    public String errorMethod;
    public String finalMethod;

    /**
     * Built anew by each prepararTransferencia call. A task copies the reference in onPreExecute,
     * so replacing this field later does not change the dialog that a running task dismisses.
     */
    private ProgressDialog progressDialog;

    /**
     * Prepara el diálogo de progreso de la siguiente transferencia y los directorios, y fija la
     * orientación mientras dura la transferencia.
     */
    public void prepararTransferencia() {
        // The orientation is locked here and set back to unspecified in onPostExecute, on both the
        // success path and the error path.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // mkdirs returns false when a folder already exists; that result is ignored, since only
        // the folders' existence matters for the later writes.
        new File(dir).mkdirs();
        new File(dirBak).mkdirs();
        new File(Parametros.DIR_CARTOGRAFIA).mkdirs();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Procesando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user; only onPostExecute closes it.
        progressDialog.setCancelable(false);
    }

    /**
     * Transferencia en segundo plano. doInBackground devuelve "Ok" o el mensaje de error; al
     * terminar, en el hilo principal, se cierra el progreso y se llama a los métodos por nombre.
     */
    private abstract class Transferencia<T> extends AsyncTask<T, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = progressDialog;
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // result is never null, because mensajeError falls back to toString when the exception
            // message is null.
            if (result.equals("Ok")) {
                // terminado runs before the named methods, so DownloadApk launches the installer
                // before successMethod is called.
                terminado();
                // Both names are copied and cleared before the calls. This lets a called method
                // set names for a new transfer without having them wiped afterward.
                String success = successMethod;
                String fin = finalMethod;
                successMethod = null;
                finalMethod = null;
                ejecutar(success);
                ejecutar(fin);
            } else {
                // The result is rendered as HTML, so tags in a server error body are formatted
                // rather than shown as raw text.
                errorMessage(errorMethod, "Error!", Html.fromHtml(result));
            }
        }

        /**
         * Empty by default; it runs only after a successful transfer.
         */
        protected void terminado() {
        }
    }

    private static String mensajeError(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    /**
     * Reads the whole stream into memory, closes it, and decodes the bytes as UTF-8 whatever
     * charset the server declares.
     */
    private static String leerTexto(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        is.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /**
     * Texto de error de una respuesta con estado >= 400.
     */
    private static String leerError(HttpURLConnection conexion) throws IOException {
        // getErrorStream can return null when there is no body; the text then becomes, for
        // example, "HTTP 404".
        InputStream es = conexion.getErrorStream();
        return es == null ? "HTTP " + conexion.getResponseCode() : leerTexto(es);
    }

    /**
     * GET de url guardado en archivo. Devuelve "Ok" o el mensaje de error del servidor.
     */
    private static String guardarArchivo(URL url, File archivo) throws IOException {
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the request. Any status of 400 or above returns the error text
        // before any file is created.
        if (conexion.getResponseCode() >= 400) {
            return leerError(conexion);
        }
        InputStream is = new BufferedInputStream(conexion.getInputStream());
        // The file is opened only once the status is known to be good, so a failed request leaves
        // no empty file behind.
        OutputStream os = new FileOutputStream(archivo);
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
        os.close();
        is.close();
        conexion.disconnect();
        return "Ok";
    }

    /**
     * POST multipart/form-data de archivo en el campo "file". Devuelve "Ok" o el mensaje de error
     * del servidor.
     */
    private static String subirArchivo(File archivo, String direccion) throws IOException {
        // The boundary is "----sice" followed by the current millisecond count. It separates the
        // single part from the closing delimiter.
        String limite = "----sice" + System.currentTimeMillis();
        HttpURLConnection conexion = (HttpURLConnection) new URL(direccion).openConnection();
        conexion.setDoOutput(true);
        conexion.setRequestMethod("POST");
        conexion.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);

        OutputStream os = conexion.getOutputStream();
        // The part header is the "--" and boundary line, the form-data disposition naming field
        // "file" with the file's own name, then a content type fixed as application/zip, and a
        // blank line before the raw bytes.
        os.write(("--" + limite + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + archivo.getName() + "\"\r\n"
                + "Content-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
        InputStream is = new FileInputStream(archivo);
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
        is.close();
        // The closing delimiter ends with "--" after the boundary. Without it the server would not
        // see the end of the multipart body.
        os.write(("\r\n--" + limite + "--\r\n").getBytes("UTF-8"));
        os.close();

        // The status is read only after the whole body has been written and the stream closed.
        if (conexion.getResponseCode() >= 400) {
            return leerError(conexion);
        }
        // The success body is read fully and then discarded.
        leerTexto(conexion.getInputStream());
        conexion.disconnect();
        return "Ok";
    }

    /**
     * execute(url): descarga un zip cuyo archivo .sql tiene una sentencia por línea y las ejecuta
     * en orden, en una sola transacción, en la base de datos local.
     */
    public class DownloadFile extends Transferencia<URL> {
        @Override
        protected String doInBackground(URL... urls) {
            try {
                // Only the first URL passed to execute is used.
                HttpURLConnection conexion = (HttpURLConnection) urls[0].openConnection();
                if (conexion.getResponseCode() >= 400) {
                    return leerError(conexion);
                }
                Entidad.conectar();
                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(conexion.getInputStream()));
                // A single transaction spans every statement in every .sql entry. Any exception
                // skips setTransactionSuccessful, so endTransaction rolls back all of them and the
                // catch returns the message.
                Entidad.conn.beginTransaction();
                try {
                    ZipEntry ze;
                    while ((ze = zis.getNextEntry()) != null) {
                        // Entries whose names do not end in .sql are skipped; closeEntry then
                        // moves the stream to the next entry.
                        if (ze.getName().endsWith(".sql")) {
                            // br is not closed, because closing it would close zis and end the
                            // loop over the remaining entries.
                            BufferedReader br = new BufferedReader(new InputStreamReader(zis, "UTF-8"));
                            String linea;
                            while ((linea = br.readLine()) != null) {
                                // Each non-blank line is run as one whole statement. A statement
                                // split across two lines reaches execSQL in two incomplete pieces.
                                if (linea.trim().length() > 0) {
                                    Entidad.conn.execSQL(linea);
                                }
                            }
                        }
                        zis.closeEntry();
                    }
                    Entidad.conn.setTransactionSuccessful();
                } finally {
                    Entidad.conn.endTransaction();
                }
                zis.close();
                conexion.disconnect();
                return "Ok";
            } catch (Exception e) {
                e.printStackTrace();
                return mensajeError(e);
            }
        }
    }

    /**
     * execute(url): guarda el APK en dir y abre el instalador.
     */
    public class DownloadApk extends Transferencia<URL> {
        private File archivo;

        @Override
        protected String doInBackground(URL... urls) {
            try {
                // getPath drops any query string. For example, path "/d/app.apk" splits into "",
                // "d", "app.apk", and the last piece becomes the file name.
                String[] part = urls[0].getPath().split("/");
                archivo = new File(dir + part[part.length - 1]);
                return guardarArchivo(urls[0], archivo);
            } catch (Exception e) {
                e.printStackTrace();
                return mensajeError(e);
            }
        }

        @Override
        protected void terminado() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(archivo), "application/vnd.android.package-archive");
            // NEW_TASK makes the installer start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * execute("url1;url2;..."): guarda cada archivo en Parametros.DIR_CARTOGRAFIA con el último
     * segmento de su ruta como nombre.
     */
    public class DownloaExtraFileHttp extends Transferencia<String> {
        @Override
        protected String doInBackground(String... paths) {
            try {
                // For example, "a/x.map;b/y.map" saves x.map and then y.map. The first failure
                // stops the loop, and files saved before it are left in place.
                for (String path : paths[0].split(";")) {
                    String[] part = path.split("/");
                    // Here the whole URL string is split, not just its path, so any query string
                    // would end up in the file name.
                    String res = guardarArchivo(new URL(path), new File(Parametros.DIR_CARTOGRAFIA + part[part.length - 1]));
                    if (!res.equals("Ok")) {
                        return res;
                    }
                }
                return "Ok";
            } catch (Exception e) {
                e.printStackTrace();
                return mensajeError(e);
            }
        }
    }

    /**
     * execute(nombreZip, url): sube dirBak + nombreZip.
     */
    public class Upload extends Transferencia<String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the zip name inside dirBak and params[1] is the upload address.
                return subirArchivo(new File(dirBak + params[0]), params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return mensajeError(e);
            }
        }
    }

    /**
     * execute(nombreZip, url, directorio, rutaOriginal): sube directorio + nombreZip, el zip que
     * Movil.zippea dejó en directorio.
     */
    public class UploadCartodroid extends Transferencia<String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // params[2] is the directory prefix, joined to the zip name by plain
                // concatenation.
                return subirArchivo(new File(params[2] + params[0]), params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return mensajeError(e);
            }
        }
    }
}
