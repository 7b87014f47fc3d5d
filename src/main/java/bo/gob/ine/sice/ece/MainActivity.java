/*
 * Home screen that lists the Upm rows assigned to the logged-in user and starts every data
 * transfer from the options menu. On creation it runs a one-time first-launch backup, sets the
 * project title and fills the list, and the list is reloaded on resume and by several transfer
 * callbacks. Before each transfer task (DownloadFile, Upload, DownloadApk, DownloaExtraFileHttp)
 * starts, the menu handlers set the inherited successMethod, finalMethod and errorMethod fields to
 * name the follow-up methods such as cargarListado, success, ocultaConcluido or habilitaConcluido.
 * Backups zip the single database file into dirBak under a time-stamped name. Restores stream a
 * zip entry back over that file and then call Entidad.cerrar() before the list is reloaded.
 */
package bo.gob.ine.sice.ece;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import bo.gob.ine.sice.ece.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ece.adaptadores.MainAdapter;
import bo.gob.ine.sice.ece.entidades.DataBase;
import bo.gob.ine.sice.ece.entidades.Entidad;
import bo.gob.ine.sice.ece.entidades.Flujo;
import bo.gob.ine.sice.ece.entidades.Informante;
import bo.gob.ine.sice.ece.entidades.Observacion;
import bo.gob.ine.sice.ece.entidades.Pregunta;
import bo.gob.ine.sice.ece.entidades.Proyecto;
import bo.gob.ine.sice.ece.entidades.Regla;
import bo.gob.ine.sice.ece.entidades.Upm;
import bo.gob.ine.sice.ece.entidades.Usuario;
import bo.gob.ine.sice.ece.herramientas.ActionBarActivityDownload;
import bo.gob.ine.sice.ece.herramientas.Movil;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MainActivity extends ActionBarActivityDownload implements AdapterEvents{

    /**
     * Time of the last back press in milliseconds; it is static, so it is shared by every
     * instance, and it starts at 0, so the first press can never exit.
     */
    private static long back_pressed;

    /**
     * Rows returned by Upm.obtenerListado and given to MainAdapter; the click handlers index this
     * list by adapter position, so it must be replaced together with the adapter.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<Map<String,Object>>();
    private ListView list;
    /**
     * Static handle to the live instance, set in onCreate and cleared to null only when the double
     * back press exits.
     */
    public static Activity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = MainActivity.this;
        setContentView(R.layout.activity_main);

        // The FIRST_RUN flag defaults to false, so this block runs once per install and then sets
        // the flag to true with a synchronous commit.
        SharedPreferences prefs = getSharedPreferences("sice2.xml", MODE_PRIVATE);
        boolean firstRun = prefs.getBoolean("FIRST_RUN", false);
        if (!firstRun) {
            SharedPreferences.Editor editor = getSharedPreferences("sice2.xml", MODE_PRIVATE).edit();
            editor.putBoolean("FIRST_RUN", true);
            editor.commit();
            // backup() returns only the zip name, so dirBak is prefixed to build the full path
            // handed to faena.
            String file = dirBak+backup();
            // The backup is unpacked with faena only when the active database file is not the
            // app's default "sice" database path.
            if(!DataBase.getFileDB().equals(MyApplication.getContext().getDatabasePath("sice").getPath()))faena(file);
            informationMessage(null , "INFORMACIÓN" , Html.fromHtml("Consolidar la información es la mejor manera de asegurar su información."));
        }

        Proyecto project = new Proyecto();
        // The action bar shows the project name when the user's project opens, and a fixed title
        // otherwise.
        if(project.abrir(Usuario.getProyecto()))
            getSupportActionBar().setTitle("  " + project.get_nombre());
        else
            getSupportActionBar().setTitle("  INE - SICE");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        list = (ListView) findViewById(R.id.list_view);
        cargarListado();
    }

    @Override
    protected void onResume() {
        // The list is rebuilt on every return to the foreground, for example when the user comes
        // back from InformanteActivity.
        cargarListado();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        cargarMenuItems(menu);
        return true;
    }

    /**
     * Draws the current observation count onto the warning icon as a badge; a failure there is
     * only logged, so the menu still shows with the plain icon.
     */
    public void cargarMenuItems(Menu menu) {
        MenuItem item1=menu.findItem(R.id.action_observacion);
        try {
            item1.setIcon(writeOnDrawable(R.drawable.war2, Observacion.countObs() + ""));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The backup, Bluetooth and open items are hidden here, so their cases in
        // onOptionsItemSelected are not offered from this menu.
        MenuItem item2=menu.findItem(R.id.action_backup);
        item2.setVisible(false);
        MenuItem item3=menu.findItem(R.id.action_bluetooth);
        item3.setVisible(false);
        MenuItem item4=menu.findItem(R.id.action_abrir);
        item4.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.action_cerrar:
                // The session is closed before finish() so the activity does not end with a
                // logged-in user.
                Usuario.cerrarSesion();
                finish();
                return true;

        case R.id.action_observacion:
                irObservacion();
                return true;

        case R.id.action_asignacion:
            //actualizar
                if(Observacion.countObs()>0){
                    decisionMessage("download_asignacion", null , "ALERTA", Html.fromHtml("Tiene observaciones en sus boletas. Se le recomienda corregirlas. ¿Desea descargar la carga de trabajo de todos modos?"));
                }
                else{
                    download_asignacion();
                }
                return true;

        case R.id.action_preguntas:
                actualizar_preguntas();
                return true;

        case R.id.action_apk:{
                //Guarda DataBase en PreferencesDB
                SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("sice.xml", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("dbpath", DataBase.getFileDB());
                editor.apply();
                //Respalda
                backup();
                Toast.makeText(this, "DATOS RESPALDADOS", Toast.LENGTH_SHORT).show();
                //Descarga APK
                try {
                    prepararTransferencia();
                    new DownloadApk().execute(new URL("http://survey.example/ece/apk/sice.apk"));
                } catch (Exception e) {
                    errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                }
                }
                return true;

        case R.id.action_descargar_observaciones:{
                try {
                    prepararTransferencia();
                    // When this download succeeds, habilitaConcluido re-enables the forms; the
                    // query string carries the device id, app version and the ids of the disabled
                    // form and its movement.
                    successMethod= "habilitaConcluido";
                    finalMethod = null;
                    new DownloadFile().execute(new URL("http://survey.example/ece/index.php/c_export/boleta_observada_prueba" + "?serie=" + Movil.getImei() + "&version=" + Parametros.VERSION + "&id_inhabilitado=" + Informante.getIdInhabilitado() + "&id_movimiento=" + Informante.getIdMovimientoInhabilitado()));
                } catch (Exception e) {
                    errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                }
                return true;
                }

        case R.id.action_cartografia:{
                // The selection dialog has one option, key 1, and action_cartografia reads the
                // chosen key from the inherited id field.
                Map<Integer,String> lista = new LinkedHashMap<Integer,String>();
                lista.put(1, "DESCARGAR ARCHIVOS");
                selectionMessage("action_cartografia", Html.fromHtml("CARTODROID"), lista, 1);
                }
                return true;

        case R.id.action_backup:
                // backup() returns null on an IOException, which is the only signal of failure.
                if(backup()==null) errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
                else exitoMessage(null, "INE", Html.fromHtml("Se guardó la copia de seguridad correctamente en:\n"+dirBak));
                return true;

        case R.id.action_upload:
                // Upload needs a network. ocultaConcluido is set as the success step and the other
                // callbacks are cleared before the consolida confirmation is shown.
                if (Movil.isNetworkAvailable() == true) {
                    successMethod= "ocultaConcluido";
                    finalMethod = null;
                    errorMethod = null;
                    decisionMessage("consolida",null,"¿Consolidar?",Html.fromHtml("Se subirán los datos"));
                }
                else
                    errorMessage(null, "Error!", Html.fromHtml("No tiene conexión a Internet"));
                return true;

        case R.id.action_bluetooth:{
                // The zip is renamed to a name that starts with the user's login. If the rename
                // works, the renamed file is shared; otherwise the zip keeps its time-stamped name
                // and is shared as it is.
                String file = dirBak+backup();
                File old = new File(dirBak+Usuario.getLogin()+backup());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/zip");
                // The send intent is aimed at the system Bluetooth share activity, not at a
                // chooser.
                intent.setComponent(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
                if(new File(file).renameTo(old)){
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(old));
                }else intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
                startActivity(intent);
                }
                return true;

        case R.id.action_abrir:{
                // The current data is backed up first because picking a file leads to
                // onActivityResult, which overwrites the database file.
                if(backup()!=null)Toast.makeText(this, "DATOS RESPALDADOS.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("file/*");
                // Request code 1 is the one onActivityResult checks before it restores a picked
                // zip.
                startActivityForResult(intent, 1);
                }
                return true;

        case R.id.action_about:
                // The About text is HTML, so line breaks use br tags; Html.fromHtml renders it in
                // the dialog.
                StringBuilder acerca = new StringBuilder();
                acerca.append("<b>ENCUESTA CONTINUA DE EMPLEO (ECE)</b><br/>");
                acerca.append("<b>Versión aplicacion:</b> " + Parametros.VERSION + "<br/>");
                acerca.append("<b>Versión boleta:</b> " + Proyecto.getVersion() + "<br/>");
                acerca.append("<b>Usuario:</b> " + Usuario.getLogin() + " (" + Usuario.getRolDescripcion() + ")<br/>");
                acerca.append("<b>Nombre:</b> " + Usuario.getUsuario());
                acerca.append("<br/><b>Brigada:</b> " + Usuario.getBrigada());
                acerca.append("<br/><b>DATABASE:</b> " + DataBase.getFileDB());
                acerca.append("<br/><br/><font color='#999999'><b>ID:</b> " + Movil.getImei() +"</font>");

                informationMessage(null, "Acerca de ...", Html.fromHtml(acerca.toString()));
                return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloads the rows for the user's project and assignment, binds a new MainAdapter, and
     * invalidates the menu so the observation badge is redrawn; any failure is only logged and
     * leaves the old list in place.
     */
    public void cargarListado()
    {
        try {

            Upm upm=new Upm();
            valores = upm.obtenerListado(Usuario.getProyecto(), String.valueOf(Usuario.getAsignacion()));

            MainAdapter adap=new MainAdapter(this,valores);
            list.setAdapter(adap);

            //actualiza icono
            invalidateOptionsMenu();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * Success step of actualizar_preguntas: it refreshes the rule data of Flujo, Pregunta and
     * Regla from the downloaded template in that order, then redraws the badge.
     */
    public void success() {
        Log.d("Success" , String.valueOf(successMethod));
        new Flujo().updateRegla();
        new Pregunta().updateRegla();
        new Regla().updateRegla();
        invalidateOptionsMenu();//actualiza icono
    }

    /**
     * Confirmed action of the upload dialog: a fresh backup is made, and the upload is skipped
     * with an error if backup() returns null.
     */
    public void consolida(){
        String file = backup();
        if(file==null) errorMessage(null, "Error!", Html.fromHtml("No se pudo generar la copia de seguridad."));
        else{
            try {
                prepararTransferencia();
                new Upload().execute(file, "http://survey.example/ece/index.php/c_sqlite/zip");
            } catch (Exception e) {
                errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
            }
        }
    }

    /**
     * Writes the database file as the single entry of a new zip in dirBak and returns only the
     * zip's file name, or null on an IOException. A backup taken at 14:05 gets a name ending in
     * _1405.zip, so two backups in the same minute produce the same name.
     */
    private String backup(){
        Format formatter = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH);
        String res = formatter.format(new Date())+".zip";
        String file = DataBase.getFileDB();
        String zip = dirBak+res;
        try{
            File directory = new File(dirBak);
            // If dirBak cannot be created, an error is shown but the method goes on, and the
            // FileOutputStream then throws, so it returns null.
            if(!directory.exists()){if (!directory.mkdirs())errorMessage(null, "Error!", Html.fromHtml("No se pudo crear el directorio."));}

            FileOutputStream fos = new FileOutputStream(zip);
            ZipOutputStream zos = new ZipOutputStream(fos);
            // The entry is named after the database file alone, so restores can find it by its
            // name ending in "sice".
            ZipEntry ze = new ZipEntry(new File(file).getName());
            zos.putNextEntry(ze);
            FileInputStream fis = new FileInputStream(file);

            byte[] buf = new byte[1024];
            int len;
            // The database is copied in 1024-byte chunks until read returns -1.
            while ((len = fis.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }

            fis.close();
            zos.close();
        }catch (IOException ex) {
            ex.printStackTrace();
            res = null;
        }
        return res;
    }

    @Override
    public void onItemClick(int mPosition){
        try{
            // The position indexes valores, and id_upm must be an Integer; a missing key or a
            // wrong type throws, and the exception is caught and only logged.
            Map<String, Object> values=valores.get(mPosition);

            Bundle bundle = new Bundle();
            bundle.putInt("IdUpm", (Integer)values.get("id_upm"));
            // Level 1 with parent 0 opens InformanteActivity at the top level of the selected Upm.
            bundle.putInt("IdNivel",1);
            bundle.putInt("IdPadre",0);
            Intent intent = new Intent(getApplicationContext(),InformanteActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }catch( Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onLongItemClick(int mPosition) {
        try{
            // Only the role description "Supervisor de Brigada", compared exactly, may open
            // ListadoViviendasActivity; other roles get an error dialog.
            if((Usuario.getRolDescripcion()).equals("Supervisor de Brigada")) {
                try{
                    Map<String, Object> values=valores.get(mPosition);
                    //envia el id_upm
                    Bundle bundle = new Bundle();
                    bundle.putInt("IdUpm", (Integer)values.get("id_upm"));
                    Intent intent = new Intent(getApplicationContext(),ListadoViviendasActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch( Exception exp){
                    exp.printStackTrace();
                }
            }else{
                errorMessage(null , "ERROR!" , Html.fromHtml("Solo el supervisor puede acceder al listado de viviendas"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the file picked by action_abrir (request code 1) when the picker returns
        // RESULT_OK.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String apath = null;
            try {
                InputStream is = getContentResolver().openInputStream(uri);

                ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
                ZipEntry ze;
                int count;
                byte[] buffer = new byte[1024];
                // Directory entries are created under dir. File entries whose names do not end in
                // "sice" are skipped, and each matching entry is streamed over the active database
                // file.
                while ((ze = zis.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        File fmd = new File(dir + ze.getName());
                        // If a directory cannot be created, an error is shown and the entry falls
                        // through to the name check.
                        if(!fmd.isDirectory() && !fmd.mkdirs()){
                            errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el directorio."));
                        }else continue;
                    }
                    if (!ze.getName().endsWith("sice")) continue;

                FileOutputStream fout = new FileOutputStream(DataBase.getFileDB());

                while ((count = zis.read(buffer)) != -1) {

                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
                // apath keeps the name of the last restored entry; it stays null when no entry
                // matched, and that case shows "Archivo inválido".
                apath = dir + ze.getName();
            }
            zis.close();
            if(apath==null)errorMessage(null , "Error!" , Html.fromHtml("Archivo inválido."));
            else if(apath.endsWith("sice")) {
                // Entidad.cerrar() is called before the list is reloaded, so the reload reads from
                // the replaced file.
                Entidad.cerrar();
                cargarListado();
            }else errorMessage(null , "Error!" , Html.fromHtml("Archivo inválido."));

        } catch (IOException e) {
            errorMessage(null , "Error!" , Html.fromHtml(e.getMessage()));
        }

    }
    }

    /**
     * Restores from the zip at the given full path. Unlike onActivityResult it has no name filter,
     * so every file entry is written over the database file in turn and the last one wins; success
     * needs the last entry's name to end in "sice".
     */
    public void faena(String zipFilePath){
        String apath = null;
        File file = new File(zipFilePath);
        try {
            InputStream is = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File fmd = new File(dir + ze.getName());
                    // mkdirs returns false when the directory already exists, so an existing
                    // directory also shows the error and falls through to the file copy.
                    if(!fmd.mkdirs()){
                        errorMessage(null, "Error!", Html.fromHtml("No se ha podido crear el directorio."));
                    }else continue;
                }

                FileOutputStream fout = new FileOutputStream(DataBase.getFileDB());

                while ((count = zis.read(buffer)) != -1) {

                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
                apath = dir + ze.getName();
            }
            zis.close();
            if(apath==null)errorMessage(null , "Error!" , Html.fromHtml("Archivo inválido."));
            else if(apath.endsWith("sice")) {
                Entidad.cerrar();
                cargarListado();
                Toast.makeText(this, "DATOS RESPALDADOS.", Toast.LENGTH_SHORT).show();
            }else errorMessage(null , "Error!" , Html.fromHtml("Archivo inválido."));

        } catch (IOException e) {
            errorMessage(null , "Error!" , Html.fromHtml(e.getMessage()));
        }
    }

    /**
     * Runs the option chosen in the cartography dialog; key 1 downloads only the map files that
     * are missing or empty.
     */
    public void action_cartografia(){
        switch(id){
        case 1:
                // The map paths come from the stored assignment, so an empty list means no
                // assignment has been downloaded yet.
                ArrayList<String> listaRefencia = Upm.getUrlPdf(Usuario.getIdUsuario(Usuario.getLogin()));

                String pathNewFile = "";

                if(listaRefencia.size()==0){
                    errorMessage(null, "Error!", Html.fromHtml("No tiene información de mapas. Descargue su carga de trabajo con la opción: 'Descargar asignación'"));
                }else{

                    for(String path:listaRefencia){

                        // The local name is the last path segment, so a path such as mapas/u12.pdf
                        // is checked as DIR_CARTOGRAFIA/u12.pdf.
                        String[] part = path.split("/");
                        String fileName = part[part.length-1];
                        File f = new File(Parametros.DIR_CARTOGRAFIA+fileName);

                        if(f.exists()){
                            // A zero-length file counts as a failed earlier download; it is
                            // deleted and queued again, unless the delete fails.
                            if(f.length() == 0){
                                if(!f.delete())errorMessage(null,"Error!",Html.fromHtml("Error eliminando archivo fallido."));
                                else pathNewFile = pathNewFile+path+";";
                            }
                        }
                        else pathNewFile = pathNewFile+path+";";
                    }

                    if(!pathNewFile.equals("")){
                    try {
                    prepararTransferencia();
                    // Queued paths are joined as "a;b;", and the trailing semicolon is cut so the
                    // task receives "a;b".
                    new DownloaExtraFileHttp().execute(pathNewFile.substring(0, pathNewFile.length()-1));
                    } catch (Exception e) {
                        errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
                    }
                    }
                    else{
                        informationMessage(null , "INFORMACIÓN" , Html.fromHtml("Sus archivos están al día. Revise la siguiente ruta: INE/cartografia/"));
                    }
                }
            break;

        }

    }
    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. If the first press is at t=10000, a second one at
        // 11500 exits because 12000 > 11500, while a press at 12500 shows the toast again and
        // restarts the window.
        if (back_pressed + 2000 > System.currentTimeMillis())
        {
            MainActivity.self = null;
            super.onBackPressed();

        }
        else Toast.makeText(getBaseContext(), "Presione de nuevo para salir!", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    //Metodos de successMethod
    public void ocultaConcluido(){
        // Success step of an upload: the sent forms are disabled and the list is reloaded to show
        // it.
        Informante.inhabilitaBoletas();
        cargarListado();
    }
    public void habilitaConcluido(){
        // Success step of the observation download: the forms are enabled again so they can be
        // corrected.
        Informante.habilitaBoletas();
        cargarListado();
    }

    public void irObservacion() {
        Intent intent = new Intent(getApplicationContext(),ObservacionActivity.class);
        startActivity(intent);
    }

    public void irMap(int idUpm) {
        Bundle bundle = new Bundle();
        bundle.putInt("idUpm", idUpm);
        Intent intent = new Intent(getApplicationContext(),MapActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns the drawable with the text drawn in white at size 100, centred horizontally. If
     * decoding or drawing throws, the error is only logged and the drawable wraps whatever bitmap
     * was made.
     */
    public BitmapDrawable writeOnDrawable(int drawableId, String text){

        Bitmap bm = null;
        try{
        // The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can only
        // draw on a mutable bitmap.
        bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bm);
        int xPos = (canvas.getWidth() / 2);
        // The vertical centre uses the paint's ascent and descent before the size is set to 100,
        // and yExceed then moves the text down by a quarter of the height, for example 50 px on a
        // 200 px icon.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
        int yExceed = canvas.getHeight()/4;

        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(100);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, xPos, yPos+yExceed, paint);

        }catch (Exception e){
            e.printStackTrace();
        }

        return new BitmapDrawable(getResources(), bm);
    }

    //Metodos retardados
    public void download_asignacion(){
        try {
            //Actualiza asignación
            prepararTransferencia();
            successMethod = "cargarListado";
            finalMethod = "actualizar_preguntas";
            new DownloadFile().execute(new URL("http://survey.example/ece/index.php/c_export/asignacion?serie="+Movil.getImei()+"&version="+ Parametros.VERSION));
        } catch (Exception e) {
            errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
        }
    }

    /**
     * Downloads the form template with success as the success step, and clears finalMethod after
     * the task starts so it does not chain again.
     */
    public void actualizar_preguntas(){
        //Actualiza plantilla
        try {
            prepararTransferencia();
            successMethod = "success";
            Log.d("actualizar_preguntas", String.valueOf(finalMethod));
            new DownloadFile().execute(new URL("http://survey.example/ece/index.php/c_export/boleta_prueba" + "?serie=" + Movil.getImei() + "&version=" + Parametros.VERSION));
            finalMethod = null;
        } catch (Exception e) {
            errorMessage("finish", "Error!", Html.fromHtml(e.getMessage()));
        }
    }

}
