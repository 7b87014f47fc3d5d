/*
 * Static device helpers that use the application context from MyApplication. getImei reads the
 * device identifier, isNetworkAvailable checks for a connected active network, zippea writes one
 * file into a single-entry zip, and dateExtractor formats timestamps given in seconds.
 */
package bo.gob.ine.sice.ece.herramientas;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import bo.gob.ine.sice.ece.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Movil {

    /**
     * IMEI del dispositivo, o null cuando la plataforma no lo entrega.
     */
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // From Android O onward getImei is used; older versions use getDeviceId. A
            // SecurityException, thrown when the phone permission is missing, yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                return tm.getImei();
            else
                return tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is reported as
        // false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Comprime archivo en dirDestino + nombreZip con la entrada nombreEntrada. Devuelve nombreZip,
     * o null si no se pudo.
     */
    public static String zippea(String dirDestino, String archivo, String nombreZip, String nombreEntrada) {
        try {
            // dirDestino must end in a separator, since the zip path is built by plain
            // concatenation.
            new File(dirDestino).mkdirs();
            FileInputStream fis = new FileInputStream(archivo);
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dirDestino + nombreZip));
            zos.putNextEntry(new ZipEntry(nombreEntrada));
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
            fis.close();
            // Closing zos finishes the entry and writes the zip's directory; without that step the
            // file would not be a readable zip.
            zos.close();
            return nombreZip;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fecha de una marca de tiempo en segundos (como fecmod y feccre).
     */
    public static String dateExtractor(long segundos) {
        // Seconds are multiplied by 1000 to get milliseconds; for example, 90 becomes 90000. The
        // device's default time zone is used.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date(segundos * 1000));
    }
}
