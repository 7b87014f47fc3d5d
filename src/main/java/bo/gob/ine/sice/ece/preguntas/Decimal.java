/*
 * Numeric open question that limits the inherited text field to decimal input and reports its
 * trimmed text as the answer code, with the special states mapped to 997, 998 and 999.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.text.InputType;

public class Decimal extends Abierta
{

    public Decimal(Context context, int idPregunta, int idEncuesta_Seccion, String letra,
                   String texto, int maxlength, int buttonsActive)
    {
        super(context, idPregunta, idEncuesta_Seccion, letra, texto, maxlength, buttonsActive);
        valor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

    }

    @Override
    public String getCodResp()
    {
        String resp;
        switch (estado)
        {
            case NOAPLICA:
                resp = "997";
                break;
            case SENIEGA:
                resp = "998";
                break;
            case NOSABE:
                resp = "999";
                break;
            default:
                // Newlines become spaces; if the text is empty after trimming, "-1" is returned
                // instead.
                resp = valor.getText().toString().trim().replaceAll("\n", " ");
                if (resp.length() <= 0)
                {
                    return "-1";
                }
                break;
        }
        return resp;
    }
}
