/*
 * Phone-number question built on Abierta that only changes how the inherited valor field accepts
 * input, while reading and writing answers stay with the superclass.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;

/**
 * Clase que agrupa las preguntas para respuesta de tipo número de teléfono
 */
public class NumeroTelefono extends Abierta {
    public NumeroTelefono(Context context, int id, int idSeccion, String cod, String preg, int maxLength, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, maxLength, buttonsActive);
        valor.setInputType(InputType.TYPE_CLASS_PHONE);
        // The key listener limits typed characters to digits and the hyphen.
        DigitsKeyListener listener = DigitsKeyListener.getInstance("0123456789-");
        valor.setKeyListener(listener);
    }
}
