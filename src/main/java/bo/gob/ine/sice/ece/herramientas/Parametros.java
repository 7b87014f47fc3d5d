package bo.gob.ine.sice.ece.herramientas;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import bo.gob.ine.sice.ece.MyApplication;

public class Parametros {
    public static final String HOST="encuestas.example";
    public static final String PREFIX_SERVICE="/ece";
    /**
     * These URLs end in "?serie=", so callers append the serie value directly.
     */
    public static final String URL=String.format("http://%s%s/index.php/c_export/index_prueba?serie=",HOST,PREFIX_SERVICE);//UPM
    public static final String URL_ASIG=String.format("http://%s%s/index.php/c_export/asignacion?serie=",HOST,PREFIX_SERVICE);//UPM
    public static final String URL_PREG=String.format("http://%s%s/index.php/c_export/boleta_prueba?serie=",HOST,PREFIX_SERVICE);//RESPUESTAS
    public static final String URL_OBSERVACIONES=String.format("http://%s%s/index.php/c_export/boleta_observada_prueba?serie=",HOST,PREFIX_SERVICE);
    public static final String URL_UPLOAD=String.format("http://%s%s/index.php/c_sqlite/zip", HOST, PREFIX_SERVICE);//SUBE ARCHIVO BD

    /**
     * Ends in "?", so callers append the whole query string.
     */
    public static final String URL_CONSOLIDA_CARTODROID =String.format("http://%s%s/index.php/c_export/consolida_cartografia?", HOST,PREFIX_SERVICE );//CONSOLIDA CARTODROID EN EL SERVIDOR
    public static final String URL_UPLOAD_CARTODROID =String.format("http://%s%s/index.php/c_sqlite/zip_carto", HOST, PREFIX_SERVICE);//SUBE ARCHIVO BD CARTODROID

    public static final String URL_APK = "http://" + HOST + "/ece/apk/sice.apk";
    /**
     * Built once when the class loads. The trailing "/" lets file names be appended directly.
     */
    public static final String DIR_CARTOGRAFIA = Environment.getExternalStorageDirectory().toString() + "/INE/cartografia/";
    public static final String DIR_TEMP = Environment.getExternalStorageDirectory().toString() + "/INE/temp/";
    public static final String DIR_BAK = Environment.getExternalStorageDirectory().toString() + "/INE/bak/";

    public static String VERSION = "2.51";

    public static float DISPLAY_DENSITY = 1;
    /**
     * These defaults are overwritten by the static block below, which runs after these field
     * initializers.
     */
    public static float FONT_LIST=14;   //es el tamaño (fachero) de la fuente de las preguntas por defecto
    public static float FONT_PREG=14;
    public static float FONT_LIST_SMALL=13;     //es el tamaño (medio) de la fuente de las respuestas por defecto
    public static float FONT_OBS=12;

    /**
     * Abierta's input filter strips any of these characters from typed or pasted text.
     */
    public static final String BLOCK_CHARACTER_SET = "~^|'´¨[]{}°*!";  //Caracteres que no se aceptan en campos de texto


    static {
		// Runs once, on first use of Parametros. MyApplication.getContext() must already return a
		// context by then.
		Context c = MyApplication.getContext();
		DISPLAY_DENSITY = c.getResources().getDisplayMetrics().density;
        int size;
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		Display display = wm.getDefaultDisplay();
		Point dimensiones = new Point();
		display.getSize(dimensiones);
		// Uses the shorter screen side, so the font sizes do not depend on orientation.
		if (dimensiones.x > dimensiones.y)
			size = dimensiones.y;
		else
			size = dimensiones.x;

        // size / DISPLAY_DENSITY is the shorter side in dp, and the base size scales with the
        // square root of its ratio to 300 dp. Example: 720 px at density 2 gives 360 dp, a ratio
        // of 1.2 and a factor of about 1.095. That yields 19.7 here, 17.5 for FONT_LIST_SMALL and
        // 15.3 for FONT_OBS.
        FONT_LIST = (float) (18*Math.pow(((size / 300f) / DISPLAY_DENSITY),0.5));   //es el tamaño (fachero) de la fuente de cada pregunta de la lista
        FONT_PREG = (float) (18*Math.pow(((size / 300f) / DISPLAY_DENSITY),0.5)); //es el tamaño de la fuente de cada pregunta de la encuesta
        FONT_LIST_SMALL = (float) (16*Math.pow(((size / 300f) / DISPLAY_DENSITY),0.5));    //es el tamaño (medio) de la fuente de cada respuesta de la lista y la encuesta
        FONT_OBS = (float) (14*Math.pow(((size / 300f) / DISPLAY_DENSITY),0.5));

	}
}
