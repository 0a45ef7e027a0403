package zalrino.cooking.oven.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Layout that removes itself from its parent and alerts MainActivity once a horizontal swipe is
 * fast enough.
 */
public class Swipe2D extends RelativeLayout
{

      private VelocityTracker velocity = VelocityTracker.obtain();

      public Swipe2D(Context context, AttributeSet attrs)
      {
            super(context, attrs);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event)
      {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_MOVE:
                  // Only move events feed the tracker; the case then falls through to break.
                  velocity.addMovement(event);
                  velocity.computeCurrentVelocity(1000);

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            default:
                  break;
            }

            // Checked on every touch event, not only on release; once the x velocity exceeds 10 pixels
            // per second in either direction, the view removes itself. The tracker is cleared first,
            // as removing the view sends it a cancel event, and is recycled once the view is gone.
            if (Math.abs(velocity.getXVelocity()) > 10)
            {
                  velocity.clear();
                  ((ViewGroup) getParent()).removeView(this);
                  velocity.recycle();
                  MainActivity.alertSwipe();
            }

            return super.onTouchEvent(event);
            
      }

      @Override
      protected void onDraw(Canvas canvas)
      {
            super.onDraw(canvas);
      }
}
