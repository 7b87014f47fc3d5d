package bo.gob.ine.sice.ece.preguntas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pregunta de fotografia: un boton abre la camara, que guarda la foto en INE/fotos/ con el nombre
 * "<idMovimiento>_<idInformante>_<idPregunta>.jpg". La respuesta es el nombre del archivo y el codigo
 * es "1" cuando el archivo existe, "-1" mientras no hay foto.
 */
public class Foto extends PreguntaView {
    protected static final String DIR_FOTOS = Environment.getExternalStorageDirectory().toString() + "/INE/fotos/";
    /**
     * Request code passed to startActivityForResult for the camera.
     */
    private static final int TOMAR_FOTO = 7;

    protected File archivo;
    protected Button tomar;
    protected ImageView imagen;
    protected TextView nombre;

    public Foto(Context context, int id, int idSeccion, String cod, String preg, int idMovimiento, int idInformante) {
        super(context, id, idSeccion, cod, preg);
        // The name depends only on the ids, so retaking a photo overwrites the same file.
        archivo = new File(DIR_FOTOS + idMovimiento + "_" + idInformante + "_" + id + ".jpg");

        tomar = new Button(context);
        tomar.setText("Tomar fotografía");
        tomar.setTextSize(Parametros.FONT_LIST_SMALL);
        addView(tomar);

        nombre = new TextView(context);
        nombre.setTextSize(Parametros.FONT_LIST_SMALL);
        addView(nombre);

        imagen = new ImageView(context);
        imagen.setAdjustViewBounds(true);
        addView(imagen);

        tomar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes to this path, so its directory must exist before the capture.
                archivo.getParentFile().mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(archivo));
                ((Activity) getContext()).startActivityForResult(intent, TOMAR_FOTO);
            }
        });

        mostrar();
    }

    /**
     * Muestra el nombre y una vista reducida de la foto cuando el archivo existe.
     */
    protected void mostrar() {
        if (archivo.exists()) {
            nombre.setText(archivo.getName());
            BitmapFactory.Options opciones = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, e.g. 4000×3000 becomes
            // 1000×750.
            opciones.inSampleSize = 4;
            imagen.setImageBitmap(BitmapFactory.decodeFile(archivo.getPath(), opciones));
        } else {
            nombre.setText("Sin fotografía");
            imagen.setImageDrawable(null);
        }
    }

    /**
     * Resultado de la camara. Si la camara devolvio solo la miniatura (extra "data") en lugar de
     * escribir el archivo, la miniatura se guarda como la foto.
     */
    @Override
    public void onActivityResult(Intent data) throws Exception {
        // When the extra is present, the thumbnail overwrites whatever the camera wrote to the
        // file.
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            archivo.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(archivo);
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        mostrar();
    }

    @Override
    public String getCodResp() {
        // The code depends only on whether the file exists, not on the question's state.
        return archivo.exists() ? "1" : "-1";
    }

    @Override
    public String getResp() {
        return archivo.exists() ? archivo.getName() : "";
    }

    /**
     * Recupera la foto guardada con su nombre.
     */
    @Override
    public void setResp(String resp) {
        if (resp != null && resp.length() > 0) {
            // A null or empty resp keeps the path built from the ids.
            archivo = new File(DIR_FOTOS + resp);
        }
        mostrar();
    }

    @Override
    public void setFocus() {
        tomar.requestFocus();
    }
}
