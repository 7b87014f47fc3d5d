/*
 * Callbacks a host activity implements to receive row taps and long presses by position.
 */
package bo.gob.ine.sice.ece.adaptadores;

public interface AdapterEvents {
    public void onItemClick(int mPosition);
    public void onLongItemClick(int mPosition);
}
