package bo.gob.ine.sice.ece.adaptadores;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that records the horizontal direction of the last gesture on a row. It never
 * consumes the touch, so the row's click still fires and its listener reads getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // De izquierda a derecha
        RL, // De derecha a izquierda
        None // Sin deslizamiento
    }

    /**
     * In pixels as given by MotionEvent.getX(), with no density scaling.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX, downY;
    private Action mSwipeDetected = Action.None;

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Reset on every touch-down, so a plain tap after a swipe reads None.
                mSwipeDetected = Action.None;
                break;
            case MotionEvent.ACTION_UP:
                // A positive deltaX means the finger moved left. Example: down at x=300 and up at
                // x=150 give deltaX 150 > 100, so RL.
                float deltaX = downX - event.getX();
                float deltaY = downY - event.getY();
                // Solo cuenta el deslizamiento horizontal más largo que MIN_DISTANCE
                if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX < 0)
                        mSwipeDetected = Action.LR;
                    else
                        mSwipeDetected = Action.RL;
                }
                break;
        }
        // The touch is never consumed, so click and long click still reach the row.
        return false;
    }
}
