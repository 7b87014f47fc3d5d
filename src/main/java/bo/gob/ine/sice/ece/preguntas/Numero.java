/*
 * Numeric-entry question built on Abierta: it limits the inherited valor field to number input and
 * turns the current estado or the typed text into a response code.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.text.InputType;

/**
 * Clase que agrupa las preguntas para respuesta de tipo entero
 */
public class Numero extends Abierta {
    public Numero(Context context, int id, int idSeccion, String cod, String preg, int maxLength, int buttonsActive) {
        super(context, id, idSeccion, cod, preg, maxLength, buttonsActive);
        valor.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Each special state maps to a fixed code (NOAPLICA 997, SENIEGA 998, NOSABE 999); otherwise
     * the text is trimmed and its newlines become spaces, and a blank entry yields "-1", so " 42 "
     * gives "42".
     */
    @Override
    public String getCodResp() {
        String result;

        switch (this.estado) {
            case NOAPLICA:
                result = "997";
                break;
            case SENIEGA:
                result = "998";
                break;
            case NOSABE:
                result = "999";
                break;
            default:
                result = valor.getText().toString().trim().replaceAll("\n", " ");
                if (result.length() <= 0) {
                    result = "-1";
                }
                break;
        }

        return result;
    }
}
