/*
 * Shows twelve wallpaper choices inside the owner's fragment area and marks the current one with a
 * check border. create inflates the layout, attaches one shared listener to all twelve buttons,
 * then reads the owner's stored wallpaper index and shows that cell's border. A click passes the
 * matching drawable and its index to the owner, then reads the index back from the owner; only if
 * it changed does the border move from the old cell to the new one. The back key pops the owner's
 * stack.
 */
package zalrino.cooking.oven.remote;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class WallpaperActivity extends MainViewBase {

	/**
	 * Mirrors owner.getWallpaperIndex() after create and after each click, and serves as the old
	 * index when the border moves.
	 */
	private int selected_index; 
	
	public WallpaperActivity(MainActivity owner) {
		super(owner);
	}

	public void finish()
	{
		super.finish();
	}

	public void create() {
		super.create();

		// Must run before initButtons and setSelected, since both search topView, which stays null
		// until the layout is inflated here.
		makeForeground();
		initButtons();
		selected_index = owner.getWallpaperIndex();
		// Passing -1 as the old index tells setSelected there is no previous border to hide.
		setSelected(selected_index,-1);
	}

	private View topView; 
	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(R.layout.main_view_wallpaper, null);
		// Fills the parent in both directions, so the grid takes the whole fragment area.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);

		owner.setTitle("Wallpaper");
	}

	/**
	 * Index 0 to 11 maps to cell wallpaper_R(index + 1); for example index 4 gives wallpaper_R5.
	 * An index outside 0 to 11 leaves view null, so the last line throws NullPointerException.
	 */
	private void setSelected(int index_new, int index_old) {
		// The old border is hidden first; with -1 only the new border is shown.
		if ( index_old != -1 ) {
			removeSelected(index_old);
		}
		RelativeLayout view = null;
		switch(index_new){
		case 0:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R1);
			break;
		case 1:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R2);
			break;
		case 2:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R3);
			break;
		case 3:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R4);
			break;
		case 4:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R5);
			break;
		case 5:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R6);
			break;
		case 6:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R7);
			break;
		case 7:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R8);
			break;
		case 8:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R9);
			break;
		case 9:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R10);
			break;			
		case 10:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R11);
			break;
		case 11:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R12);
			break;							
		}

		// check_border is looked up inside the chosen cell, so each cell carries its own border
		// view.
		view.findViewById(R.id.check_border).setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same index-to-cell mapping as setSelected, but hides the border instead of showing
	 * it.
	 */
	private void removeSelected(int index_old) {
		RelativeLayout view = null;
		switch(index_old){
		case 0:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R1);
			break;
		case 1:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R2);
			break;
		case 2:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R3);
			break;
		case 3:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R4);
			break;
		case 4:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R5);
			break;
		case 5:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R6);
			break;
		case 6:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R7);
			break;
		case 7:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R8);
			break;
		case 8:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R9);
			break;
		case 9:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R10);
			break;			
		case 10:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R11);
			break;
		case 11:
			view = (RelativeLayout)topView.findViewById(R.id.wallpaper_R12);
			break;	
		}

		view.findViewById(R.id.check_border).setVisibility(View.INVISIBLE);
	}

	/**
	 * Order matches the button numbering: Button n sends wallpapers[n - 1] with index n - 1, and
	 * setSelected maps that index to cell R n.
	 */
	public static final Integer[] wallpapers = {	
		R.drawable.wallpaper_1_basil,
		R.drawable.wallpaper_2_chocolate,
		R.drawable.wallpaper_3_flag,
		R.drawable.wallpaper_4_blueberries,
		R.drawable.wallpaper_5_corn,
		R.drawable.wallpaper_6_ornaments,
		R.drawable.wallpaper_7_pink,
		R.drawable.wallpaper_8_blue, 
		R.drawable.wallpaper_9_green, 
		R.drawable.wallpaper_10_orange,
		R.drawable.wallpaper_11_purple,
		R.drawable.wallpaper_12_gray
	};

	/**
	 * Every button shares wallpaperListener, which tells them apart by view id.
	 */
	private void initButtons() {
		View wallpaperBtn1 = topView.findViewById(R.id.wallpaper_Button1);
		wallpaperBtn1.setOnClickListener(wallpaperListener); 
		View wallpaperBtn2 = topView.findViewById(R.id.wallpaper_Button2);
		wallpaperBtn2.setOnClickListener(wallpaperListener); 
		View wallpaperBtn3 = topView.findViewById(R.id.wallpaper_Button3);
		wallpaperBtn3.setOnClickListener(wallpaperListener); 
		View wallpaperBtn4 = topView.findViewById(R.id.wallpaper_Button4);
		wallpaperBtn4.setOnClickListener(wallpaperListener); 
		View wallpaperBtn5 = topView.findViewById(R.id.wallpaper_Button5);
		wallpaperBtn5.setOnClickListener(wallpaperListener); 
		View wallpaperBtn6 = topView.findViewById(R.id.wallpaper_Button6);
		wallpaperBtn6.setOnClickListener(wallpaperListener); 		
		View wallpaperBtn7 = topView.findViewById(R.id.wallpaper_Button7);
		wallpaperBtn7.setOnClickListener(wallpaperListener); 
		View wallpaperBtn8 = topView.findViewById(R.id.wallpaper_Button8);
		wallpaperBtn8.setOnClickListener(wallpaperListener); 
		View wallpaperBtn9 = topView.findViewById(R.id.wallpaper_Button9);
		wallpaperBtn9.setOnClickListener(wallpaperListener); 
		View wallpaperBtn10 = topView.findViewById(R.id.wallpaper_Button10);
		wallpaperBtn10.setOnClickListener(wallpaperListener); 		
		View wallpaperBtn11 = topView.findViewById(R.id.wallpaper_Button11);
		wallpaperBtn11.setOnClickListener(wallpaperListener); 
		View wallpaperBtn12 = topView.findViewById(R.id.wallpaper_Button12);
		wallpaperBtn12.setOnClickListener(wallpaperListener);
	}

	View.OnClickListener wallpaperListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// Captured before the owner is told, so the previous cell can still be cleared
			// afterwards.
			int old_index = selected_index;
			switch(v.getId()){
			case R.id.wallpaper_Button1:
				owner.setWallpaper(wallpapers[0], 0);
				break;
			case R.id.wallpaper_Button2:
				owner.setWallpaper(wallpapers[1], 1);
				break;
			case R.id.wallpaper_Button3:
				owner.setWallpaper(wallpapers[2], 2);
				break;
			case R.id.wallpaper_Button4:
				owner.setWallpaper(wallpapers[3], 3);
				break;	
			case R.id.wallpaper_Button5:
				owner.setWallpaper(wallpapers[4], 4);
				break;
			case R.id.wallpaper_Button6:
				owner.setWallpaper(wallpapers[5], 5);
				break;	
			case R.id.wallpaper_Button7:
				owner.setWallpaper(wallpapers[6], 6);
				break;
			case R.id.wallpaper_Button8:
				owner.setWallpaper(wallpapers[7], 7);
				break;
			case R.id.wallpaper_Button9:
				owner.setWallpaper(wallpapers[8], 8);
				break;	
			case R.id.wallpaper_Button10:
				owner.setWallpaper(wallpapers[9], 9);
				break;
			case R.id.wallpaper_Button11:
				owner.setWallpaper(wallpapers[10], 10);
				break;
			case R.id.wallpaper_Button12:
				owner.setWallpaper(wallpapers[11], 11);
				break;															
			}
			// The index is read back from the owner rather than taken from the clicked button, so
			// the border follows what the owner stored. Clicking the already selected wallpaper,
			// or a view with an unlisted id, leaves the index unchanged and no border moves.
			selected_index = owner.getWallpaperIndex();
			if ( selected_index != old_index ) {
				setSelected(selected_index,old_index);
			}
		}
	};

	/**
	 * Returns true only for the back key, after popping the owner's stack; any other key returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK :
			owner.popStack();
			retVal = true;
			break;
		}

		return retVal;
	}
}
