/*
 * Keeps the logged-in user's session in static fields mirrored in the private "sice.xml"
 * SharedPreferences file. autenticar checks the login and MD5-hashed password against joined user,
 * role, assignment, tablet and brigade tables. It accepts only a row whose tablet IMEI equals the
 * device's, then fills the statics and persists them. The static getters reload a value from
 * preferences whenever its field is null, for example after the process restarts. cerrarSesion
 * wipes both the fields and the file. The statics are shared by all instances, so one successful
 * autenticar serves the whole app.
 */
package bo.gob.ine.sice.ece.entidades;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import bo.gob.ine.sice.ece.MyApplication;
import bo.gob.ine.sice.ece.herramientas.Movil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Usuario extends Entidad {
    /**
     * Static session cache; null means the value has not been loaded yet or the session was
     * closed.
     */
    protected static String login = null;
    protected static String usuario = null;
    /**
     * depto and rol are filled and saved by autenticar, but no getter here reloads them from
     * preferences.
     */
    protected static Integer depto = null;
    protected static Integer asig = null;
    protected static Integer rol = null;
    protected static Integer proy = null;
    protected static String rolDescripcion = null;
    protected static String brigada = null;

    public Usuario() { super("seg_usuario"); }


    /**
     * Falls back to MyApplication's context when none is set yet. It stays null, and the file is
     * read again on the next call, while no login is stored.
     */
    public static String getLogin() {
        if (login == null) {
            if (context == null) context = MyApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
            login = preferences.getString("login",null);
        }
        return login;
    }
    
    public static String getUsuario() {
        if (usuario == null) {
            if (context == null) context = MyApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
            usuario = preferences.getString("usuario",null);
        }
        return usuario;
    }

    public static String getBrigada() {
        if (brigada == null) {
            if (context == null) context = MyApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
            brigada = preferences.getString("brigada",null);
        }
        return brigada;
    }

    /**
     * A missing key yields -1, and that -1 is then cached. Later calls return it without rereading
     * until cerrarSesion or autenticar resets asig.
     */
    public static int getAsignacion() {
        if (asig == null) {
            if (context == null) context = MyApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
            asig = preferences.getInt("asig",-1);
        }
        return asig;
    }

    /**
     * Same caching rule as getAsignacion: -1 when "proy" is absent, kept until the session is
     * reset.
     */
    public static int getProyecto() {
        
        if (proy == null) {
            if (context == null) context = MyApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
            proy = preferences.getInt("proy",-1);
        }
        return proy;
    }
    
    public static String getRolDescripcion() {
        if (rolDescripcion == null) {
            if (context == null) context = MyApplication.getContext();
            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
            rolDescripcion = preferences.getString("rolDescripcion",null);
        }
        return rolDescripcion;
    }
    
    /**
     * Returns "Ok" or a user-facing message. The join can yield several rows, for example one per
     * role or assignment. The first row whose IMEI matches wins; if none matches, the message from
     * the last row checked remains.
     */
    public String autenticar(String user, String pass){
        String result = "";
        Cursor fila = null;

        try{
            /* Consultar */
            String consulta = "SELECT u.id_usuario, a.id_asignacion, ur.id_rol, login, nombre, paterno, u.id_departamento, t.imei, a.id_proyecto, ob.codigo_brigada, r.descripcion\n"
                +"FROM seg_usuario u, seg_usuariorestriccion ur, ope_asignacion a, ope_tablet t, seg_rol r, ope_brigada ob\n"
                +"WHERE u.id_usuario = ur.id_usuario AND u.id_usuario = a.id_usuario AND ur.id_rol = r.id_rol\n"
                +"AND a.id_tablet = t.id_tablet AND a.id_brigada=ob.id_brigada  AND u.login = ? AND u.password = ?";
            // The login is bound as is, and the password is compared in its md5 hex form, so
            // stored passwords must be held as the same hex digest.
            fila = conn.rawQuery(consulta, new String[]{String.valueOf(user), md5(pass)});
            // Zero rows means the login or password did not match, before any IMEI check.
            if (fila.getCount() == 0){
                result = "Usuario o contrase\u00f1a incorrectos.";
            }else{
                if (fila.moveToFirst()) {
                    do{
                        String imei = fila.getString(fila.getColumnIndex("imei")); // IMEI ASIGNADO EN LA BASE DE DATOS
                        Log.d("ImeBase",imei);
                        Log.d("ImeMovil", Movil.getImei());
                        if (imei.equals(Movil.getImei())) { // Si el IMEI asignado corresponde al IMEI del dispositivo
                            String nombre = fila.getString(fila.getColumnIndex("nombre"));
                            String paterno = fila.getString(fila.getColumnIndex("paterno"));
                            login = fila.getString(fila.getColumnIndex("login"));
                            usuario = nombre + " " + paterno;
                            depto = fila.getInt(fila.getColumnIndex("id_departamento"));
                            asig = fila.getInt(fila.getColumnIndex("id_asignacion"));
                            rol = fila.getInt(fila.getColumnIndex("id_rol"));
                            proy = fila.getInt(fila.getColumnIndex("id_proyecto"));
                            brigada = fila.getString(fila.getColumnIndex("codigo_brigada"));
                            rolDescripcion = fila.getString(fila.getColumnIndex("descripcion"));

                            // The statics are assigned before apply, so the getters return the new
                            // values at once even though apply writes to disk asynchronously.
                            SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("login",login);
                            editor.putString("usuario",usuario);
                            editor.putString("brigada",brigada);
                            editor.putString("rolDescripcion",rolDescripcion);
                            // putInt unboxes the Integer fields just filled from the row.
                            editor.putInt("depto",depto);
                            editor.putInt("asig",asig);
                            editor.putInt("rol",rol);
                            editor.putInt("proy",proy);
                            editor.apply();
                            result = "Ok";
                            break;
                        }
                        else {
                            result = "El dispositivo no fue asignado al usuario.";
                        }
                    } while (fila.moveToNext());
                }else{
                    result = "Error inesperado.";
                }
            }
            fila.close();
        }catch(Exception e){
            e.printStackTrace();
            result = "Error inesperado.";
            if (fila != null) fila.close();
        }
        return result;
    }

    /**
     * Builds the lowercase hex MD5 of texto's bytes in the platform default charset, giving 32
     * characters. It returns an empty string if MD5 is unavailable.
     */
    public String md5(final String texto) {
        String resultado;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(texto.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask removes sign extension, so byte -1 gives "ff" rather than
                // "ffffffff".
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                // Pads single-digit bytes: 0x0A gives "a", which becomes "0a", keeping two
                // characters per byte.
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            resultado = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.v("MD5", e.getMessage());
            resultado = "";
        }
        return resultado;
    }



    /**
     * The login is matched with LIKE, so % or _ in it act as wildcards. Only ELABORADO users
     * count; if several match, the last id is returned, and null when none match.
     */
    public static Integer getIdUsuario(String login)
    {
        Integer res = null;

        String consulta = "SELECT id_usuario\n"
                +"FROM seg_usuario\n"
                +"WHERE login LIKE ?\n"
                +"AND apiestado LIKE 'ELABORADO'";
        Cursor fila = conn.rawQuery(consulta, new String[]{String.valueOf(login)});
        if (fila.moveToFirst()) {
            do {
                res = fila.getInt(0);
            } while (fila.moveToNext());
        }
        fila.close();
        return res;
    }

    /**
     * After this, every getter rereads the emptied preferences and returns null, or -1 for
     * asignacion and proyecto, until autenticar succeeds again.
     */
    public static void cerrarSesion(){
        login = null;
        usuario = null;
        depto = null;
        asig = null;
        rol = null;
        proy = null;
        rolDescripcion = null;
        brigada = null;
        
        if (context == null) context = MyApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences("sice.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in sice.xml, not only the session keys set by autenticar.
        editor.clear();
        editor.apply();
    }

}
