package bo.gob.ine.sice.ece.adaptadores;

import android.app.Activity;
import android.view.View;

/**
 * Clic y clic largo de una fila de lista, que pasan la posición a la actividad. El clic largo llama a
 * onLongItemClick (AdapterEvents). Con SwipeDetector el clic distingue el deslizamiento (onLeft u
 * onRight de AdapterMove) del clic simple (onItemClick); sin él siempre es onItemClick.
 */
class ClicFila implements View.OnClickListener, View.OnLongClickListener {
    private Activity activity;
    private SwipeDetector swipeDetector;
    private int mPosition;

    /**
     * swipeDetector may be null. activity must implement AdapterEvents, and also AdapterMove when
     * a detector is given, or the casts below fail.
     */
    ClicFila(Activity activity, SwipeDetector swipeDetector, int position) {
        this.activity = activity;
        this.swipeDetector = swipeDetector;
        mPosition = position;
    }

    @Override
    public boolean onLongClick(View view) {
        AdapterEvents sct = (AdapterEvents) activity;
        sct.onLongItemClick(mPosition);
        // Returning true consumes the long press, so onClick does not also fire.
        return true;
    }

    @Override
    public void onClick(View view) {
        AdapterMove sct;

        // Un deslizamiento termina también en clic; la acción detectada decide
        switch (swipeDetector == null ? SwipeDetector.Action.None : swipeDetector.getAction()) {
            case None:
                AdapterEvents sct1 = (AdapterEvents) activity;
                sct1.onItemClick(mPosition);
                break;
            case RL:
                sct = (AdapterMove) activity;
                sct.onLeft(mPosition);
                break;
            case LR:
                sct = (AdapterMove) activity;
                sct.onRight(mPosition);
                break;
        }
    }
}
