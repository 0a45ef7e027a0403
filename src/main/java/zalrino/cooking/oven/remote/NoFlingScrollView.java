/*
 * A horizontal scroll view whose fling override does nothing, so a fast swipe gets no momentum
 * scrolling. All three constructors chain down to the three-argument superclass constructor.
 */
package zalrino.cooking.oven.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class NoFlingScrollView extends HorizontalScrollView {
	public interface OnEndScrollListener {
		void onEndScroll();
	}
	public NoFlingScrollView(Context context) {
		this(context, null);
	}

	public NoFlingScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoFlingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void fling(int velocityY) {
		return;
	}
}
