/*
 * Base for the screens MainActivity swaps in and out: a subclass shows its views on create() and
 * loses them on finish(). isAlive() is true only between a create() and the next finish().
 */
package zalrino.cooking.oven.remote;

import android.view.KeyEvent;
import android.view.View;

/**
 * One screen ("main view") of MainActivity. create() puts its views into the frag space and
 * finish() takes them out again; MainActivity passes keys and touches to the current view.
 */
public abstract class MainViewBase {
	/**
	 * The one MainActivity. Static so that static callbacks (scan results, speech handler) can
	 * reach it.
	 */
	protected static MainActivity owner;
	protected View topView;
	private boolean alive;

	public MainViewBase(MainActivity owner) {
		// Each constructed view overwrites this shared static, so every view uses the activity
		// given to the most recently built one.
		MainViewBase.owner = owner;
	}

	public void create() {
		alive = true;
	}

	public void finish() {
		alive = false;
		// This empties the whole frag space, not only topView, so a view's finish() must run
		// before the next view's create().
		owner.getFragSpace().removeAllViews();
	}

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * Called for every touch on the screen while this view is shown. Only views with an idle
	 * timeout act on it, so the base does nothing.
	 */
	public void onTouch() {
	}

	public boolean isAlive() {
		return alive;
	}
}
