package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.text.InputType;

/**
 * Pregunta de cantidad: numero con decimales y sin limite de longitud. Su codigo es el numero escrito.
 */
public class Cantidad extends Abierta {
    public Cantidad(Context context, int id, int idSeccion, String cod, String preg, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, 0, buttonsActive);
        valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public String getCodResp() {
        // A special state takes precedence over whatever is typed.
        String result = BotonesEstado.codigo(this.estado);
        if (result == null) {
            // Line breaks become spaces, so "12.5" is sent as it stands. An empty box gives "-1",
            // meaning no answer.
            result = valor.getText().toString().trim().replaceAll("\n", " ");
            if (result.length() <= 0) {
                result = "-1";
            }
        }
        return result;
    }
}
