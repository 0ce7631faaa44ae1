/*
 * ViewPager whose swiping can be switched off through setPagingEnabled. While it is off, the pager
 * neither intercepts touches from its children nor handles its own.
 */
package dorvelio.ind.utility;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ZoomViewPager extends ViewPager {

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPagingEnabled = true;

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is off the superclass never sees the event and it
        // stays with the children.
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.isPagingEnabled){
            // Any exception from the superclass's touch handling is swallowed and reported as not
            // handled.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    
    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

}
