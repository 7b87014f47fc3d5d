/*
 * Question whose answer is an amount plus one chosen option: an EditText for the amount, a
 * RadioGroup built from opciones, and a row of four buttons (Resp, No aplica, Se niega, No sabe)
 * that switch estado. Each opciones value is split on "|": part 0 is the code, part 1 the label
 * and part 2 a multiplier. Radio button ids are the map keys, which is how getIdResp, setIdResp
 * and getCodResp find the chosen entry. Choosing a special state unchecks the options, so when
 * restoring an answer setEstado must run before setIdResp.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.Locale;
import java.util.Map;

/**
 * Clase que agrupa las preguntas para respuesta de tipo entero dependiente de una no abierta
 */
public class ValorTipo extends PreguntaView {
    /**
     * Keyed by radio button id; every value needs at least three "|"-separated parts, since
     * getCodResp reads part 2.
     */
    protected Map<Integer, String> opciones;
    /**
     * Bitmask selecting which special-state buttons are enabled, applied at the end of the
     * constructor.
     */
    protected int buttonsActive;
    protected EditText valor;
    protected RadioGroup radioGroup;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;

    public ValorTipo(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> opciones, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.opciones = opciones;
        this.buttonsActive = buttonsActive;

        valor = new EditText(context);
        valor.setSingleLine();
        valor.setTextSize(Parametros.FONT_LIST_SMALL);
        valor.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(valor);

        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        // Buttons follow the map's key iteration order; each key becomes the button id so the
        // checked id can be looked up back in opciones.
        for (int key : opciones.keySet()) {
            RadioButton radioButton = new RadioButton(context);
            radioGroup.addView(radioButton);
            radioButton.setText(opciones.get(key).split("\\|")[1]);
            radioButton.setTextSize(Parametros.FONT_LIST_SMALL);
            radioButton.setId(key);
        }
        addView(radioGroup);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // One params object is shared by all four buttons, and weight 1 makes them share the row's
        // spare width equally.
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llParam.weight = 1;

        resp = new Button(context);
        resp.setText("Resp");
        resp.setLayoutParams(llParam);
        resp.setTextColor(Color.BLUE);
        linearLayout.addView(resp);

        noAplica = new Button(context);
        noAplica.setText("No aplica");
        noAplica.setLayoutParams(llParam);
        linearLayout.addView(noAplica);

        seNiega = new Button(context);
        seNiega.setText("Se niega");
        seNiega.setLayoutParams(llParam);
        linearLayout.addView(seNiega);

        noSabe = new Button(context);
        noSabe.setText("No sabe");
        noSabe.setLayoutParams(llParam);
        linearLayout.addView(noSabe);

        addView(linearLayout);

        // The listeners assign estado directly rather than calling setEstado, so each repeats the
        // enabling and colouring itself; the active button is shown in blue.
        resp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = Estado.INSERTADO;
                // Returning to a normal answer re-enables options and valor, but an option cleared
                // earlier stays unchecked.
                setEnabledRB(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
            }
        });

        noAplica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = Estado.NOAPLICA;
                // Disabling also unchecks the selected option and disables valor, while the typed
                // amount is kept.
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
            }
        });

        seNiega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = Estado.SENIEGA;
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
            }
        });

        noSabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = Estado.NOSABE;
                setEnabledRB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
            }
        });

        // Bits de buttonsActive: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        // For example, 6 (4 + 2) enables No aplica and Se niega and leaves No sabe disabled.
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);

        valor.requestFocus();
    }

    /**
     * Disabling unchecks the selected option, so the choice is lost rather than just greyed out.
     */
    public void setEnabledRB(boolean enabled) {
        RadioButton rb;
        for (int idx = 0; idx < radioGroup.getChildCount(); idx++) {
            rb = (RadioButton) radioGroup.getChildAt(idx);
            rb.setEnabled(enabled);
            if (rb.isChecked() && !enabled) {
                rb.setChecked(false);
            }
        }
        valor.setEnabled(enabled);
    }

    /**
     * Returns the selected key of opciones, or -1 when nothing is checked, rather than the base
     * default of 0.
     */
    @Override
    public int getIdResp() {
        return radioGroup.getCheckedRadioButtonId();
    }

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
                // A missing option or a blank amount gives "-1" in the normal state.
                if (radioGroup.getCheckedRadioButtonId() == -1 || valor.getText().toString().trim().length() == 0) {
                    result = "-1";
                } else {
                    // Valor multiplicado por el factor de la opcion elegida
                    String val = String.format(Locale.US, "%.2f",
                            Float.parseFloat(valor.getText().toString().replaceAll("\n", " ")) *
                                    Float.parseFloat(opciones.get(radioGroup.getCheckedRadioButtonId()).split("\\|")[2])
                    );
                    // The result is the option code, a comma and the amount times the multiplier
                    // with two decimals; Locale.US keeps the decimal mark a dot so it never looks
                    // like a second comma. Amount 250 with option "3|X|0.01" gives "3,2.50".
                    result = opciones.get(radioGroup.getCheckedRadioButtonId()).split("\\|")[0] + "," + val;
                }
                break;
        }

        return result;
    }

    /**
     * Checks the option whose id matches; an unknown id leaves the current selection as it is.
     */
    @Override
    public void setIdResp(int id) {
        RadioButton rb;
        for (int idx = 0; idx < radioGroup.getChildCount(); idx++) {
            rb = (RadioButton) radioGroup.getChildAt(idx);
            if (rb.getId() == id) {
                rb.setChecked(true);
                break;
            }
        }
    }

    @Override
    public String getResp() {
        String result;

        switch (this.estado) {
            case NOAPLICA:
                result = "No aplica";
                break;
            case SENIEGA:
                result = "Se niega";
                break;
            case NOSABE:
                result = "No sabe";
                break;
            default:
                // Builds "amount:label", the format setResp reads back; with no option checked it
                // returns "" even if an amount was typed.
                result = radioGroup.getCheckedRadioButtonId() == -1 ? "" : valor.getText().toString().replaceAll("\n", " ") + ":" + opciones.get(radioGroup.getCheckedRadioButtonId()).split("\\|")[1];
                break;
        }

        return result;
    }

    /**
     * Restores only the amount, and the option has to be restored through setIdResp. Input that
     * does not split into exactly two parts, such as "No aplica" or a label containing ':', leaves
     * valor unchanged.
     */
    @Override
    public void setResp(String resp) {
        String[] valores = resp.split(":");
        if (valores.length == 2) {
            valor.setText(valores[0]);
        }
    }

    @Override
    public void setFocus() {
        valor.requestFocus();
    }

    /**
     * Unlike the button listeners, this is the path for setting estado from outside, and it brings
     * options, valor and button colours in line with the new state.
     */
    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);

        switch (this.estado) {
            case NOAPLICA:
                setEnabledRB(false);
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                setEnabledRB(false);
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                setEnabledRB(false);
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            // Any other state, INSERTADO included, is treated as a normal answer, with options and
            // amount re-enabled.
            default:
                setEnabledRB(true);
                valor.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
