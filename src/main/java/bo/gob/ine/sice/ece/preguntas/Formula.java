/*
 * Read-only question that shows a precomputed value rounded to two decimals, always reports code
 * "0" and returns the displayed text as its answer; setResp and setFocus do nothing, so the value
 * is fixed at construction.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.widget.TextView;

import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.Locale;

public class Formula extends PreguntaView
{

    protected TextView valor;

    public Formula(Context context, int idPregunta, int idEncuesta_Seccion, String letra, String
            texto, Float valor)
    {
        super(context, idPregunta, idEncuesta_Seccion, letra, texto);


        this.valor = new TextView(context);
        this.valor.setTextSize(Parametros.FONT_LIST_SMALL);
        // Locale.US forces a dot as the decimal separator; for example 3.14159f shows as "3.14".
        this.valor.setText(String.format(Locale.US,"%.2f",valor));
        addView(this.valor);
    }

    @Override
    public String getCodResp()
    {
        return "0";
    }

    @Override
    public String getResp()
    {
        return valor.getText().toString();
    }

    @Override
    public void setResp(String valor)
    {

    }

    @Override
    public void setFocus()
    {

    }
}
