/*
 * Serializable state of one timer's on-screen labels: five TextViewData objects, plus the
 * basic-button flag and the image index. toString nests each label's own JSON to give one object.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

/**
 * What the timers screen shows for one timer. value (0 to 102) picks its timer image.
 */
public class TimerViewData implements Serializable {
	private static final long serialVersionUID = 1L;

	public TextViewData stopTimer;
	public TextViewData stopTimer2;
	public TextViewData timer_label;
	public TextViewData timer_label2;
	public TextViewData timerText;
	/** True while the timer is inactive and shows its plain button. */
	public boolean showingBasic = true;
	public int value;

	/**
	 * All five labels start as blank, hidden TextViewData, so toString and restoreTextView work
	 * before any data arrives.
	 */
	public TimerViewData() {
		stopTimer = new TextViewData();
		stopTimer2 = new TextViewData();
		timer_label = new TextViewData();
		timer_label2 = new TextViewData();
		timerText = new TextViewData();
	}

	@Override
	public String toString() {
		return "{\"stopTimer\" : " + stopTimer + ","
				+ "\"stopTimer2\" : " + stopTimer2 + ","
				+ "\"timer_label\" : " + timer_label + ","
				+ "\"timer_label2\" : " + timer_label2 + ","
				+ "\"timerText\" : " + timerText + ","
				+ JSONHelper.getValuePair("showingBasic", showingBasic) + ","
				+ JSONHelper.getValuePair("value", value) + "}";
	}
}
