/*
 * Renders a closed survey question as a vertical radio group built from an option map. It adds a
 * free-text field when an option's code matches codEsp, plus a row of four buttons that switch
 * between a real answer and the special states no aplica, se niega and no sabe. The buttons and
 * setEstado both write the shared estado field and enable or clear the radio group. getCodResp and
 * getResp read estado first and look at the radio selection only when it is not one of the three
 * special states. When restoring an answer, setIdResp must run before setResp, because setResp
 * fills the text field only while the specify option is checked.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.Map;

public class Cerrada extends PreguntaView
{

    /**
     * Maps option id to a "code|label" string: the id becomes the radio button id, and the part
     * before the bar is the code getCodResp returns, so 3 -> "02|Label" gives a button with id 3,
     * text Label and code 02.
     */
    protected Map<Integer, String> opciones;
    /**
     * Option code that calls for free text; the option carrying it gets the EditText, and the
     * typed text becomes its answer.
     */
    protected String               codEsp;
    protected RadioGroup           radioGroup;
    protected EditText             editText;

    protected Button   resp;
    protected Button   noAplica;
    protected Button   seNiega;
    protected Button   noSabe;
    /**
     * Bitmask of the enabled special-answer buttons; for example 6 (4+2) enables No aplica and Se
     * niega and disables No sabe, and 0 leaves only Resp usable.
     */
    protected int      buttonsActive;

    public Cerrada(Context context, int idPregunta, int idEncuesta_Seccion, String letra, String
            texto, Map<Integer, String> opciones, String codEsp, int buttonsActive)
    {
        super(context, idPregunta, idEncuesta_Seccion, letra, texto);
        this.opciones = opciones;
        this.codEsp = codEsp;
        this.buttonsActive = buttonsActive;
        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        String[] partes;
        RadioButton radioButton;
        // The map's iteration order decides the order in which the radio buttons appear.
        for (Integer id : opciones.keySet())
        {
            radioButton = new RadioButton(context);
            radioGroup.addView(radioButton);
            // Each value needs a bar, otherwise partes[1] throws ArrayIndexOutOfBoundsException.
            partes = opciones.get(id).split("\\|");
            radioButton.setText(partes[1]);
            radioButton.setTextSize(Parametros.FONT_LIST_SMALL);
            // Using the map key as the view id lets getCheckedRadioButtonId index straight back
            // into opciones.
            radioButton.setId(id);
            // The text field exists only when some option carries codEsp, which is why getCodResp
            // and getResp can use editText after matching codEsp while setResp checks for null.
            if (partes[0].equals(codEsp))
            {
                editText = new EditText(context);
                editText.setSingleLine();
                editText.setTextSize(Parametros.FONT_LIST_SMALL);
                editText.setTextSize(Parametros.FONT_LIST_SMALL);
            }
        }
        addView(radioGroup);
        if (editText != null)
        {
            addView(editText);
        }


        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // Equal weights split the row evenly among the four buttons.
        params.weight = 1;

        // Resp starts blue to mark the normal answer state as the initial one.
        resp = new Button(context);
        resp.setText("Resp");
        resp.setLayoutParams(params);
        resp.setTextColor(Color.BLUE);
        layout.addView(resp);

        noAplica = new Button(context);
        noAplica.setText("No aplica");
        noAplica.setLayoutParams(params);
        layout.addView(noAplica);

        seNiega = new Button(context);
        seNiega.setText("Se niega");
        seNiega.setLayoutParams(params);
        layout.addView(seNiega);

        noSabe = new Button(context);
        noSabe.setText("No sabe");
        noSabe.setLayoutParams(params);
        layout.addView(noSabe);

        addView(layout);

        // Each handler sets estado, toggles the radio group, and paints its own button blue and
        // the others black so the active state stays visible.
        resp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.INSERTADO;
                setEnabledRB(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
            }
        });
        noAplica.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.NOAPLICA;
                // Disabling also clears the selection, so a special answer never keeps a stale
                // option.
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
            }
        });
        seNiega.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.SENIEGA;
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
            }
        });
        noSabe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                estado = Estado.NOSABE;
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
            }
        });
        // buttonsActive bits: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);

    }

    /**
     * Enables or disables every radio button; passing false first clears the checked option, so
     * re-enabling with true shows an empty selection.
     */
    public void setEnabledRB(boolean value)
    {
        if (!value)
        {
            radioGroup.clearCheck();
        }

        for (int i = 0; i < radioGroup.getChildCount(); i++)
        {
            RadioButton radB = ((RadioButton) radioGroup.getChildAt(i));
            radB.setEnabled(value);
            if (radB.isChecked() && !value)
            {
                radB.setChecked(false);
            }
        }
    }

    @Override
    public int getIdResp()
    {
        // Returns -1 when no option is checked, the value the other methods test for.
        return radioGroup.getCheckedRadioButtonId();
    }

    @Override
    public String getCodResp()
    {
        String codResp;
        // The special states map to the fixed codes 997, 998 and 999 whatever option is checked.
        switch (estado)
        {
            case NOAPLICA:
                codResp = "997";
                break;
            case SENIEGA:
                codResp = "998";
                break;
            case NOSABE:
                codResp = "999";
                break;
            default:
                if (radioGroup.getCheckedRadioButtonId() == -1)
                {
                    return "-1";
                }
                codResp = opciones.get(radioGroup.getCheckedRadioButtonId()).split("\\|")[0];
                // Choosing the specify option with blank or whitespace-only text also gives "-1",
                // so that option counts as answered only once text is typed.
                if (codResp.equals(codEsp))
                {
                    if (editText.getText().toString().trim().length() == 0)
                    {
                        codResp = "-1";
                    }
                }
                break;
        }
        return codResp;
    }

    @Override
    public void setIdResp(int idOpcion)
    {
        Log.d("EXEPCION", String.valueOf(idOpcion));
        // An id with no matching button leaves the current selection unchanged, while -1 clears
        // it.
        if (idOpcion != -1)
        {
            for (int i = 0; i < radioGroup.getChildCount(); i++)
            {
                RadioButton radB = ((RadioButton) radioGroup.getChildAt(i));
                if (radB.getId() == idOpcion)
                {
                    radB.setChecked(true);
                    return;
                }
            }
        } else
        {
            radioGroup.clearCheck();
        }
    }

    @Override
    public String getResp()
    {
        String resp;
        switch (estado)
        {
            case NOAPLICA:
                resp = "No aplica";
                break;
            case SENIEGA:
                resp = "Se niega";
                break;
            case NOSABE:
                resp = "No sabe";
                break;
            default:
                // With nothing checked the text answer is the empty string, unlike getCodResp,
                // which gives "-1".
                if (radioGroup.getCheckedRadioButtonId() == -1)
                {
                    resp = "";
                    break;
                }
                String[] partes = opciones.get(radioGroup.getCheckedRadioButtonId()).split("\\|");
                // For the specify option the typed text, untrimmed, is the answer; otherwise it is
                // the option label.
                resp = partes[0].equals(codEsp)
                        ? editText.getText().toString()
                        : partes[1];
                break;
        }
        return resp;
    }

    @Override
    public void setResp(String valor)
    {
        if (editText != null)
        {
            // Writes the text only when the checked option is the specify one, so the value is
            // dropped unless setIdResp has already selected it.
            if (getIdResp() != -1 && opciones.get(getIdResp()).split("\\|")[0].equals(codEsp))
            {
                editText.setText(valor);
            }
        }
    }

    @Override
    public void setFocus()
    {
    }

    @Override
    public void setEstado(Estado estado)
    {
        // Switches on this.estado after the superclass call, so the buttons and radio group follow
        // the stored state; any state other than the three special ones shows as a normal answer.
        super.setEstado(estado);
        switch (this.estado)
        {
            case NOAPLICA:
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            default:
                setEnabledRB(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
