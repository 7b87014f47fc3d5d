package bo.gob.ine.sice.ece.preguntas;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import bo.gob.ine.sice.ece.entidades.Estado;

/**
 * Fila de botones Resp / No aplica / Se niega / No sabe de una pregunta. Se agrega a la pregunta al
 * crearse; cada boton pasa su estado al setEstado de la pregunta y marcar(estado) pinta de azul el
 * boton del estado. Tambien da el codigo (997, 998, 999) y el texto de cada estado especial.
 */
class BotonesEstado {
    protected PreguntaView pregunta;
    protected Button resp;
    protected Button noAplica;
    protected Button seNiega;
    protected Button noSabe;

    BotonesEstado(PreguntaView pregunta, int buttonsActive) {
        this.pregunta = pregunta;

        LinearLayout linearLayout = new LinearLayout(pregunta.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llParam.weight = 1;

        // Resp starts blue because a new question is taken to be in a normal answer state.
        resp = boton(linearLayout, llParam, "Resp", Estado.INSERTADO);
        resp.setTextColor(Color.BLUE);
        noAplica = boton(linearLayout, llParam, texto(Estado.NOAPLICA), Estado.NOAPLICA);
        seNiega = boton(linearLayout, llParam, texto(Estado.SENIEGA), Estado.SENIEGA);
        noSabe = boton(linearLayout, llParam, texto(Estado.NOSABE), Estado.NOSABE);

        pregunta.addView(linearLayout);

        // Bits de buttonsActive: 4 = no aplica, 2 = se niega, 1 = no sabe
        noAplica.setEnabled((buttonsActive & 4) == 4);
        seNiega.setEnabled((buttonsActive & 2) == 2);
        noSabe.setEnabled((buttonsActive & 1) == 1);
    }

    private Button boton(LinearLayout linearLayout, LinearLayout.LayoutParams llParam, String texto, final Estado estado) {
        Button boton = new Button(linearLayout.getContext());
        boton.setText(texto);
        // All four buttons share one LayoutParams with weight 1, so they split the row equally.
        boton.setLayoutParams(llParam);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pulsar(estado);
            }
        });
        linearLayout.addView(boton);
        return boton;
    }

    /**
     * Accion de cada boton: pasa su estado a la pregunta.
     */
    protected void pulsar(Estado estado) {
        pregunta.setEstado(estado);
    }

    /**
     * Pinta de azul el boton del estado (Resp para cualquier estado que no sea especial) y de negro los demas.
     */
    void marcar(Estado estado) {
        // Any state whose codigo is null, such as INSERTADO or ELABORADO, marks Resp.
        resp.setTextColor(codigo(estado) == null ? Color.BLUE : Color.BLACK);
        noAplica.setTextColor(estado == Estado.NOAPLICA ? Color.BLUE : Color.BLACK);
        seNiega.setTextColor(estado == Estado.SENIEGA ? Color.BLUE : Color.BLACK);
        noSabe.setTextColor(estado == Estado.NOSABE ? Color.BLUE : Color.BLACK);
    }

    /**
     * Codigo de respuesta de un estado especial; null para los demas estados.
     */
    static String codigo(Estado estado) {
        switch (estado) {
            case NOAPLICA:
                // These codes are sent in place of the typed answer, as Cantidad.getCodResp does.
                return "997";
            case SENIEGA:
                return "998";
            case NOSABE:
                return "999";
            default:
                return null;
        }
    }

    /**
     * Texto de respuesta de un estado especial; null para los demas estados.
     */
    static String texto(Estado estado) {
        switch (estado) {
            case NOAPLICA:
                return "No aplica";
            case SENIEGA:
                return "Se niega";
            case NOSABE:
                return "No sabe";
            default:
                return null;
        }
    }

    /**
     * Si el valor es el texto de un estado especial.
     */
    static boolean esTexto(String valor) {
        // valor must not be null. The comparison is exact and case-sensitive.
        return valor.equals(texto(Estado.NOAPLICA)) || valor.equals(texto(Estado.SENIEGA)) || valor.equals(texto(Estado.NOSABE));
    }
}
