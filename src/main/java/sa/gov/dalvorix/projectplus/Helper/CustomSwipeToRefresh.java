/*
 * Pulls to refresh only on vertical drags. Each gesture's start is recorded on touch-down, and
 * every move is compared with it: a mostly sideways move past the touch slop is left to the
 * children, and anything else goes to SwipeRefreshLayout's own interception.
 */
package sa.gov.dalvorix.projectplus.Helper;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pull-to-refresh layout that leaves sideways drags to its children, so cards scrolled
 * sideways inside it don't start a refresh.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's distance, scaled to the screen, that a finger must travel before a touch
        // counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - startX);
            // With a slop of 8 px, a move of 20 px right and 5 px down gives dx 20, above both 8
            // and 5, so the child keeps it.
            if (dx > touchSlop && dx > Math.abs(event.getY() - startY))
                return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
