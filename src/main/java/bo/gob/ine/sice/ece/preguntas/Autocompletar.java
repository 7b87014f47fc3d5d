/*
 * Android question view where the interviewer answers by typing part of a description, picking a
 * matching row from a database-backed catalog list, or marking the question with a fixed "No
 * aplica", "Se niega" or "No sabe" option. Each text edit runs a catalog search and fills the
 * list; a tap on a row stores its code and description as the answer. Text, background colour and
 * the flag field are kept in step, so a stored answer is dropped as soon as the text is edited
 * away from it. The estado inherited from PreguntaView decides whether getResp and getCodResp
 * return the picked row or the fixed option text and code.
 */
package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import bo.gob.ine.sice.ece.adaptadores.AdapterEvents;
import bo.gob.ine.sice.ece.adaptadores.CatalogoAdapter;
import bo.gob.ine.sice.ece.entidades.Catalogo;
import bo.gob.ine.sice.ece.entidades.Estado;
import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives row taps from CatalogoAdapter through AdapterEvents; the tapped position indexes the
 * valores list from the latest search.
 */
public class Autocompletar extends PreguntaView implements AdapterEvents {

    protected String catalogo;
    /**
     * Bit mask of enabled option buttons, read at the end of the constructor.
     */
    protected int buttonsActive;
    /**
     * Rows from the latest catalog search, each read through its "codigo" and "descripcion" keys;
     * onItemClick indexes into this list.
     */
    private ArrayList<Map<String, Object>> valores = new ArrayList<>();
    protected String valor;
    /**
     * "-1" while no catalog row is picked.
     */
    protected String codigo;
    /**
     * True while the search text shows a stored answer (picked row or value loaded by setResp);
     * the text watcher uses it to tell a real edit from that value.
     */
    protected boolean flag;
    /**
     * Starts at 1 and becomes 0 only for the question that shows the option buttons.
     */
    protected int obligatorio;
    protected Context context;
    protected EditText buscador;
    protected ListView list;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;

    public Autocompletar(Context context, int id, int idSeccion, String cod, String preg, String catalogo, int buttonsActive) {
        super(context, id, idSeccion, cod, preg);
        this.catalogo = catalogo;
        this.buttonsActive = buttonsActive;
        this.context = context;
        this.cod = cod;
        valor = "";
        codigo = "-1";
        flag = false;
        obligatorio = 1;
        buscador = new EditText(context);
        buscador.setSingleLine();
        buscador.setTextSize(Parametros.FONT_LIST_SMALL);
        // The error colour marks "no answer yet"; setResp, onItemClick and the option buttons
        // switch it to the success colour.
        buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterError));
        buscador.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While flag marks a loaded or picked answer, any edit that makes the text differ
                // from it drops the stored answer.
                if (flag && !s.toString().equals(valor)) {
                    valor = "";
                    codigo = "-1";
                    buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterError));
                    flag = false;
                }
                buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterError));
                String clave = buscador.getText().toString().trim();
                // Searches only for trimmed text of 1 to 13 characters; for example "la paz" (6)
                // runs a search, while empty or 14+ character text leaves the previous list on
                // screen.
                if (clave.length() > 0 && clave.length() < 14)
                    cargarListado(clave);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(buscador);
        // Starting list height of 300 dp converted to pixels; cargarListado replaces it with a
        // height sized to the results.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (300 * Parametros.DISPLAY_DENSITY));
        list = new ListView(context);
        list.setScrollContainer(true);
        list.setLayoutParams(layoutParams);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setSelector(R.drawable.selector_catalogo);
        addView(list);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Weight 1 on every button makes the four buttons share the row width equally.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1;
        resp = new Button(context);
        resp.setText("Resp");
        resp.setLayoutParams(buttonParams);
        resp.setTextColor(Color.BLUE);
        buttons.addView(resp);
        noAplica = new Button(context);
        noAplica.setText("No aplica");
        noAplica.setLayoutParams(buttonParams);
        buttons.addView(noAplica);
        seNiega = new Button(context);
        seNiega.setText("Se niega");
        seNiega.setLayoutParams(buttonParams);
        buttons.addView(seNiega);
        noSabe = new Button(context);
        noSabe.setText("No sabe");
        noSabe.setLayoutParams(buttonParams);
        buttons.addView(noSabe);

        resp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from an option state, the fixed option text in the box is cleared;
                // setText("") fires the watcher, but empty text runs no search.
                buscador.setEnabled(true);
                if (estado == Estado.NOAPLICA || estado == Estado.SENIEGA || estado == Estado.NOSABE) {
                    buscador.setText("");
                    valor = "";
                    codigo = "-1";
                    flag = false;
                    buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterError));
                }
                estado = Estado.INSERTADO;
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);

            }
        });

        noAplica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = Estado.NOAPLICA;
                buscador.setEnabled(false);
                // setText fires the text watcher, which may clear valor and codigo, so both are
                // assigned only after it.
                buscador.setText("No aplica");
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterSucess));
                codigo = "997";
                valor = "No aplica";
            }
        });

        seNiega.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No code or text is stored here; getResp and getCodResp derive "Se niega" and
                // "998" from estado.
                estado = Estado.SENIEGA;
                buscador.setEnabled(false);
                buscador.setText("Se niega");
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterSucess));
            }
        });

        noSabe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                estado = Estado.NOSABE;
                buscador.setEnabled(false);
                buscador.setText("No sabe");
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterSucess));
            }
        });
        // Only this question shows the option buttons, with just "No aplica" available
        if (id == 15365) {
            addView(buttons);
            buttonsActive = 4;
            obligatorio = 0;
        }
        // Bit flags: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);
    }

    /**
     * Replaces the list adapter with the rows whose description contains the term,
     * case-insensitively. Single quotes are doubled before the term goes into the LIKE clause, and
     * at most 25 rows come back. Any exception is printed and the list is left as it was.
     */
    private void cargarListado(String clave) {
        try {
            Catalogo c = new Catalogo(catalogo);
            valores = c.obtenerListado("UPPER(descripcion) LIKE '%" + clave.toUpperCase().replace("'", "''") + "%' LIMIT 25");
            // No match means any previous answer is dropped, so codigo returns to "-1".
            if (valores.size() == 0) {
                valor = "";
                codigo = "-1";
            }
            // 55 dp per row, so 3 rows at density 2.0 give 3 * 55 * 2.0 = 330 px; zero rows give a
            // height of 0.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) ((valores.size() * 55) * Parametros.DISPLAY_DENSITY));
            list.setLayoutParams(layoutParams);
            CatalogoAdapter adapter = new CatalogoAdapter(context, this, valores);
            list.setAdapter(adapter);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public String getCodResp() {
        String s;
        switch (estado) {
            case NOAPLICA:
                s = "997";
                break;
            case SENIEGA:
                s = "998";
                break;
            case NOSABE:
                s = "999";
                break;
            default:
                s = codigo;
                break;
        }
        return s;
    }

    @Override
    public String getResp() {
        String s;
        switch (estado) {
            case NOAPLICA:
                s = "No aplica";
                break;
            case SENIEGA:
                s = "Se niega";
                break;
            case NOSABE:
                s = "No sabe";
                break;
            default:
                s = valor;
                break;
        }
        return s;
    }

    @Override
    public void setCodResp(String cod) throws Exception {
        codigo = cod;
    }

    @Override
    public void setResp(String value) {
        valor = value;
        buscador.setText(valor);
        buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterSucess));
        flag = true;
    }

    @Override
    public void setFocus() {
        buscador.requestFocus();
    }

    @Override
    public void onItemClick(int mPosition) {
        Map<String, Object> values = valores.get(mPosition);
        codigo = (String) values.get("codigo");
        valor = (String) values.get("descripcion");
        buscador.setText(valor);
        buscador.setBackgroundColor(getResources().getColor(R.color.colorWaterSucess));
        flag = true;
    }

    @Override
    public void onLongItemClick(int mPosition) {
    }

    @Override
    public void setEstado(Estado value) {
        super.setEstado(value);
        switch (estado) {
            case NOAPLICA:
                buscador.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLUE);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
            case SENIEGA:
                buscador.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLUE);
                noSabe.setTextColor(Color.BLACK);
                break;
            case NOSABE:
                buscador.setEnabled(false);
                resp.setTextColor(Color.BLACK);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLUE);
                break;
            // INSERTADO and any other non-option state re-enable typing and highlight "Resp".
            default:
                buscador.setEnabled(true);
                resp.setTextColor(Color.BLUE);
                noAplica.setTextColor(Color.BLACK);
                seNiega.setTextColor(Color.BLACK);
                noSabe.setTextColor(Color.BLACK);
                break;
        }
    }

}
