package bo.gob.ine.sice.ece.preguntas;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import bo.gob.ine.sice.ece.herramientas.Parametros;
import bo.gob.ine.sice.sice.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Seleccion de una persona elegible con el digito del folio de la boleta. Las opciones, en el orden
 * del mapa, son "id_informante|id_respuesta|nombre|codigo"; con n personas se elige la de lugar
 * (folio mod n) + 1. Codigo: el codigo de la persona elegida ("-1" sin personas elegibles);
 * respuesta: su nombre; id de respuesta: su id_informante (clave del mapa).
 */
public class SeleccionKish extends PreguntaView {
    protected Map<Integer, String> opciones;
    protected ArrayList<Integer> claves;
    protected ArrayList<TextView> personas;
    protected int folio;
    // Lugar (desde 0) de la persona elegida, -1 sin personas elegibles
    protected int elegido;
    protected TextView seleccionado;

    /**
     * El parametro etiqueta no se usa.
     */
    public SeleccionKish(Context context, int id, int idSeccion, String cod, String preg, String etiqueta, Map<Integer, String> opciones, int folio) {
        super(context, id, idSeccion, cod, preg);
        this.opciones = opciones;
        this.folio = folio;
        // Places are fixed to the map's key order at construction. Both the numbered list and the
        // chosen index refer to this order.
        this.claves = new ArrayList<>(opciones.keySet());
        this.personas = new ArrayList<>();

        int lugar = 1;
        for (int key : claves) {
            TextView persona = new TextView(context);
            persona.setTextSize(Parametros.FONT_LIST_SMALL);
            persona.setText(lugar + ". " + opciones.get(key).split("\\|")[2]);
            personas.add(persona);
            addView(persona);
            lugar++;
        }

        seleccionado = new TextView(context);
        seleccionado.setTextSize(Parametros.FONT_PREG);
        addView(seleccionado);

        // Example: folio 7 with 3 people gives 7 % 3 = 1, the second person, shown as "2.". With
        // no people it is -1.
        elegido = claves.size() > 0 ? folio % claves.size() : -1;
        mostrar();
    }

    protected void mostrar() {
        for (int i = 0; i < personas.size(); i++) {
            personas.get(i).setTypeface(null, i == elegido ? Typeface.BOLD : Typeface.NORMAL);
            // Colour 0 is transparent, which clears the highlight on the people not chosen.
            personas.get(i).setBackgroundColor(i == elegido ? getResources().getColor(R.color.colorSucess) : 0);
        }
        if (elegido >= 0) {
            seleccionado.setText("Persona seleccionada: " + opciones.get(claves.get(elegido)).split("\\|")[2]);
        } else {
            seleccionado.setText("No existen personas elegibles.");
        }
    }

    @Override
    public int getIdResp() {
        return elegido >= 0 ? claves.get(elegido) : -1;
    }

    @Override
    public String getCodResp() {
        // Each option needs four '|' fields, because field 3 is the code.
        return elegido >= 0 ? opciones.get(claves.get(elegido)).split("\\|")[3] : "-1";
    }

    @Override
    public String getResp() {
        return elegido >= 0 ? opciones.get(claves.get(elegido)).split("\\|")[2] : "";
    }

    /**
     * Una seleccion ya hecha se conserva: si la persona guardada sigue entre las elegibles, queda elegida.
     */
    @Override
    public void setResp(String resp) {
        for (int i = 0; i < claves.size(); i++) {
            // Matches by name, and the first equal name wins. A name not in the list keeps the
            // folio-based choice.
            if (opciones.get(claves.get(i)).split("\\|")[2].equals(resp)) {
                elegido = i;
                break;
            }
        }
        mostrar();
    }

    @Override
    public void setFocus() {
    }
}
