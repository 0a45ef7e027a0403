/*
 * Restores one label onto a TextView and prints it as JSON with the keys text, color and visible.
 */
package zalrino.cooking.oven;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Text, colour and visibility of one label, sent by the oven and put back onto a TextView.
 */
public class TextViewData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String text;
	public int color;
	public boolean visible;

	/**
	 * The default is blank, white and hidden, so an unset label never shows.
	 */
	public TextViewData() {
		this("", Color.WHITE, false);
	}

	public TextViewData(String text, int color, boolean visible) {
		this.text = text;
		this.color = color;
		this.visible = visible;
	}

	public void restoreTextView(TextView view) {
		view.setText(text);
		view.setTextColor(color);
		// Hidden labels use INVISIBLE rather than GONE, so they keep their space and the layout
		// does not shift.
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public String toString() {
		// Backslashes are escaped first, so the backslashes added for quotes and newlines are not
		// escaped a second time.
		String escaped = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
		return "{\"text\" : \"" + escaped + "\","
				+ JSONHelper.getValuePair("color", color) + ","
				+ JSONHelper.getValuePair("visible", visible) + "}";
	}
}
