package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.Map;

/**
 * Pregunta de respuesta multiple: una casilla por opcion y los botones Resp / No aplica / Se niega / No sabe.
 * El codigo de respuesta es la lista de opciones marcadas, separadas por ';', cada una como "codigo,codigo"
 * (Flujo.evaluar empuja el primer campo del primer par y el operador '~' busca en el segundo campo de cada par).
 */
public class Multiple extends PreguntaView {
    protected Map<Integer, String> opciones;
    protected int buttonsActive;
    protected LinearLayout casillas;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;

    public Multiple(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> opciones, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.opciones = opciones;
        this.buttonsActive = buttonsActive;

        casillas = new LinearLayout(context);
        casillas.setOrientation(LinearLayout.VERTICAL);
        // Las opciones "codigo|etiqueta[|factor]" se muestran en el orden del mapa; el id de cada casilla es su clave
        for (int key : opciones.keySet()) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(opciones.get(key).split("\\|")[1]);
            checkBox.setTextSize(Parametros.FONT_LIST_SMALL);
            checkBox.setId(key);
            casillas.addView(checkBox);
        }
        addView(casillas);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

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

        resp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.INSERTADO);
            }
        });

        noAplica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.NOAPLICA);
            }
        });

        seNiega.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.SENIEGA);
            }
        });

        noSabe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEstado(Estado.NOSABE);
            }
        });

        // Bits de buttonsActive: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);
    }

    /**
     * Al deshabilitar se desmarcan todas las casillas.
     */
    public void setEnabledCB(boolean enabled) {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            cb.setEnabled(enabled);
            if (!enabled) {
                cb.setChecked(false);
            }
        }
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
                result = "";
                CheckBox cb;
                for (int idx = 0; idx < casillas.getChildCount(); idx++) {
                    cb = (CheckBox) casillas.getChildAt(idx);
                    if (cb.isChecked()) {
                        String codigo = opciones.get(cb.getId()).split("\\|")[0];
                        result += (result.length() > 0 ? ";" : "") + codigo + "," + codigo;
                    }
                }
                if (result.length() == 0) {
                    result = "-1";
                }
                break;
        }

        return result;
    }

    /**
     * Marca las opciones cuyo codigo figura en la lista "valor,codigo;valor,codigo" guardada.
     */
    @Override
    public void setCodResp(String codResp) {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            cb.setChecked(false);
        }
        for (String par : codResp.split(";")) {
            String[] partes = par.split(",");
            String codigo = partes[partes.length - 1];
            for (int idx = 0; idx < casillas.getChildCount(); idx++) {
                cb = (CheckBox) casillas.getChildAt(idx);
                if (opciones.get(cb.getId()).split("\\|")[0].equals(codigo)) {
                    cb.setChecked(true);
                }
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
                // Etiquetas de las opciones marcadas separadas por "; "
                result = "";
                CheckBox cb;
                for (int idx = 0; idx < casillas.getChildCount(); idx++) {
                    cb = (CheckBox) casillas.getChildAt(idx);
                    if (cb.isChecked()) {
                        result += (result.length() > 0 ? "; " : "") + opciones.get(cb.getId()).split("\\|")[1];
                    }
                }
                break;
        }

        return result;
    }

    /**
     * Las opciones se recuperan con setCodResp; el texto guardado no cambia la seleccion.
     */
    @Override
    public void setResp(String resp) {
    }

    @Override
    public void setFocus() {
        casillas.requestFocus();
    }

    @Override
    public void setEstado(Estado estado) {
        super.setEstado(estado);

        switch (this.estado) {
            case NOAPLICA:
                setEnabledCB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                setEnabledCB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                setEnabledCB(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            default:
                setEnabledCB(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }
}
