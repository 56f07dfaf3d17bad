/*
 * A FrameLayout that reports the start and end of a touch to an optional listener while still
 * passing every event to its children.
 */
package in.nic.rsgis.fairprice.utility;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (onTouchListener != null) {
                    onTouchListener.onTouch();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onTouchListener != null) {
                    onTouchListener.onRelease();
                }
                break;
        }
        // Calling super keeps normal dispatch, so the listener only observes. Moves and cancels
        // call nothing, so a cancelled gesture never triggers onRelease.
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {
        void onTouch();
        void onRelease();
    }

}
