/*
 * Callbacks a host activity implements to receive horizontal swipes on a list row by position.
 */
package bo.gob.ine.sice.ece.adaptadores;

public interface AdapterMove {
    public void onLeft(int mPosition);
    public void onRight(int mPosition);
}
