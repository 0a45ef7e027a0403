/*
 * Lets the user pick Fahrenheit or Celsius. create inflates the layout, checks the radio button
 * that matches owner.isFahrenheit(), and then attaches one listener to both buttons. The listener
 * calls owner.setUnitSetting only when the tapped button is checked and differs from the cached
 * unitSetting_F. It then re-reads the cache from the owner.
 */
package zalrino.cooking.oven.remote;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

class UnitSettingsActivity extends MainViewBase {
	private View topView;
	/**
	 * A cached copy of owner.isFahrenheit(). It is filled before the listeners are attached and
	 * refreshed after each tap.
	 */
	private boolean unitSetting_F;

	public UnitSettingsActivity(MainActivity owner) {
		super(owner);
	}

	public void finish() {
		super.finish();
	}

	public void create() {
		super.create();
		makeForeground();
		// Runs before initButtons, so the initial check happens while no listener is attached.
		setSavedRadio();
		initButtons();
	}

	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(
				R.layout.main_view_unit_settings, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);
		owner.setTitle("Unit Settings");
	}

	private void setSavedRadio() {
		unitSetting_F = owner.isFahrenheit();
		if (unitSetting_F) {
			((RadioButton) topView.findViewById(R.id.F)).setChecked(true);
		} else {
			((RadioButton) topView.findViewById(R.id.C)).setChecked(true);
		}
	}

	private void initButtons() {
		RadioButton rb_F = (RadioButton) topView.findViewById(R.id.F);
		RadioButton rb_C = (RadioButton) topView.findViewById(R.id.C);

		rb_F.setOnClickListener(listener);
		rb_C.setOnClickListener(listener);
	}

	/**
	 * Back pops this view and consumes the key. Other keys are left unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			ret = true;
			break;
		}
		return ret;
	}

	
	//Depending on the checked value, it switches between F and C.
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			boolean checked = rb.isChecked();
			switch(v.getId()) {
			case R.id.F:
				// Tapping the unit that is already selected sends nothing, since the cache already
				// matches it.
				if(checked && !unitSetting_F) {
					owner.setUnitSetting(true);		
				}
				break;
			case R.id.C:
				if(checked && unitSetting_F) {
					owner.setUnitSetting(false);			
				}
				break;
			}
			unitSetting_F = owner.isFahrenheit();
		}
	};

	
} // class UnitSettingsActivity
