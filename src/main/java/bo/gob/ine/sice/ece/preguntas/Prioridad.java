package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pregunta de opciones en orden de prioridad: cada casilla marcada toma el siguiente lugar, hasta
 * longitud opciones (sin limite cuando longitud no es mayor que 0). La opcion codEsp pide ademas un texto.
 * El codigo de respuesta lista las opciones en orden de prioridad, separadas por ';', cada una como
 * "codigo,codigo" (el formato que lee Flujo.evaluar).
 */
public class Prioridad extends PreguntaView {
    protected Map<Integer, String> opciones;
    protected String codEsp;
    protected int longitud;
    protected int buttonsActive;
    protected LinearLayout casillas;
    protected EditText editText;
    // Ids (claves de opciones) de las casillas marcadas, en el orden en que se marcaron
    protected ArrayList<Integer> orden;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;

    public Prioridad(Context context, int id, int idSeccion, String cod, String preg, Map<Integer, String> opciones, String codEsp, int longitud, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.opciones = opciones;
        this.codEsp = codEsp;
        this.longitud = longitud;
        this.buttonsActive = buttonsActive;
        this.orden = new ArrayList<>();

        casillas = new LinearLayout(context);
        casillas.setOrientation(LinearLayout.VERTICAL);
        for (int key : opciones.keySet()) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(opciones.get(key).split("\\|")[1]);
            checkBox.setTextSize(Parametros.FONT_LIST_SMALL);
            checkBox.setId(key);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        if (longitud > 0 && orden.size() >= longitud) {
                            cb.setChecked(false);
                        } else {
                            orden.add(cb.getId());
                        }
                    } else {
                        orden.remove(Integer.valueOf(cb.getId()));
                    }
                    numerar();
                }
            });
            casillas.addView(checkBox);
            if (opciones.get(key).split("\\|")[0].equals(codEsp)) {
                editText = new EditText(context);
                editText.setSingleLine();
                editText.setTextSize(Parametros.FONT_LIST_SMALL);
            }
        }
        addView(casillas);
        if (editText != null) {
            addView(editText);
        }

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
     * Muestra el lugar de cada opcion marcada delante de su etiqueta, p. ej. "2. Agua".
     */
    protected void numerar() {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            int lugar = orden.indexOf(cb.getId());
            String etiqueta = opciones.get(cb.getId()).split("\\|")[1];
            cb.setText(lugar >= 0 ? (lugar + 1) + ". " + etiqueta : etiqueta);
        }
    }

    public void setEnabledCB(boolean enabled) {
        CheckBox cb;
        for (int idx = 0; idx < casillas.getChildCount(); idx++) {
            cb = (CheckBox) casillas.getChildAt(idx);
            cb.setEnabled(enabled);
            if (!enabled) {
                cb.setChecked(false);
            }
        }
        if (!enabled) {
            orden.clear();
            numerar();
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
                for (int key : orden) {
                    String codigo = opciones.get(key).split("\\|")[0];
                    // La opcion especifique sin texto cuenta como no respondida
                    if (codigo.equals(codEsp) && editText.getText().toString().trim().length() == 0) {
                        return "-1";
                    }
                    result += (result.length() > 0 ? ";" : "") + codigo + "," + codigo;
                }
                if (result.length() == 0) {
                    result = "-1";
                }
                break;
        }

        return result;
    }

    /**
     * Marca las opciones en el orden de la lista "valor,codigo;valor,codigo" guardada.
     */
    @Override
    public void setCodResp(String codResp) {
        orden.clear();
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
                if (opciones.get(cb.getId()).split("\\|")[0].equals(codigo) && !orden.contains(cb.getId())) {
                    cb.setChecked(true);
                    orden.add(cb.getId());
                }
            }
        }
        numerar();
    }

    /**
     * Etiquetas en orden de prioridad separadas por "; "; la opcion especifique aporta el texto escrito.
     */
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
                result = "";
                for (int key : orden) {
                    String[] partes = opciones.get(key).split("\\|");
                    result += (result.length() > 0 ? "; " : "") + (partes[0].equals(codEsp) ? editText.getText().toString() : partes[1]);
                }
                break;
        }

        return result;
    }

    /**
     * Recupera el texto de la opcion especifique del lugar que ocupa; setCodResp debe ir antes.
     */
    @Override
    public void setResp(String valor) {
        if (editText != null) {
            String[] textos = valor.split("; ");
            for (int lugar = 0; lugar < orden.size() && lugar < textos.length; lugar++) {
                if (opciones.get(orden.get(lugar)).split("\\|")[0].equals(codEsp)) {
                    editText.setText(textos[lugar]);
                }
            }
        }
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
