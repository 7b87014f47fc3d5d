/*
 * Activity base with AlertDialog helpers that report the user's choice by calling a public
 * no-argument method whose name is given as a string, which ejecutar looks up by reflection.
 * Results reach that method through public fields: buttonPressed, observation and id are set
 * before it runs. Every dialog is non-cancelable, so only its buttons close it.
 */
package bo.gob.ine.sice.ece.herramientas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Map;

public class ActionBarActivityMessage extends ActionBarActivity {

    /**
     * Set to "Aceptar" or "Cancelar" by decisionMessage, entradaMessage and selectionMessage. The
     * single-button messages leave it unchanged.
     */
    public String buttonPressed;
    public String observation;
    /**
     * The map key chosen in selectionMessage. It is written only when Aceptar is pressed with an
     * option marked.
     */
    public int id;

    /**
     * Llama por su nombre a un método público sin parámetros de la actividad. Un nombre null no
     * llama a nada.
     */
    protected void ejecutar(String metodo) {
        if (metodo != null) {
            try {
                // getMethod finds only public methods, inherited ones included, that take no
                // parameters. A misspelled name and any exception thrown by the method itself are
                // printed and otherwise ignored.
                getClass().getMethod(metodo).invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the error, information and success messages: one Aceptar button that runs metodo.
     * A null metodo just closes the dialog.
     */
    private void mensaje(final String metodo, String titulo, CharSequence texto, int icono) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(texto);
        alertDialog.setIcon(icono);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ejecutar(metodo);
            }
        });
        alertDialog.create().show();
    }

    public void errorMessage(String metodo, String titulo, CharSequence texto) {
        mensaje(metodo, titulo, texto, android.R.drawable.ic_dialog_alert);
    }

    public void informationMessage(String metodo, String titulo, CharSequence texto) {
        mensaje(metodo, titulo, texto, android.R.drawable.ic_dialog_info);
    }

    /**
     * Uses the same icon as informationMessage, so the two look the same.
     */
    public void exitoMessage(String metodo, String titulo, CharSequence texto) {
        mensaje(metodo, titulo, texto, android.R.drawable.ic_dialog_info);
    }

    public void decisionMessage(final String metodoAceptar, final String metodoCancelar, String titulo, CharSequence texto) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(titulo);
        alertDialog.setMessage(texto);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = "Aceptar";
                ejecutar(metodoAceptar);
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = "Cancelar";
                ejecutar(metodoCancelar);
            }
        });
        alertDialog.create().show();
    }

    /**
     * Pide un texto de hasta maximo caracteres. Con Aceptar el texto escrito queda en observation;
     * con Cancelar observation conserva el texto recibido. En ambos casos se llama al método.
     */
    public void observationMessage(String metodo, CharSequence texto, String valor, int maximo) {
        EditText editText = new EditText(this);
        // The length filter also applies to setText, so a valor longer than maximo is cut short in
        // the field. On Cancelar, though, observation still holds the full received value.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maximo) });
        if (valor != null) {
            editText.setText(valor);
        }
        entradaMessage(metodo, texto, valor, editText);
    }

    /**
     * Pide un número; queda como texto en observation, igual que en observationMessage.
     */
    public void numeroMessage(String metodo, CharSequence texto, int valor) {
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(String.valueOf(valor));
        // On Aceptar, observation holds whatever was typed, and that can be an empty string; the
        // called method must parse it itself.
        entradaMessage(metodo, texto, String.valueOf(valor), editText);
    }

    private void entradaMessage(final String metodo, CharSequence texto, String valor, final EditText editText) {
        // observation is preset so that Cancelar leaves the received value in place before the
        // same method is called.
        observation = valor;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(texto);
        alertDialog.setView(editText);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = "Aceptar";
                observation = editText.getText().toString();
                ejecutar(metodo);
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = "Cancelar";
                ejecutar(metodo);
            }
        });
        alertDialog.create().show();
    }

    /**
     * Lista las opciones de lista con la clave seleccionada marcada. Con Aceptar la clave elegida
     * queda en id y se llama al método; Cancelar no llama a nada.
     */
    public void selectionMessage(final String metodo, CharSequence titulo, Map<Integer, String> lista, int seleccionado) {
        // Keys and values come from the same map's iteration order, so option i in the list
        // matches key i in claves.
        final ArrayList<Integer> claves = new ArrayList<Integer>(lista.keySet());
        CharSequence[] opciones = lista.values().toArray(new CharSequence[0]);
        // indexOf returns -1 when seleccionado is not a key, which shows no option as marked. The
        // one-element array lets the listeners update the choice.
        final int[] elegido = { claves.indexOf(seleccionado) };

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(titulo);
        alertDialog.setCancelable(false);
        alertDialog.setSingleChoiceItems(opciones, elegido[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                elegido[0] = which;
            }
        });
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = "Aceptar";
                // With -1 and no tap on any option, Aceptar only records buttonPressed and calls
                // nothing.
                if (elegido[0] >= 0) {
                    id = claves.get(elegido[0]);
                    ejecutar(metodo);
                }
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = "Cancelar";
            }
        });
        alertDialog.create().show();
    }
}
