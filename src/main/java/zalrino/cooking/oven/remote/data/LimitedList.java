package zalrino.cooking.oven.remote.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

//used as a view in the layout to tell the listview the maximum view it can contain
public class LimitedList extends ListView {

	public LimitedList (Context context) {
		super(context);
	}

	public LimitedList (Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public LimitedList (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * With more than three rows, the height is fixed at 3.5 rows and truncated to int, e.g. 41 px
	 * rows give 143; the list is then measured as usual at that height. An adapter must be set.
	 */
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		Adapter adapter = this.getAdapter();
        int count = adapter.getCount();
        //with more than three rows, the height is capped at three and a half rows
        ViewGroup.LayoutParams params;
        View desiredChild;
        if (count > 3)
        {
        	// Only the first row is measured, so all rows are taken to share its height.
        	desiredChild = adapter.getView(0, null, LimitedList.this);
        	desiredChild.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED),
    				MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED));
    		desiredChild.measure(0, 0);
    		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(3.5 * desiredChild.getMeasuredHeight())); 		
        	this.setLayoutParams(params);
        	heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}
