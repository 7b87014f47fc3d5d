package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

/**
 * Pregunta abierta que sugiere, mientras se escribe, los valores ya registrados (values).
 * Como en Abierta, su codigo es la longitud del texto.
 */
public class Memoria extends PreguntaView {
    protected AutoCompleteTextView valor;
    protected Button resp, noAplica, seNiega, noSabe;
    protected int buttonsActive;

    public Memoria(Context context, int id, int idSeccion, String cod, String preg, int maxLength, int buttonsActive, String[] values) {
        super(context, id, idSeccion, cod, preg);
        this.buttonsActive = buttonsActive;

        valor = new AutoCompleteTextView(context);
        valor.setSingleLine();
        valor.setThreshold(1);
        valor.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, values));

        InputFilter filter1 = null;
        if (maxLength > 0)
            filter1 = new InputFilter.LengthFilter(maxLength);
        // Caracteres no permitidos en campos de texto
        InputFilter filter2 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && Parametros.BLOCK_CHARACTER_SET.contains("" + source))
                    return "";
                return null;
            }
        };

        if (maxLength > 0)
            valor.setFilters(new InputFilter[] { filter1, filter2 });

        // Todas las letras en mayusculas
        InputFilter[] editFilters = valor.getFilters();
        InputFilter[] newFilters = new InputFilter[editFilters.length + 1];
        System.arraycopy(editFilters, 0, newFilters, 0, editFilters.length);
        newFilters[editFilters.length] = new InputFilter.AllCaps();
        valor.setFilters(newFilters);

        valor.setTextSize(Parametros.FONT_LIST_SMALL);
        addView(valor);

        LinearLayout botones = new LinearLayout(context);
        botones.setOrientation(LinearLayout.HORIZONTAL);
        botones.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        resp = new Button(context);
        resp.setText("Resp");
        resp.setLayoutParams(lp);
        resp.setTextColor(Color.BLUE);
        botones.addView(resp);

        noAplica = new Button(context);
        noAplica.setText("No aplica");
        noAplica.setLayoutParams(lp);
        botones.addView(noAplica);

        seNiega = new Button(context);
        seNiega.setText("Se niega");
        seNiega.setLayoutParams(lp);
        botones.addView(seNiega);

        noSabe = new Button(context);
        noSabe.setText("No sabe");
        noSabe.setLayoutParams(lp);
        botones.addView(noSabe);

        addView(botones);

        resp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valor.getText().toString().equals("No aplica") || valor.getText().toString().equals("Se niega") || valor.getText().toString().equals("No sabe"))
                    valor.setText("");
                setEstado(Estado.INSERTADO);
            }
        });
        noAplica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.NOAPLICA);
                valor.setText("No aplica");
            }
        });
        seNiega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.SENIEGA);
                valor.setText("Se niega");
            }
        });
        noSabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.NOSABE);
                valor.setText("No sabe");
            }
        });

        // Bits de buttonsActive: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);
        valor.requestFocus();
    }

    @Override
    public String getCodResp() {
        String result;
        switch (estado) {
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
                result = valor.getText().toString().trim().length() > 0 ? String.valueOf(valor.getText().toString().trim().length()) : "-1";
                break;
        }
        return result;
    }

    @Override
    public String getResp() {
        String result;
        switch (estado) {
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
                result = valor.getText().toString().replaceAll("\n", " ");
                break;
        }
        return result;
    }

    @Override
    public void setResp(String value) {
        // El texto recuperado no abre la lista de sugerencias
        valor.setText(value, false);
    }

    @Override
    public void setFocus() {
        valor.requestFocus();
    }

    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);
        switch (this.estado) {
            case NOAPLICA:
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                valor.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            default:
                valor.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
