/*
 * Shows the energy savings screen. create inflates its layout into the owner's fragment area, sets
 * the title and calls reinit. The Back key pops the owner's view stack; other keys keep their
 * default handling.
 */
package zalrino.cooking.oven.remote;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

class EnergySavingActivity extends MainViewBase {

	private View topView;
	
	public EnergySavingActivity(MainActivity owner) {
		super(owner);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void create() {
		super.create();
		
		makeForeground();
		
		initButtons();
		
		
	}
	
	private void makeForeground() {
        topView = 
        	owner.getLayoutInflater().inflate(R.layout.main_view_energy_savings, null);

		// The view was inflated without a parent, so full-size layout params are set before it
		// joins the fragment space.
		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		topView.setLayoutParams(params);
        owner.getFragSpace().addView(topView);
        
        owner.setTitle("Energy Savings");
        reinit();
	}
	
	public void reinit() {
	}
	
	private void initButtons() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handlerRequest; 
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			handlerRequest = true;
			break;
		default:
			handlerRequest = false;
		}
		
		return handlerRequest;
	}
	
	
}
