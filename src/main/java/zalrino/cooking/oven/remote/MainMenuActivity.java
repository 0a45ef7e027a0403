/*
 * Runs the remote-control screen where the user picks an oven mode and its settings, then starts
 * the oven, changes a running oven's temperature, or saves the settings as a named My Mode. create
 * builds the layout, wires every tab and dial, and then takes one of three paths: a quick start, a
 * temperature change for the running oven, or a plain opening of the mode list. All chosen values
 * live in one-element int arrays that the press-and-hold MoveValueThread changes on the UI thread
 * before refreshing every display. Guided cooking reads recipes from an SQLite database, and My
 * Modes are stored through MyModesDataBaseHelper. A background timer pops the screen once onTouch
 * has not been called for about 30 seconds.
 */
package zalrino.cooking.oven.remote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import zalrino.cooking.oven.ChangeTempCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.GuidedCookingDatabaseHelper;
import zalrino.cooking.oven.MyModesDataBaseHelper;
import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.StartOvenCommand;
import zalrino.cooking.oven.demo.OvenModel;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The byte constants are the mode codes put into StartOvenCommand, stored in the mode column of My
 * Modes rows and matched against OvenInfo.mode. List positions reach them through modeNum.
 */
@SuppressLint("NewApi")
class MainMenuActivity extends MainViewBase {

	/**
	 * NO_MODE and NONE share the value 0. canTempChange depends on the numeric order of these
	 * codes, so renumbering them changes which modes allow a temperature.
	 */
	public static final byte NO_MODE = 0;
	public static final byte PURE_CONV = 1;
	public static final byte BAKE = 2;
	public static final byte SURROUND_BAKE = 3;
	public static final byte CONV_BAKE = 4;
	public static final byte BROIL = 5;
	public static final byte MAX_BROIL = 6;
	public static final byte CONV_BROIL = 7;
	public static final byte ROAST = 8;
	public static final byte CONV_ROAST = 9;
	public static final byte CONV_SEAR = 27;
	public static final byte DEFROST = 19;
	public static final byte WARM_HOLD = 20;
	public static final byte DEHYDRATE = 21;
	public static final byte PROOF = 22;
	public static final byte SABBATH = 26;
	public static final byte SABBATH_BAKE = 25;
	public static final byte NONE = 0;
	public static final byte SELF_CLEAN = 23;
	public static final byte GREEN_CLEAN = 28;
	public static final byte SLOW_COOK = 24;

	/**
	 * Text and icon colour of the selected row in the mode, recipe and pan-size lists.
	 */
	private static final int choosenColor = 0xFF60A1D7;
	/**
	 * closedColor is the background of a collapsed tab. openColor marks the selected My Modes row.
	 * unclickableGray tints the labels and arrows of tabs that cannot be used yet.
	 */
	private static final int openColor = 0xFF65A2D8, closedColor = 0xFF636363,
			unclickableGray = 0xFF9A9A9A;

	/**
	 * Static, so it keeps its value between screens. It is set by setOvenType before the screen is
	 * built and is forced to 1 for a single oven. It picks the oven addressed by every command and
	 * by the demo state. The title shows 1 as Right or Upper and any other value as Left or Lower.
	 */
	private static int ovenType;

	/**
	 * topView is the whole inflated layout. mainView is the part that MenuButtonClickListener
	 * scrolls to bring an opened tab into view.
	 */
	private View topView, mainView;
	private TextView timeHrsTextView, timeMinsTextView, tempTextView,
			weightLbsTextView, weightOzsTextView, delayStartDialHrs,
			delayStartDialMins;
	private TextView weightButtonText, weightChoiceText, modeChoiceText,
			modeOptionChoiceText, menuOptionChoiceText;
	protected View pansizeChoice;

	private TextView probeTempTextView;
	private TextView timeText;
	private TextView guidedTimeText;
	private TextView probeTempText;
	private TextView donenessTempText;
	private TextView donenessTempDialText;
	private TextView tempChoiceText;
	private View start, delayStart, saveToMyModes;

	private View tempButton;
	private View probeTempButton;
	private View cookTimeButton;
	private View weightButton;
	private View modeButton, modeOptionButton, menuOptionButton;
	private NoFlingScrollView modeOptionScrollView;
	private View delayStartButton, delayStartButtonCancel;
	private View guidedCooktimeButton, myModesButton, guidedDonenessButton,
			guidedPansizeButton;
	private Switch probeToggleButton, guidedProbeToggleButton;
	private View modeSection, tempSection;
	private View cookTimeSection;
	private View delayStartSection;
	private TextView delayStartText;
	private View probeTempSection;
	private View menuOptionSection, modeOptionSection, myModesSection;
	private View guidedCooktimeSection;
	private View guidedDonenessSection;
	private View guidedPansizeSection;
	private View weightSection;
	private ViewGroup modeChoice, modeOptionChoice, menuOptionChoice;

	protected int openButtonTop;
	/**
	 * While true, every MenuButtonClickListener ignores clicks. Nothing in this class sets it.
	 */
	public boolean measuring;
	/**
	 * Seconds left before the idle timer pops the screen. The timer thread counts it down, and
	 * onTouch sets it back to 30.
	 */
	private int tillTimeout;
	/**
	 * The mode code sent on start or saved to My Modes. It is set by adjustScrollHori,
	 * executeModeClickAt, a guided recipe or pan size, and a My Modes row click.
	 */
	protected int selectedMode;

	/**
	 * Each array holds seven icons in the same order as the guided categories in
	 * setupGuidedCookingCatagories, so a category's list position indexes its icon.
	 */
	private static Integer[] whiteImages = { R.drawable.meat_icon_white,
			R.drawable.poultry_icon_white, R.drawable.seafood_icon_white,
			R.drawable.vegetables_icon_white, R.drawable.breads_icon_white,
			R.drawable.dessert_icon_white, R.drawable.other_icon_white };
	private static Integer[] grayImages = { R.drawable.meat_icon_black,
			R.drawable.poultry_icon_black, R.drawable.seafood_icon_black,
			R.drawable.vegetables_icon_black, R.drawable.breads_icon_black,
			R.drawable.dessert_icon_black, R.drawable.other_icon_black };
	private static Integer[] blackImages = { R.drawable.meat_icon_black,
			R.drawable.poultry_icon_black, R.drawable.seafood_icon_black,
			R.drawable.vegetables_icon_black, R.drawable.breads_icon_black,
			R.drawable.dessert_icon_black, R.drawable.other_icon_black };

	/**
	 * Makes sure the guided cooking database exists and can be opened, then fills both mode lookup
	 * maps. The database is closed again at the end, so create has to reopen it before any query
	 * runs.
	 */
	public MainMenuActivity(MainActivity owner) {
		super(owner);
		// The database handle is static and may be left over from an earlier screen. A new helper
		// is built only when that handle is null or closed. An IOException from createDataBase is
		// printed, and the open is still attempted.
		if ((guidedCookingDatabase == null || !guidedCookingDatabase.isOpen())) {
			guidedCookingDbHelper = new GuidedCookingDatabaseHelper(owner);
			try {
				guidedCookingDbHelper.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			guidedCookingDatabase = guidedCookingDbHelper.openDataBase();
		}
		myModesDbHelper = new MyModesDataBaseHelper(owner);

		// Maps each mode code to its modePosition row, which prepareChangeTemp and
		// prepareQuickstart use to reopen a mode. For example CONV_BAKE (4) maps to row 1, and
		// getModeOptionFrom(1, 4) then returns option 2. Guided Cooking and My Modes have no
		// entries because they are not single modes.
		modeToCatagory.put((int) PURE_CONV, 0);
		modeToCatagory.put((int) CONV_SEAR, 0);
		modeToCatagory.put((int) BAKE, 1);
		modeToCatagory.put((int) SURROUND_BAKE, 1);
		modeToCatagory.put((int) CONV_BAKE, 1);
		modeToCatagory.put((int) BROIL, 2);
		modeToCatagory.put((int) MAX_BROIL, 2);
		modeToCatagory.put((int) CONV_BROIL, 2);
		modeToCatagory.put((int) ROAST, 3);
		modeToCatagory.put((int) CONV_ROAST, 3);
		modeToCatagory.put((int) DEFROST, 6);
		modeToCatagory.put((int) WARM_HOLD, 7);
		modeToCatagory.put((int) DEHYDRATE, 8);
		modeToCatagory.put((int) PROOF, 9);
		modeToCatagory.put((int) SABBATH_BAKE, 10);
		modeToCatagory.put((int) SABBATH, 10);

		// Display names for mode codes, used for the My Modes row summaries and for the option
		// chip shown when a saved mode is picked.
		modeToName.put((int) PURE_CONV, "Pure Convection");
		modeToName.put((int) CONV_SEAR, "Pure Conv. Sear");
		modeToName.put((int) BAKE, "Bake");
		modeToName.put((int) SURROUND_BAKE, "Surround Bake");
		modeToName.put((int) CONV_BAKE, "Convection Bake");
		modeToName.put((int) BROIL, "Broil");
		modeToName.put((int) MAX_BROIL, "Max Broil");
		modeToName.put((int) CONV_BROIL, "Convection Broil");
		modeToName.put((int) ROAST, "Roast");
		modeToName.put((int) CONV_ROAST, "Convection Roast");
		modeToName.put((int) DEFROST, "Defrost");
		modeToName.put((int) WARM_HOLD, "Warm/Hold");
		modeToName.put((int) DEHYDRATE, "Dehydrate");
		modeToName.put((int) PROOF, "Proof");
		modeToName.put((int) SABBATH_BAKE, "Sabbath Pure Conv.");
		modeToName.put((int) SABBATH, "Sabbath Bake");
		guidedCookingDatabase.close();
	}

	/**
	 * Closes the shared database, logging rather than throwing if that fails. It then clears the
	 * static handle so the next constructor builds a fresh helper, and drops the recipe before the
	 * base class finishes.
	 */
	@Override
	public void finish() {
		try {
			guidedCookingDatabase.close();
		} catch (Exception e) {
			Log.e("Main Menu Activity", "Failed to close guided cooking database");
		}
		guidedCookingConstraints = null;
		guidedCookingDatabase = null;
		super.finish();
	}

	/**
	 * Shared by all instances. It is opened in create and closed in the constructor and in finish.
	 */
	private static SQLiteDatabase guidedCookingDatabase;
	// db stuffs
	MyModesDataBaseHelper myModesDbHelper;
	private GuidedCookingDatabaseHelper guidedCookingDbHelper;

	/**
	 * One-element arrays let a MoveValueThread hold a reference and change the value in place.
	 * Temperatures are kept in Fahrenheit, and Celsius appears only on display through
	 * UtilityFuncs.ferToCel.
	 */
	private int[] temperature = new int[1];
	private int[] timeHrs = new int[1];
	private int[] timeMins = new int[1];
	private int[] weightLbs = new int[1];
	private int[] weightOzs = new int[1];
	/**
	 * resetValues in create zeroes this starting value. A probe temperature of 0 means no probe
	 * target.
	 */
	private int[] probeTemperature = new int[] { 150 };
	/**
	 * These positions are -1 until something is chosen. modePosition indexes modeArray and the
	 * rows of the mode tables, and modeOptionPosition indexes a column within that row.
	 */
	protected int modePosition = -1;
	private int panPosition = -1;
	protected int modeOptionPosition = -1;
	protected int recipeOptionPosition = -1;

	private ViewGroup subScreenGroup;
	private ListView menuList;
	private ArrayAdapter<String> modeAdapter;
	private ListView modeList;
	private AdapterView<ListAdapter> myModesList;

	/**
	 * Rows of desc, title, titleImages, animations, defaultTemps and modeNum follow modePosition, the
	 * order of modeArray. Columns follow modeOptionPosition, and numberOfOptions gives the column
	 * count of each row. Adding a mode means adding to all of them in step. Rows 4 (Guided
	 * Cooking) and 5 (My Modes) have no options.
	 */
	String[] descArrayF = MainActivity.getRes().getStringArray(
			R.array.modeDescriptions);
	String[] descArrayC = MainActivity.getRes().getStringArray(
			R.array.modeDescriptionsCel);
	String[] titleArray = MainActivity.getRes().getStringArray(
			R.array.mainModesTitle);
	/**
	 * changeDescriptionForDegree points desc at descF or descC to match the owner's unit setting,
	 * and setupSubScreen reads desc. It therefore stays null until create runs.
	 */
	public String[][] desc, descF = {
			{ descArrayF[0], descArrayF[18] },
			{ descArrayF[1], descArrayF[2], descArrayF[3] },
			{ descArrayF[4], descArrayF[5], descArrayF[6] },
			{ descArrayF[7], descArrayF[8] }, { descArrayF[9] },
			{ descArrayF[10] }, { descArrayF[11] }, { descArrayF[12] },
			{ descArrayF[13] }, { descArrayF[14] },
			{ descArrayF[16], descArrayF[17] } }, descC = {
			{ descArrayC[0], descArrayC[18] },
			{ descArrayC[1], descArrayC[2], descArrayC[3] },
			{ descArrayC[4], descArrayC[5], descArrayC[6] },
			{ descArrayC[7], descArrayC[8] }, { descArrayC[9] },
			{ descArrayC[10] }, { descArrayC[11] }, { descArrayC[12] },
			{ descArrayC[13] }, { descArrayC[14] },
			{ descArrayC[16], descArrayC[17] } };
	public String[][] title = {
			{ titleArray[0], titleArray[18] },
			{ titleArray[1], titleArray[2], titleArray[3] },
			{ titleArray[4], titleArray[5], titleArray[6] },
			{ titleArray[7], titleArray[8] }, { titleArray[9] },
			{ titleArray[10] }, { titleArray[11] }, { titleArray[12] },
			{ titleArray[13] }, { titleArray[14] },
			{ titleArray[16], titleArray[17] } };
	public Integer[][] titleImages = {
			{ R.drawable.pure_conv_image, R.drawable.conv_sear_image },
			{ R.drawable.bake_image, R.drawable.surround_bake_image,
					R.drawable.conv_bake_image },
			{ R.drawable.broil_image, R.drawable.max_broil_image,
					R.drawable.conv_broil },
			{ R.drawable.roast_image, R.drawable.conv_roast_image },
			{ R.drawable.guided_check_box }, { R.drawable.my_modes_image },
			{ R.drawable.defrost_image }, { R.drawable.warm_hold_image },
			{ R.drawable.dehydrate_image }, { R.drawable.proof_image },
			{ R.drawable.sabbath_image, R.drawable.sabbath_image } };
	public Integer[][] animations = {
			{ R.drawable.pure_convection_animate,
					R.drawable.pure_convection_animate },
			{ R.drawable.bake_animate, R.drawable.surround_bake_animate,
					R.drawable.convection_bake_animate },
			{ R.drawable.broil_animate, R.drawable.max_broil_animate,
					R.drawable.convection_broil_animate },
			{ R.drawable.roast_animate, R.drawable.convection_roast_animate },
			{ R.drawable.replace_bake_animate }, { R.drawable.replace_bake_animate }, 
			{ R.drawable.defrost_animate }, { R.drawable.warm_hold_animate }, 
			{ R.drawable.dehydrate_animate }, { R.drawable.proof_animate },
			{ R.drawable.pure_convection_animate, R.drawable.bake_animate } };
	/**
	 * Fahrenheit values, read by updateSubmodeDefaults at [modePosition][modeOptionPosition]. For
	 * example, Broil Modes with Max Broil chosen gives 550.
	 */
	public int[][] defaultTemps = { { 325, 350 }, { 350, 350, 325 },
			{ 550, 550, 550 }, { 375, 350 }, { 777 }, { 777 },
			{ 130 }, { 150 }, { 125 }, { 110 }, { 325, 350 }, { 777 } };

	/**
	 * Gives the mode code at [modePosition][modeOptionPosition]. For example, position 1 with
	 * option 2 gives CONV_BAKE, which is what start sends.
	 */
	public int[][] modeNum = { { PURE_CONV, CONV_SEAR },
			{ BAKE, SURROUND_BAKE, CONV_BAKE }, { BROIL, MAX_BROIL, CONV_BROIL },
			{ ROAST, CONV_ROAST }, { 777 }, { 777 }, { DEFROST }, { WARM_HOLD },
			{ DEHYDRATE }, { PROOF }, { SABBATH, SABBATH_BAKE }, { 777} };

	/**
	 * Sets how many option pages and dots appear, at most three because those loops stop at three.
	 * It also scales the snap calculation in calculateSelectedScrollOptionHori.
	 */
	public int[] numberOfOptions = { 2, 3, 3, 2, 0, 0, 1, 1, 1, 1, 2};
	public int numShowing;

	Map<Integer, Integer> modeToCatagory = new HashMap<>();
	Map<Integer, String> modeToName = new HashMap<>();

	/**
	 * currCatagory holds one of the fixed category names, and several methods compare it by string
	 * equality with "Meat", "Poultry" and "Seafood". currRecipe holds the lowercase recipe name
	 * read from the database.
	 */
	protected String currCatagory, currRecipe;

	// quickstart
	private static int openScreenSize;
	/**
	 * When true, start sends only a ChangeTempCommand with the new temperature and leaves the
	 * running mode alone.
	 */
	private boolean changingTempMode;
	/**
	 * isQuickStart and changeTempNextRun are static flags set by doQuickstart and doChangeTemp
	 * before the screen is built. create reads them and clears the one it uses.
	 */
	private static boolean isQuickStart;
	private static boolean changeTempNextRun;

	/**
	 * Order matters here. The database is reopened before any list queries it. makeForeground
	 * inflates topView before initButtons and initViews look views up in it. The dials and buttons
	 * are wired before resetValues and the entry path that drives them.
	 */
	@Override
	public void create() {
		super.create();
		// Idle timer. While the screen is alive the thread decrements tillTimeout once a second.
		// Once the value is below 1, popStack is posted on every tick. Untouched, the count goes
		// from 30 to 0 in 30 ticks, so the screen closes after about 30 seconds.
		tillTimeout = 30;
		Thread timeoutThread = new Thread() {
			@Override
			public void run() {
				while (MainMenuActivity.this.isAlive()) {
					if (tillTimeout < 1) {
						owner.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								owner.popStack();
							}

						});
					}
					tillTimeout--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		timeoutThread.start();
		// Sent each time the screen opens. onTouch sends it again during use.
		owner.getRemote().sendPrepOven();

		// A single oven is always addressed as oven 1, whatever setOvenType set.
		if (owner.isSingle()) {
			ovenType = 1;
		}
		// Needed because the constructor closed the database.
		guidedCookingDatabase = guidedCookingDbHelper.openDataBase();
		makeForeground();
		changeDescriptionForDegree();
		initButtons();

		enableMainButtons();
		initViews();
		setupScreens();
		setupBottomButtons();
		closeEverything();
		makeProbeDial();
		makeTimeDial();
		makeDelayTimeDial();
		updateTemperatureButton();
		updateTimeButton();
		resetValues();
		// Three entry paths. A quick start loads the mode and temperature stored in MainActivity.
		// A temperature change loads the running oven's state. Otherwise the mode list is opened.
		if (isQuickStart) {
			changingTempMode = false;
			prepareQuickstart();
			isQuickStart = false;
		} else if (changeTempNextRun) {
			changingTempMode = true;
			changeTempNextRun = false;
			OvenInfo oven;
			// Reads the running oven's mode and targets so the screen opens on them.
			if (ovenType == 1) {
				oven = MainActivity.getOven(1);
			} else {
				oven = MainActivity.getOven(2);
			}
			prepareChangeTemp(oven.mode, oven.targetTemp,
					oven.targetProbeTemp);
		} else {
			changingTempMode = false;
			// Clicking the mode tab opens the mode list, because closeEverything has just
			// collapsed it.
			modeButton.performClick();
		}
	}

	/**
	 * Must run before setupSubScreen, which reads desc for the option pages.
	 */
	private void changeDescriptionForDegree() {
		if (owner.isFahrenheit()) {
			descArray = descArrayF;
			desc = descF;
		} else {
			descArray = descArrayC;
			desc = descC;
		}
	}

	String[] descArray;
	protected boolean useProbe;
	protected GuidedCookingRecipe guidedCookingConstraints;
	protected String selectedGuidedCooking;

	/**
	 * Rebuilds the screen for a running oven. A mode code missing from modeToCatagory falls back
	 * to row 1, Bake Modes. Every main button is then disabled so only the temperature dial,
	 * opened by the click, can change.
	 */
	private void prepareChangeTemp(int mode, int currentTemp, int probeTemp) {
		int modeCat = 1;
		if (modeToCatagory.containsKey(mode)) {
			modeCat = modeToCatagory.get(mode);
		}
		int modeOp = getModeOptionFrom(modeCat, mode);
		modePosition = modeCat;
		modeOptionPosition = modeOp;
		setupButtonsFromOptions();
		// The cook time tab is hidden because a temperature change sends no cook time.
		cookTimeSection.setVisibility(View.GONE);
		tempButton.performClick();
		disableMainButtons();
		// Written after setupButtonsFromOptions, which overwrites temperature with the mode's
		// default.
		temperature[0] = currentTemp;
		// A running oven without a probe target reports 0. 160 is put on the probe dial instead so
		// it shows a value.
		probeTemperature[0] = probeTemp == 0 ? 160 : probeTemp;
		updateTemperatureButton();
	}

	private void enableMainButtons() {
		modeButton.setEnabled(true);
		modeOptionButton.setEnabled(true);
		menuOptionButton.setEnabled(true);
		tempButton.setEnabled(true);
		cookTimeButton.setEnabled(true);
		probeTempButton.setEnabled(true);
	}

	private void disableMainButtons() {
		modeButton.setEnabled(false);
		modeOptionButton.setEnabled(false);
		menuOptionButton.setEnabled(false);
		tempButton.setEnabled(false);
		cookTimeButton.setEnabled(false);
		probeTempButton.setEnabled(false);
	}

	/**
	 * The quick mode code must be a key of modeToCatagory. Otherwise get returns null, and
	 * unboxing it into an int throws a NullPointerException.
	 */
	private void prepareQuickstart() {
		int modeCat = modeToCatagory.get(MainActivity.getQuickOvenMode());
		int modeOp = getModeOptionFrom(modeCat, MainActivity.getQuickOvenMode());
		modePosition = modeCat;
		modeOptionPosition = modeOp;
		setupButtonsFromOptions();
		updateModeOptionType();
		// The quick-start temperature is set after setupButtonsFromOptions. Setting it earlier
		// would be overwritten by the mode's default from defaultTemps.
		temperature[0] = MainActivity.getQuickOvenTemp();
		updateTemperatureButton();
	}

	/**
	 * Reopens a mode and option chosen elsewhere. executeModeClickAt resets modeOptionPosition to
	 * 0, so the wanted option is saved first and scrolled to afterwards. openNormalMode has
	 * already opened the option tab, so the final click collapses it and leaves its summary chip
	 * showing.
	 */
	private void setupButtonsFromOptions() {
		int savedOptionPosition = modeOptionPosition;
		executeModeClickAt(modePosition);
		executeModeOptionClickAt(savedOptionPosition);
		modeOptionButton.performClick();
	}

	/**
	 * Besides scrolling, this sets modeOptionPosition, selectedMode and the default temperature
	 * through adjustScrollHori.
	 */
	private void executeModeOptionClickAt(int modeOptionPos) {
		adjustScrollHori(modeOptionScrollView, modeOptionPos);
	}

	/**
	 * Linear search of the category's row for the mode code. For category 2 (Broil Modes) and
	 * CONV_BROIL (7) the loop stops at index 2. A code not in the row returns the row's length.
	 */
	private int getModeOptionFrom(int catagory, int quickOvenMode) {
		int index = 0;
		for (index = 0; index < (modeNum[catagory].length); index++) {
			int mode = modeNum[catagory][index];
			if (mode == quickOvenMode) {
				break;
			}
		}
		return index;
	}

	/**
	 * Clears cook time, probe target and delay but keeps temperature. updateModeOption calls it,
	 * so picking another mode drops any time or probe set for the previous one.
	 */
	private void resetValues() {
		timeHrs[0] = 0;
		timeMins[0] = 0;
		probeTemperature[0] = 0;

		isDelayStart = false;
		delayStartHrs[0] = 0;
		delayStartMins[0] = 0;
	}

	/**
	 * The shared button bar is emptied before this screen's buttons are inflated into it, so
	 * repeated creates never stack copies.
	 */
	private void setupBottomButtons() {
		RelativeLayout buttonBar = owner.getButtonBar();
		buttonBar.setVisibility(View.VISIBLE);
		buttonBar.removeAllViews();
		buttonBar.addView(owner.getLayoutInflater().inflate(
				R.layout.bottom_buttons_menu, null));
		View cancel = buttonBar.findViewById(R.id.cancel_button);
		start = buttonBar.findViewById(R.id.start_button);
		delayStart = buttonBar.findViewById(R.id.delay_start_bottom_button);
		saveToMyModes = buttonBar.findViewById(R.id.save_my_modes_button);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				owner.popStack();
			}
		});
		// When no delay is active, the delay tab is shown and zeroed before it opens. Its click
		// listener is rebuilt on each press with a scroll offset of (n - 2) * 50 - 25 for n
		// visible tabs, so six tabs give 175. If the tab is already open, the performClick
		// collapses it.
		delayStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isDelayStart) {
					delayStartButton.setVisibility(View.VISIBLE);
					delayStartHrs[0] = 0;
					delayStartMins[0] = 0;
				}
				updateDelayText();
				topView.findViewById(R.id.delay_start_section).setVisibility(View.VISIBLE);
				delayStartButton
						.setOnClickListener(new MenuButtonClickListener(
								delayStartButton, R.id.delay_start_screen,
								R.id.delay_start_delta,
								(getNumButtonsShowing() - 2) * 50 - 25));
				delayStartButton.performClick();
			}
		});
		// showMyModesPopup polls until the dialog closes, so it runs on a new thread. myModeEditId
		// of -1 makes the save insert a new row.
		saveToMyModes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Thread dialogThread = new Thread() {
					@Override
					public void run() {
						myModeEditId = -1;
						showMyModesPopup();
					}
				};
				dialogThread.start();
			}

		});
		// Sends the chosen settings or writes them into the demo oven model, then leaves the
		// screen.
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A temperature change sends only ovenType and the new Fahrenheit temperature.
				if (changingTempMode) {
					if (MainActivity.isDemoMode()) {
						owner.getDemoState().getOven(ovenType).targetTemp = temperature[0]; 
					} else {
						ChangeTempCommand changeTempCommand = new ChangeTempCommand(
								ovenType, temperature[0]);
						owner.sendCommand(new CommandPacket(changeTempCommand,
								MainActivity.getMac(), MainActivity
										.getTargetMac()));
					}
				} else {
					// In guided cooking with the doneness probe switched off, the probe target is
					// cleared. The cook then runs on the weight-based or flat time instead.
					if (isGuidedCooking() && !guidedProbeToggleButton.isChecked()) {
						probeTemperature[0] = 0;
					}
					if (MainActivity.isDemoMode()) {
						OvenModel oven = owner.getDemoState().getOven(ovenType);
						oven.targetTemp = temperature[0];
						oven.targetCooktime = getCooktimeSec();
						oven.targetProbeTemp = useProbe ? probeTemperature[0] : 0;
						oven.isGuided = isGuidedCooking();
						oven.countDown = isCountDown;
						oven.currCooktime = 0;
						oven.setMode(selectedMode);
					} else {
						// Times are sent in seconds. The probe target is sent only when useProbe
						// is set and is 0 otherwise. The command also carries whether this is a My
						// Mode or a guided recipe, with its name.
						StartOvenCommand startCommand = new StartOvenCommand(ovenType,
								selectedMode, temperature[0], getCooktimeSec(), isCountDown,
								getDelayTime(), useProbe ? probeTemperature[0] : 0,
								isMyModes(), isGuidedCooking(), getStartCommandName());
						owner.sendCommand(new CommandPacket(startCommand, MainActivity.getMac(),
								MainActivity.getTargetMac()));
					}
				}

				// Waits 1.5 s before leaving. The screen is popped only if it is still alive,
				// because the idle timer may already have closed it.
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isAlive()) {
					owner.popStack();
				}
			}

			// Gives the name sent with the start command: the saved mode's name for My Modes, the
			// capitalized recipe name for guided cooking, and "" otherwise.
			private String getStartCommandName() {
				if (isMyModes()) {
					return selectedMyMode;
				} else if (isGuidedCooking()) {
					return selectedGuidedCooking;
				}
				return "";
			}
		});
		disableStart();
	}

	/**
	 * Positions 4 and 5 of modeArray are Guided Cooking and My Modes.
	 */
	private boolean isGuidedCooking() {
		return modePosition == 4;
	}

	private boolean isMyModes() {
		return modePosition == 5;
	}

	/**
	 * Counts tab buttons whose own visibility is VISIBLE; their parent sections are not checked.
	 * The count only sets how far the delay start tab scrolls.
	 */
	protected int getNumButtonsShowing() {
		final View[] buttons = new View[] {
			modeButton,
			delayStartButton, 

			modeOptionButton, 
			menuOptionButton,
			myModesButton,

			tempButton, 
			cookTimeButton, 
			probeTempButton,

			weightButton, 
			guidedCooktimeButton, 
			guidedDonenessButton,
			guidedPansizeButton 
		};
		int numShowing = 0;
		for (int index = 0; index < buttons.length; index++) {
			if (buttons[index].getVisibility() == View.VISIBLE) {
				numShowing++;
			}
		}
		// Guided Meat or Poultry adds two tabs and any other guided category adds one. One more is
		// added when a My Mode has a probe target, or whenever a cook time is set.
		if (isGuidedCooking()) {
			numShowing += currCatagory.equals("Meat") || currCatagory.equals("Poultry") ? 2 : 1;
		} if (isMyModes() && probeTemperature[0] > 0 || timeHrs[0] + timeMins[0] > 0) {
			numShowing++;
		}
		return numShowing;
	}

	/**
	 * Delay in seconds. For example, 2 hrs 15 mins gives 7200 + 900 = 8100.
	 */
	private int getDelayTime() {
		return delayStartHrs[0] * 3600 + delayStartMins[0] * 60;
	}

	/**
	 * isDelayStart follows the dial: it is true only when the delay is above zero.
	 */
	private void updateIsDelayStart() {
		if (getDelayTime() > 0) {
			isDelayStart = true;
		} else {
			isDelayStart = false;
		}
	}

	/**
	 * The tab shows zero-padded "HH:MM", while the dial shows unpadded hours and minutes, so 1 h 5
	 * min appears as "01:05" and as "1 hrs" and "5 mins". MoveValueThread calls this on every
	 * step, which keeps isDelayStart current.
	 */
	protected void updateDelayText() {
		String hrsPortion = "" + delayStartHrs[0];
		if (delayStartHrs[0] < 10) {
			hrsPortion = "0" + hrsPortion;
		}
		String minsPortion = "" + delayStartMins[0];
		if (delayStartMins[0] < 10) {
			minsPortion = "0" + minsPortion;
		}
		delayStartDialHrs.setText(delayStartHrs[0] + " hrs");
		delayStartDialMins.setText(delayStartMins[0] + " mins");

		delayStartText.setText(hrsPortion + ":" + minsPortion);
		updateIsDelayStart();
	}

	/**
	 * Start, delay start and save are dimmed and unclickable until a choice is complete.
	 * enableStart undoes this.
	 */
	public void disableStart() {
		start.setClickable(false);
		start.setAlpha(0.8f);
		delayStart.setClickable(false);
		delayStart.setAlpha(0.8f);
		saveToMyModes.setClickable(false);
		saveToMyModes.setAlpha(0.8f);
	}

	/**
	 * Cook time in seconds. For example, 1 h 30 min gives 5400.
	 */
	protected int getCooktimeSec() {
		return timeHrs[0] * 3600 + timeMins[0] * 60;
	}

	/**
	 * Inflates the main layout into the owner's fragment space and sets the title by oven layout
	 * and ovenType.
	 */
	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(
				R.layout.main_view_main_menu, null);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);
		mainView = topView.findViewById(R.id.main_view);
		if (owner.isSingle()) {
			owner.setTitle("Oven");
		} else if (owner.isRange()) {
			owner.setTitle(ovenType == 1 ? "Right Oven" : "Left Oven");
		} else {
			owner.setTitle(ovenType == 1 ? "Upper Oven" : "Lower Oven");

		}
		init();
	}

	private void init() {
		modePosition = -1;
		modeOptionPosition = -1;
	}

	/**
	 * Back leaves the screen the same way Cancel does. Every other key is passed on unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			break;

		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	/**
	 * Must be called before create, which reads the static value when it addresses commands.
	 */
	public static void setOvenType(int type) {
		ovenType = type;
	}

	/**
	 * Finds the tab views and gives each tab a MenuButtonClickListener with its own scroll offset.
	 * The mode, option, recipe and pan-size tabs extend it to show their summary chip when they
	 * collapse with a choice made. super.onClick runs first, so a GONE screen means the tab has
	 * just closed.
	 */
	private void initButtons() {

		modeButton = topView.findViewById(R.id.mode_button);
		delayStartButton = topView.findViewById(R.id.delay_start_button);

		modeOptionButton = topView.findViewById(R.id.mode_option_button);
		menuOptionButton = topView.findViewById(R.id.menu_option_button);
		myModesButton = topView.findViewById(R.id.my_modes_button);

		tempButton = topView.findViewById(R.id.temp_button);
		cookTimeButton = topView.findViewById(R.id.cook_time_button);
		probeTempButton = topView.findViewById(R.id.probe_temp_button);
		weightButton = topView.findViewById(R.id.weight_button);
		guidedCooktimeButton = topView.findViewById(R.id.guided_cooktime_button);
		guidedDonenessButton = topView.findViewById(R.id.guided_doneness_button);
		guidedPansizeButton = topView.findViewById(R.id.guided_pansize_button);

		modeSection = topView.findViewById(R.id.mode_section);
		modeOptionSection = topView.findViewById(R.id.mode_option_section);
		menuOptionSection = topView.findViewById(R.id.menu_option_section);
		myModesSection = topView.findViewById(R.id.my_modes_section);

		tempSection = topView.findViewById(R.id.temp_section);
		cookTimeSection = topView.findViewById(R.id.cook_time_section);
		probeTempSection = topView.findViewById(R.id.probe_temp_section);
		weightSection = topView.findViewById(R.id.weight_section);
		guidedCooktimeSection = topView
				.findViewById(R.id.guided_cooktime_section);
		guidedDonenessSection = topView
				.findViewById(R.id.guided_doneness_section);

		guidedPansizeSection = topView.findViewById(R.id.guided_pansize_section);
		delayStartSection = topView.findViewById(R.id.delay_start_section);

		delayStartText = (TextView) topView.findViewById(R.id.delay_start_text);

		guidedProbeToggleButton = (Switch) topView
				.findViewById(R.id.guided_doneness_toggle);

		probeToggleButton = (Switch) topView
				.findViewById(R.id.probe_temp_switch);
		weightButtonText = (TextView) topView
				.findViewById(R.id.weight_button_text);
		weightChoiceText = (TextView) topView.findViewById(R.id.weight_text);

		// The click on the delay tab runs while that tab is still visible, so it collapses the
		// tab. Only then are the section hidden and the delay cleared.
		delayStartButtonCancel = topView.findViewById(R.id.delay_start_cancel);

		delayStartButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delayStartButton.performClick();
				delayStartButton.setVisibility(View.GONE);
				delayStartMins[0] = 0;
				delayStartHrs[0] = 0;
				isDelayStart = false;
				topView.findViewById(R.id.delay_start_section).setVisibility(View.GONE);
			}
		});
		// Turning the probe on with no target yet starts it at 160 so the tab shows a value.
		probeToggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						useProbe = checked;
						if (checked && probeTemperature[0] == 0) {
							probeTemperature[0] = 160;
						}
						updateTemperatureButton();
					}
				});
		guidedProbeToggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						toggleDonenessProbe(checked);
					}
				});

		// A starting listener. The bottom delay start button replaces it each time with an offset
		// based on the visible tabs.
		delayStartButton
				.setOnClickListener(new MenuButtonClickListener(delayStartButton,
						R.id.delay_start_screen, R.id.delay_start_delta, 400));
		modeButton.setOnClickListener(new MenuButtonClickListener(modeButton,
				R.id.mode_screen, R.id.mode_delta, 0) {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				if (modePosition > -1 && screen.getVisibility() == View.GONE) {
					modeChoice.setVisibility(View.VISIBLE);
				} else {
					modeChoice.setVisibility(View.GONE);
				}
			}
		});
		modeOptionButton.setOnClickListener(new MenuButtonClickListener(
				modeOptionButton, R.id.mode_option_screen,
				R.id.mode_option_delta, 50) {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				if (modeOptionPosition > -1
						&& screen.getVisibility() == View.GONE) {
					modeOptionChoice.setVisibility(View.VISIBLE);
				} else {
					modeOptionChoice.setVisibility(View.GONE);
				}
			}
		});
		menuOptionButton.setOnClickListener(new MenuButtonClickListener(
				menuOptionButton, R.id.menu_option_screen,
				R.id.menu_option_delta, 50) {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				if (recipeOptionPosition > -1
						&& screen.getVisibility() == View.GONE) {
					menuOptionChoice.setVisibility(View.VISIBLE);
				} else {
					menuOptionChoice.setVisibility(View.GONE);
				}
			}
		});
		guidedPansizeButton
				.setOnClickListener(new MenuButtonClickListener(
						guidedPansizeButton, R.id.guided_pansize_screen,
						R.id.guided_pansize_delta, 275) {
					@Override
					public void onClick(View view) {
						super.onClick(view);
						if (panPosition > -1
								&& screen.getVisibility() == View.GONE) {
							topView.findViewById(R.id.guided_pansize_choice)
									.setVisibility(View.VISIBLE);
						} else {
							topView.findViewById(R.id.guided_pansize_choice)
									.setVisibility(View.GONE);
						}
					}
				});
		myModesButton
				.setOnClickListener(new MenuButtonClickListener(
						myModesButton, R.id.my_modes_screen,
						R.id.my_modes_delta, 50));
		tempButton.setOnClickListener(new MenuButtonClickListener(tempButton,
				R.id.temp_screen, R.id.temp_delta, 165));
		cookTimeButton.setOnClickListener(new MenuButtonClickListener(
				cookTimeButton, R.id.cook_time_screen, R.id.cook_time_delta,
				275));
		probeTempButton.setOnClickListener(new MenuButtonClickListener(
				probeTempButton, R.id.probe_temp_screen, R.id.probe_temp_delta,
				375));

		guidedDonenessButton.setOnClickListener(new MenuButtonClickListener(
				guidedDonenessButton, R.id.guided_doneness_screen,
				R.id.guided_doneness_delta, 275));
		weightButton.setOnClickListener(new MenuButtonClickListener(
				weightButton, R.id.weight_screen, R.id.weight_delta, 375));
		// The option, temperature, cook time and probe tabs stay dimmed and unclickable until a
		// mode is picked. openNormalMode or openMyModesCooking change that.
		modeOptionButton.setAlpha(.8f);
		tempButton.setAlpha(.8f);
		cookTimeButton.setAlpha(.8f);
		probeTempButton.setAlpha(.8f);

		modeOptionButton.setClickable(false);
		tempButton.setClickable(false);
		cookTimeButton.setClickable(false);
		probeTempButton.setClickable(false);
	}

	/**
	 * Needs guidedCookingConstraints to be set. The weight starts at the recipe minimum; a minimum
	 * below one pound moves the value into ounces (times 16) and sets pounds to 0. The touch
	 * listeners are replaced on each call, so the pound limits follow the current recipe.
	 */
	private void setupWeightScreen() {
		final View weight_ozsUp = topView.findViewById(R.id.weight_ozs_up);
		final View weight_ozsDown = topView.findViewById(R.id.weight_ozs_down);
		final View weight_lbsUp = topView.findViewById(R.id.weight_lbs_up);
		final View weight_lbsDown = topView.findViewById(R.id.weight_lbs_down);

		weightLbs[0] = guidedCookingConstraints.getMinWeight();
		if (weightLbs[0] < 1) {
			weightOzs[0] = weightLbs[0] * 16;
			weightLbs[0] = 0;
		}

		updateWeightButton();

		// Each arrow uses the same pattern: a press starts a MoveValueThread that repeats the
		// step, and lifting or a cancel ends it. Ounces step by 1 between 0 and 15.
		weight_ozsUp.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(weightOzs, 1, 1.5f, .02F,
							0, 15);
					moveThread.start();

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();

					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		weight_ozsDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(weightOzs, -1, 1.5f, .02F,
							0, 15);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
		weight_lbsUp.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Pounds step by 1 between the recipe's minimum and maximum weight.
					moveThread = new MoveValueThread(weightLbs, 1, 1.5f, .02F,
							guidedCookingConstraints.getMinWeight(),
							guidedCookingConstraints.getMaxWeight());
					moveThread.start();

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();

					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		weight_lbsDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(weightLbs, -1, 1.5f, .02F,
							guidedCookingConstraints.getMinWeight(),
							guidedCookingConstraints.getMaxWeight());
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
	}

	/**
	 * Looks up the text views that the update methods write to and wires the count-up and
	 * count-down choice. isCountDown is sent with the start command and shown by which button is
	 * blue.
	 */
	public void initViews() {
		tempChoiceText = (TextView) topView.findViewById(R.id.temp_text);
		tempTextView = (TextView) topView.findViewById(R.id.temp_dial_text);
		delayStartDialHrs = (TextView) topView
				.findViewById(R.id.delay_cook_hrs_dial_text);
		delayStartDialMins = (TextView) topView
				.findViewById(R.id.delay_cook_mins_dial_text);
		timeHrsTextView = (TextView) topView.findViewById(R.id.cook_hrs_dial_text);
		timeMinsTextView = (TextView) topView
				.findViewById(R.id.cook_mins_dial_text);
		weightLbsTextView = (TextView) topView
				.findViewById(R.id.weight_lbs_dial_text);
		weightOzsTextView = (TextView) topView
				.findViewById(R.id.weight_ozs_dial_text);
		timeText = (TextView) topView.findViewById(R.id.cook_time_text);
		guidedTimeText = (TextView) topView.findViewById(R.id.guided_cooktime_text);
		probeTempTextView = (TextView) topView
				.findViewById(R.id.probe_temp_dial_text);
		probeTempText = (TextView) topView.findViewById(R.id.probe_temp_text);
		donenessTempDialText = (TextView) topView
				.findViewById(R.id.guided_doneness_temp_dial_text);
		donenessTempText = (TextView) topView
				.findViewById(R.id.guided_doneness_text);
		modeChoice = (ViewGroup) topView.findViewById(R.id.mode_choice);
		menuOptionChoice = (ViewGroup) topView
				.findViewById(R.id.menu_option_choice);
		modeOptionChoice = (ViewGroup) topView
				.findViewById(R.id.mode_option_choice);
		modeChoiceText = (TextView) topView.findViewById(R.id.mode_choice_text);
		pansizeChoice = topView.findViewById(R.id.guided_pansize_choice);
		modeOptionChoiceText = (TextView) topView
				.findViewById(R.id.mode_option_choice_text);
		menuOptionChoiceText = (TextView) topView
				.findViewById(R.id.menu_option_choice_text);

		subScreenGroup = (ViewGroup) topView
				.findViewById(R.id.mode_option_sub_screen_group);
		OnClickListener countUp = new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCountDown = false;
				topView.findViewById(R.id.cooktime_countup).setBackgroundResource(R.drawable.timer_countup_button_blue);
				topView.findViewById(R.id.cooktime_countdown).setBackgroundResource(R.drawable.cooktime_countdown_button);

			}
		};
		OnClickListener countDown = new OnClickListener() {

			@Override
			public void onClick(View v) {
				isCountDown = true;
				topView.findViewById(R.id.cooktime_countup).setBackgroundResource(R.drawable.cooktime_countup_button);
				topView.findViewById(R.id.cooktime_countdown).setBackgroundResource(R.drawable.timer_countdown_button_blue);
			}
		};

		topView.findViewById(R.id.cooktime_countup).setOnClickListener(countUp);
		topView.findViewById(R.id.cooktime_countdown).setOnClickListener(
				countDown);
	}

	/**
	 * Collapses every tab, resetting its colour and arrow. The mode, option, recipe and pan-size
	 * summary chips are then set again. Each screen has just been hidden, so a chip shows exactly
	 * when its position is above -1.
	 */
	public void closeEverything() {
		View screen;

		screen = topView.findViewById(R.id.mode_screen);
		screen.setVisibility(View.GONE);
		modeButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.mode_delta))
				.setImageResource(R.drawable.delta_right);

		if (modePosition > -1 && screen.getVisibility() == View.GONE) {
			modeChoice.setVisibility(View.VISIBLE);
		} else {
			modeChoice.setVisibility(View.GONE);
		}

		topView.findViewById(R.id.my_modes_screen).setVisibility(View.GONE);
		myModesButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.my_modes_delta))
				.setImageResource(R.drawable.delta_right);

		screen = topView.findViewById(R.id.mode_option_screen);
		screen.setVisibility(View.GONE);
		modeOptionButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.mode_option_delta))
				.setImageResource(R.drawable.delta_right);

		if (modeOptionPosition > -1 && screen.getVisibility() == View.GONE) {
			modeOptionChoice.setVisibility(View.VISIBLE);
		} else {
			modeOptionChoice.setVisibility(View.GONE);
		}

		screen = topView.findViewById(R.id.menu_option_screen);
		screen.setVisibility(View.GONE);
		menuOptionButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.menu_option_delta))
				.setImageResource(R.drawable.delta_right);
		if (recipeOptionPosition > -1 && screen.getVisibility() == View.GONE) {
			menuOptionChoice.setVisibility(View.VISIBLE);
		} else {
			menuOptionChoice.setVisibility(View.GONE);
		}

		screen = topView.findViewById(R.id.temp_screen);
		screen.setVisibility(View.GONE);
		tempButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.temp_delta))
				.setImageResource(R.drawable.delta_right);

		screen = topView.findViewById(R.id.delay_start_screen);
		screen.setVisibility(View.GONE);
		delayStartButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.delay_start_delta))
				.setImageResource(R.drawable.delta_right);

		screen = topView.findViewById(R.id.cook_time_screen);
		screen.setVisibility(View.GONE);
		cookTimeButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.cook_time_delta))
				.setImageResource(R.drawable.delta_right);

		screen = topView.findViewById(R.id.probe_temp_screen);
		screen.setVisibility(View.GONE);
		probeTempButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.probe_temp_delta))
				.setImageResource(R.drawable.delta_right);

		screen = topView.findViewById(R.id.guided_pansize_screen);
		screen.setVisibility(View.GONE);
		guidedPansizeButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.guided_pansize_delta))
				.setImageResource(R.drawable.delta_right);
		if (panPosition > -1 && screen.getVisibility() == View.GONE) {
			pansizeChoice.setVisibility(View.VISIBLE);
		} else {
			pansizeChoice.setVisibility(View.GONE);
		}

		screen = topView.findViewById(R.id.guided_doneness_screen);
		screen.setVisibility(View.GONE);
		guidedDonenessButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.guided_doneness_delta))
				.setImageResource(R.drawable.delta_right);

		screen = topView.findViewById(R.id.weight_screen);
		screen.setVisibility(View.GONE);
		weightButton.setBackgroundColor(closedColor);
		((ImageView) topView.findViewById(R.id.weight_delta))
				.setImageResource(R.drawable.delta_right);
	}

	/**
	 * Builds the mode list and the guided category list. Recipe lists are built later, when a
	 * category is chosen.
	 */
	private void setupScreens() {
		setupModeScreen();
		setupGuidedCookingCatagories();
	}

	/**
	 * Loads the seven fixed categories into the shared menu list. Choosing one replaces this
	 * list's adapter with that category's recipes. The back arrow is hidden because categories are
	 * the top level.
	 */
	private void setupGuidedCookingCatagories() {
		menuList = (ListView) topView.findViewById(R.id.menu_list);
		// These names are matched against the CATEGORY column of the recipe table and compared
		// with string literals elsewhere, so their spelling must stay in step with both.
		final String[] menuArray = new String[] { "Meat", "Poultry", "Seafood",
				"Vegetables", "Bakery - Breads", "Bakery - Desserts", "Other" };
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(owner,
				R.layout.menu_list_item, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when the list offers one. A new row is inflated only
				// otherwise.
				RelativeLayout row = (RelativeLayout) (convertView != null?
					convertView : owner.getLayoutInflater().inflate(R.layout.menu_list_item, null));
				ImageView image = (ImageView) row.findViewById(R.id.menu_image);
				image.setImageResource(grayImages[position]);
				image.setColorFilter(Color.parseColor("#656565"),
						PorterDuff.Mode.SRC_ATOP);
				TextView text = (TextView) row.findViewById(R.id.menu_name);
				text.setText(menuList.getItemAtPosition(position).toString());
				return row;
			}
		};
		// currCatagory is set before the recipe list is built, because the recipe click handler
		// and the temperature displays read it.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				currCatagory = menuArray[position];
				setupGuidedCookingRecipies(menuArray[position]);
			}
		});
		menuList.setAdapter(menuAdapter);
		topView.findViewById(R.id.menu_option_back).setVisibility(View.GONE);
	}

	/**
	 * Fills the shared menu list with one category's recipes and swaps in a handler that loads the
	 * chosen recipe. The back arrow rebuilds the category list. recipeOptionPosition is cleared
	 * last so the new list shows no check mark.
	 */
	private void setupGuidedCookingRecipies(String catagory) {
		if (menuList == null) {
			menuList = (ListView) topView.findViewById(R.id.menu_list);
		}
		// A distinct query sorted by recipe name, so repeated names appear once and in order.
		Cursor menuCursor = guidedCookingDatabase.query(
				true,
				"NeosGuidedCookingMatrixVersion9",
				new String[] { "ZALRINO_GUIDE_RECIPE" },
				"CATEGORY=?", new String[] { catagory }, null, null,
				"ZALRINO_GUIDE_RECIPE", null);

		// Names are read row by row after moveToFirst and lowercased. capitalizeFirstLetters
		// formats them for display. No rows gives an empty list.
		menuCursor.moveToFirst();
		int menuButtonCount = menuCursor.getCount();
		final String[] menuArray = new String[menuButtonCount];

		for (int i = 0; i < menuButtonCount; i++) {
			menuArray[i] = menuCursor.getString(
					menuCursor
							.getColumnIndex("ZALRINO_GUIDE_RECIPE"))
					.toLowerCase(Locale.US);
			menuCursor.moveToNext();
		}
		menuCursor.close();
		// The selected recipe's row shows a check mark and the highlight colour. Every other row
		// shows black text with the mark hidden.
		final ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(owner,
				R.layout.menu_recipe_list_item, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RelativeLayout row = (RelativeLayout) (convertView != null?
					convertView : owner.getLayoutInflater().inflate(R.layout.menu_recipe_list_item, null));
					TextView text = (TextView) row.findViewById(R.id.menu_name);
					text.setText(capitalizeFirstLetters(menuList
							.getItemAtPosition(position).toString()));
					int checkVis = View.INVISIBLE;
					boolean isSelectedRecipe = position == recipeOptionPosition;
					if (isSelectedRecipe) {
						checkVis = View.VISIBLE;
					}
					text.setTextColor(isSelectedRecipe ? choosenColor
							: Color.parseColor("#000000"));
					((View) row.findViewById(R.id.check_image))
							.setVisibility(checkVis);
				return row;
			}
		};
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private ListView pansizeList;

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Loading a recipe clears any pan choice and redraws the check marks. It then
				// builds a GuidedCookingRecipe from the open database, which every later guided
				// step reads.
				recipeOptionPosition = position;
				panPosition = -1;
				menuAdapter.notifyDataSetChanged();
				currRecipe = menuArray[position];
				guidedCookingConstraints = new GuidedCookingRecipe(
						guidedCookingDatabase, currCatagory, menuArray[position]);
				selectedGuidedCooking = capitalizeFirstLetters(menuArray[position]);
				tempButton.setAlpha(1.0f);

				// Meat, Poultry and Seafood are cooked to a doneness with a probe or by weight,
				// and take their oven temperature from the recipe. Other categories need a pan
				// size first.
				if (currCatagory.equals("Meat")
						|| currCatagory.equals("Poultry")
						|| currCatagory.equals("Seafood")) {
					temperature[0] = guidedCookingConstraints.getTemperature();
					updateTemperatureButton();
				}
				menuOptionChoice.setVisibility(View.VISIBLE);
				menuOptionChoiceText.setText("\u00B0 "
						+ capitalizeFirstLetters(menuArray[position]));
				((ImageView) topView.findViewById(R.id.guided_cooktime_delta))
						.setColorFilter(unclickableGray, PorterDuff.Mode.SRC_ATOP);
				guidedCooktimeSection.setVisibility(View.VISIBLE);
				tempSection.setVisibility(View.VISIBLE);
				tempButton.setClickable(false);
				// Guided cooking shows its own cook time tab, which is filled from weight, pan
				// size or a flat time, so the manual cook time tab is hidden.
				cookTimeSection.setVisibility(View.GONE);

				// For these categories start is enabled at once and the recipe sets the mode. The
				// doneness tab is opened, and a weight tab is added except for Seafood.
				if (currCatagory.equals("Meat")
						|| currCatagory.equals("Poultry")
						|| currCatagory.equals("Seafood")) {
					enableStart();
					selectedMode = guidedCookingConstraints.getMode();
					setupDonenessScreen();
					((TextView) guidedDonenessSection
							.findViewById(R.id.guided_doneness_button_text))
							.setText("Probe");
					useProbe = true;
					guidedDonenessSection.setVisibility(View.VISIBLE);
					guidedDonenessButton.setAlpha(1.0f);
					setupWeightScreen();
					if (!currCatagory.equals("Seafood")) {
						weightSection.setVisibility(View.VISIBLE);
						weightButton.setAlpha(1.0f);
						// The weight tab stays dimmed and unclickable until the probe switch is
						// turned off, which hands timing over to the weight.
						weightButton.setClickable(false);
						weightChoiceText.setText("");
						weightButtonText.setTextColor(unclickableGray);
						((ImageView) topView.findViewById(R.id.weight_delta))
								.setColorFilter(unclickableGray,
										PorterDuff.Mode.SRC_ATOP);
					}
					guidedDonenessButton.performClick();
				} else {
					((TextView) guidedDonenessSection
							.findViewById(R.id.guided_doneness_button_text))
							.setText("Temperature");
					// Other categories have no doneness step, so that tab is dimmed and
					// unclickable. Start waits for a pan size.
					guidedDonenessButton.setClickable(false);
					guidedDonenessButton.setAlpha(0.8f);
					guidedDonenessButton.setBackgroundColor(closedColor);
					guidedPansizeSection.setVisibility(View.VISIBLE);
					preparePansizeScreen();
					guidedPansizeButton.performClick();
				}
			}

			// Starts the doneness target at the middle of the recipe range, rounded down to a
			// multiple of 5, and steps it by 5 within that range. For example, a range of 120 to
			// 165 gives 285 / 2 = 142 and then 140.
			private void setupDonenessScreen() {
				final View tempUp = topView
						.findViewById(R.id.guided_doneness_temp_up);
				final View tempDown = topView
						.findViewById(R.id.guided_doneness_temp_down);

				probeTemperature[0] = (guidedCookingConstraints
						.getMinTemperature() + guidedCookingConstraints
						.getMaxTemperature()) / 2;
				probeTemperature[0] = probeTemperature[0]
						- (probeTemperature[0] % 5);
				updateTemperatureButton();
				tempUp.setOnTouchListener(new OnTouchListener() {

					private MoveValueThread moveThread;

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						boolean consumed = true;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							moveThread = new MoveValueThread(probeTemperature,
									5, 1.5f, .02F, guidedCookingConstraints
											.getMinTemperature(),
									guidedCookingConstraints.getMaxTemperature());
							moveThread.start();

							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							moveThread.end();

							break;
						default:
							consumed = false;
							break;
						}
						return consumed;
					}
				});
				tempDown.setOnTouchListener(new OnTouchListener() {

					private MoveValueThread moveThread;

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						boolean consumed = true;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							moveThread = new MoveValueThread(probeTemperature,
									-5, 1.5f, .02F, guidedCookingConstraints
											.getMinTemperature(),
									guidedCookingConstraints.getMaxTemperature());
							moveThread.start();

							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							moveThread.end();

							break;
						default:
							consumed = false;
							break;
						}
						return consumed;
					}
				});
				guidedProbeToggleButton.setVisibility(View.VISIBLE);
				// The probe is allowed only in the modes listed in canUseProbe. Otherwise the
				// switch is turned off, which moves to weight or flat timing, and its row is
				// hidden. INVISIBLE keeps its space in the layout. Any other recipe starts with
				// the probe, so a row hidden by an earlier recipe is shown again.
				if (!canUseProbe()) {
					guidedProbeToggleButton.setChecked(false);
					toggleDonenessProbe(false);
					((View) guidedProbeToggleButton.getParent())
							.setVisibility(View.INVISIBLE);
				} else {
					guidedProbeToggleButton.setChecked(true);
					((View) guidedProbeToggleButton.getParent())
							.setVisibility(View.VISIBLE);
				}
			}

			// Modes whose recipes may be cooked to a probe target.
			private boolean canUseProbe() {
				return selectedMode == BAKE || selectedMode == CONV_BAKE
						|| selectedMode == CONV_ROAST || selectedMode == ROAST
						|| selectedMode == PURE_CONV
						|| selectedMode == SLOW_COOK
						|| selectedMode == SURROUND_BAKE
						|| selectedMode == WARM_HOLD
						|| selectedMode == CONV_SEAR;
			}

			// Lists the recipe's pan sizes. Choosing one sets the mode, temperature and cook time
			// from the recipe for that size, then enables start. The pan chip is hidden and
			// cleared first so nothing from an earlier recipe remains.
			private void preparePansizeScreen() {
				pansizeList = (ListView) topView
						.findViewById(R.id.pansize_list);

				final ArrayAdapter<String> panSizeAdapter = new ArrayAdapter<String>(
						owner, R.layout.menu_recipe_list_item,
						guidedCookingConstraints.getPanSizes()) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						RelativeLayout row = (RelativeLayout) (convertView != null?
							convertView : owner.getLayoutInflater().inflate(R.layout.menu_recipe_list_item, null));

						TextView text = (TextView) row
								.findViewById(R.id.menu_name);

						text.setText(capitalizeFirstLetters(guidedCookingConstraints
								.getPanSizes()[position]));

						int checkVis = View.INVISIBLE;
						boolean isSelectedPanSize = position == panPosition;
						if (isSelectedPanSize) {
							checkVis = View.VISIBLE;
						}
						text.setTextColor(isSelectedPanSize ? choosenColor
								: Color.parseColor("#000000"));
						((View) row.findViewById(R.id.check_image))
								.setVisibility(checkVis);
						return row;
					}
				};
				TextView panText = (TextView) topView
						.findViewById(R.id.guided_pansize_choice_text);

				pansizeChoice.setVisibility(View.GONE);
				panText.setText("");
				pansizeList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									final View view, int position, long id) {
								// The choice is stored before the adapter is redrawn so the check
								// mark moves to the new row.
								panPosition = position;
								panSizeAdapter.notifyDataSetChanged();

								String panSize = guidedCookingConstraints
										.getPanSizes()[position];
								selectedMode = guidedCookingConstraints
										.getMode(panSize);
								temperature[0] = guidedCookingConstraints
										.getTemperatureAt(panSize);
								// The recipe gives the cook time in minutes. It is split by 60, so
								// 95 becomes 1 h 35 min.
								timeHrs[0] = guidedCookingConstraints
										.getCooktimeAt(panSize);

								timeMins[0] = timeHrs[0] % 60;
								timeHrs[0] /= 60;

								panText.setText("\u00B0 " + panSize);
								updateTemperatureButton();
								updateTimeButton();
								enableStart();
							}
						});
				pansizeList.setAdapter(panSizeAdapter);
			}
		});
		menuList.setAdapter(menuAdapter);
		topView.findViewById(R.id.menu_option_back).setVisibility(View.VISIBLE);
		// Going back hides the guided tabs, disables start and rebuilds the category list in
		// place.
		topView.findViewById(R.id.menu_option_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						topView.findViewById(R.id.menu_option_back)
								.setBackgroundColor(0x00FFFFFF);
						hideGuidedButtons();
						disableStart();
						setupGuidedCookingCatagories();
					}
				});
		recipeOptionPosition = -1;
	}

	/**
	 * Uppercases the first character and each character that follows a non-letter, non-digit
	 * character. The exceptions are a following "of" or "or", and a separator that lacks two more
	 * characters after it. "leg of lamb" becomes "Leg of Lamb", "blood orange" stays "Blood
	 * orange", and "a b" becomes "A b". An empty string is returned unchanged.
	 */
	public static String capitalizeFirstLetters(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (i == 0) {
				s = String.format("%s%s", Character.toUpperCase(s.charAt(0)),
						s.substring(1));
			}
			if (!Character.isLetterOrDigit(s.charAt(i))) {
				if (i + 2 < s.length()) {
					// The two-character check looks only at the start of the next word, so any
					// word beginning with "of" or "or" also keeps its lowercase first letter.
					if (!s.subSequence(i + 1, i + 3).equals("of")
							&& !s.subSequence(i + 1, i + 3).equals("or")) {
						s = String.format("%s%s%s",
								s.subSequence(0, i + 1),
								Character.toUpperCase(s.charAt(i + 1)),
								s.substring(i + 2));
					}
				}
			}
		}
		return s;
	}

	/**
	 * Fills the mode list from modeArray, using each row's first image from titleImages. The
	 * current mode is drawn with the highlight colour and a check mark. A click goes through
	 * executeModeClickAt.
	 */
	public void setupModeScreen() {
		modeList = (ListView) topView.findViewById(R.id.mode_list);
		modeAdapter = new ArrayAdapter<String>(owner,
				R.layout.mode_list_item, modeArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int checkVis = View.INVISIBLE;
				RelativeLayout row = (RelativeLayout) (convertView != null?
					convertView : owner.getLayoutInflater().inflate(R.layout.mode_list_item, null));
				// modeAdapter.notifyDataSetChanged is called after each mode change, so the
				// highlight follows modePosition.
				boolean isCurrentMode = position == modePosition;
				ImageView image = (ImageView) row.findViewById(R.id.mode_image);
				image.setImageResource(titleImages[position][0]);
				int color = 0xFF656565;
				if (isCurrentMode) {
					color = choosenColor;
				}
				image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				TextView text = (TextView) row.findViewById(R.id.mode_name);
				text.setText(modeList.getItemAtPosition(position).toString());
				if (isCurrentMode) {
					checkVis = View.VISIBLE;
				}
				text.setTextColor(isCurrentMode ? choosenColor
						: Color.parseColor("#000000"));
				row.findViewById(R.id.check_image).setVisibility(checkVis);
				return row;
			}
		};
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				executeModeClickAt(position);
			}
		});
		modeList.setAdapter(modeAdapter);

	}

	/**
	 * Shows one option page per option of the current mode, up to the three children of
	 * subScreenGroup, and fills each. It also adds a touch listener that snaps to the nearest
	 * option when the finger lifts. Because resetValues is called, switching modes clears cook
	 * time, probe and delay.
	 */
	protected void updateModeOption() {
		if (modePosition >= 0) {
			modeOptionPosition = 0;
			int options = numberOfOptions[modePosition];
			for (int i = 0; i < 3; i++) {
				View subScreen = subScreenGroup.getChildAt(i);
				if (i + 1 > options) {
					subScreen.setVisibility(View.GONE);
				} else {
					subScreen.setVisibility(View.VISIBLE);
					setupSubScreen(subScreen, i);
				}
			}
			// Returning false leaves the touch to the scroll view, so it still scrolls. The snap
			// runs only on lift.
			modeOptionScrollView = (NoFlingScrollView) topView.findViewById(R.id.mode_option_scroll_view);
			modeOptionScrollView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){
						adjustScrollHori(modeOptionScrollView, 
								calculateSelectedScrollOptionHori(modeOptionScrollView));
						updateModeOptionType();
					}
					return false;
				}
			});

			// Views that have not been laid out report a width of 0, so this first scroll is
			// computed from zero widths. The posted call below repeats it after layout.
			adjustScrollHori(modeOptionScrollView, 0);
			if (owner.isFahrenheit()) {
				tempTextView.setText(temperature[0] + "\u00B0");
			} else {
				tempTextView.setText(UtilityFuncs.ferToCel(temperature[0]) + "\u00B0");
			}
			// Clears the time, probe and delay of any earlier mode. The temperature keeps the
			// default just set by adjustScrollHori.
			resetValues();
			tempButton.setClickable(canTempChange(modeNum[modePosition][modeOptionPosition]));
			// On a quick start the posted call is skipped. Otherwise it would reset the option to
			// 0 and restore the default temperature after prepareQuickstart had set them.
			if (!isQuickStart) {
				modeOptionScrollView.post(new Runnable() {
					@Override
					public void run() {
						adjustScrollHori(modeOptionScrollView, 0);
					}
				});
			}
		}
	}

	/**
	 * True for codes above NO_MODE and below GREEN_CLEAN, except WARM_HOLD, PROOF and SELF_CLEAN.
	 * For example, BAKE (2) and CONV_SEAR (27) allow a temperature, while GREEN_CLEAN (28) and
	 * WARM_HOLD (20) do not.
	 */
	public static boolean canTempChange(int mode) {
		return mode != WARM_HOLD && mode != PROOF && mode != SELF_CLEAN && mode > NO_MODE && mode < GREEN_CLEAN;
	}

	/**
	 * Finds the option under the right edge of the visible area. With content 2000 px wide, a view
	 * 720 px wide, scrollX 600 and 3 options: (600 + 720) / 2000 * 3 = 1.98, plus 0.25 gives 2.23,
	 * truncated to 2, minus 1 gives option 1. At scrollX 0 the same steps give option 0.
	 */
	private int calculateSelectedScrollOptionHori(final NoFlingScrollView view) {
		final double scrollLength = view.getChildAt(0).getWidth();
		double optionRatio = ((view.getScrollX() + topView.getWidth()) / scrollLength)* numberOfOptions[modePosition];
		int optionChoice = (int)(0.25 + optionRatio) - 1; // round optionChoice
		return Math.max(Math.min(optionChoice, numberOfOptions[modePosition]), 0); // cap off extremes
	}

	/**
	 * Besides scrolling, this sets modeOptionPosition and selectedMode. Through
	 * updateSubmodeDefaults it also overwrites temperature with the default from defaultTemps and turns
	 * useProbe off. Any temperature loaded from elsewhere must be written after this call.
	 */
	private void adjustScrollHori(final NoFlingScrollView scrollView, int optionChoice) {
		final double scrollLength = scrollView.getChildAt(0).getWidth();
		int scrollTo = 0;
		// The index is stored before the mode and image are read from the tables, since both use
		// it.
		modeOptionPosition = optionChoice;
		selectedMode = modeNum[modePosition][modeOptionPosition];
		ImageView image = (ImageView) topView.findViewById(R.id.mode_option_image);
		image.setImageResource(titleImages[modePosition][modeOptionPosition]);
		image.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);

		// Resets temperature to the option's default and turns useProbe off. Anything loaded into
		// temperature must be written after this.
		updateSubmodeDefaults();
		ViewGroup dots = (ViewGroup) topView.findViewById(R.id.mode_option_dots);
		// One dot per option, up to three. Each is gray except the chosen one, which is blue, and
		// dots beyond the option count are hidden.
		for (int i = 0; i < 3; i++) {
			View dot = dots.getChildAt(i);
			if (i + 1 > numberOfOptions[modePosition]) {
				dot.setVisibility(View.GONE);
			} else {
				dot.setVisibility(View.VISIBLE);
				dot.setBackgroundResource(R.drawable.gray_dot);
				if (i == optionChoice) {
					dot.setBackgroundResource(R.drawable.blue_dot);
				}
			}
		}

		// Scroll targets: option 0 goes to 65, or 32 when there is only one option. Option 1 goes
		// to the right end minus 65 with two options, otherwise to the middle. Option 2 goes to
		// the right end minus 65. With content 2000 px wide and a view 720 px wide, option 1 of
		// three gives 640 and option 2 gives 1215.
		switch (optionChoice) {
		case 0:
			scrollTo = numberOfOptions[modePosition] == 1? 32 : 65;
			break;
		case 1:
			scrollTo = (numberOfOptions[modePosition] == 2? 
					(int) (scrollLength - topView.getWidth() - 65): (int) (scrollLength - topView.getWidth()) / 2);
			break;
		case 2:
			scrollTo = (int) (scrollLength - topView.getWidth() - 65);
			break;
		}
		scrollView.scrollTo(scrollTo, 0);
	}

	/**
	 * Applied each time an option is scrolled to, so changing the option discards any temperature
	 * set by hand.
	 */
	private void updateSubmodeDefaults() {
		temperature[0] = defaultTemps[modePosition][modeOptionPosition];
		useProbe = false;
		updateTemperatureButton();
	}

	/**
	 * MoveValueThread calls this on every step of any dial, so it does nothing unless guided
	 * cooking is active, a recipe is loaded and the probe switch is off. Under those conditions it
	 * refreshes the weight display and recomputes the cook time from the weight.
	 */
	protected void updateWeightButton() {
		if (!guidedProbeToggleButton.isChecked() && guidedCookingConstraints != null && modePosition == 4) {
			// When the recipe minimum is under one pound, the ounces are raised to at least that
			// minimum in ounces.
			if (guidedCookingConstraints.getMinWeight() < 1) {
				if (weightOzs[0] < guidedCookingConstraints.getMinWeight() * 16) {
					weightOzs[0] = guidedCookingConstraints.getMinWeight() * 16;
				}
			} else if (weightLbs[0] == guidedCookingConstraints.getMaxWeight()) {
				// At the maximum pounds the ounces are zeroed, so the weight cannot go past the
				// maximum.
				weightOzs[0] = 0; 
			}

			weightLbsTextView.setText(weightLbs[0] + " lbs");
			weightOzsTextView.setText(weightOzs[0] + " ozs");
			weightChoiceText.setText(weightLbs[0] + " lbs " + weightOzs[0]
					+ " ozs");
			weightButtonText.setTextColor(0xFFFFFFFF);
			((ImageView) topView.findViewById(R.id.weight_delta))
					.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
			updateWeightTime();
			updateTimeButton();
		}
	}	

	/**
	 * Converts to Celsius for display when the owner is not set to Fahrenheit. The stored values
	 * stay in Fahrenheit.
	 */
	private void updateTemperatureButton() {
		int temp;
		int probeTemp;
		if (owner.isFahrenheit()) {
			temp = temperature[0];
			probeTemp = probeTemperature[0];
		} else {
			temp = UtilityFuncs.ferToCel(temperature[0]);
			probeTemp = UtilityFuncs.ferToCel(probeTemperature[0]);
		}
		String tempString = temp + "\u00B0";
		// A temperature of 0 leaves the previous text in place.
		if (temperature[0] != 0) {
			tempChoiceText.setText(tempString);
			tempTextView.setText(temp + "\u00B0");
		}

		if (probeTemperature[0] != 0) {
			probeTempText.setTextColor(0xFFFFFFFF);
			// The probe tab shows a value only while the probe is switched on, and "Optional" in
			// gray otherwise. The doneness dial shows any non-zero target either way.
			if (useProbe) {
				probeTempText.setText(probeTemp + "\u00B0");
				probeTempTextView.setText(probeTemp + "\u00B0");
			} else {
				probeTempText.setText("Optional");
				probeTempText.setTextColor(unclickableGray);
			}
			donenessTempDialText.setText(probeTemp + "\u00B0");
		} else {
			probeTempText.setText("Optional");
			probeTempText.setTextColor(unclickableGray);
		}
		updateDonenessTemp();
	}

	/**
	 * Writes the doneness text only in guided cooking for Meat, Poultry or Seafood. modePosition
	 * is tested first, so currCatagory is read only in guided mode. Seafood gets the temperature
	 * without a doneness name.
	 */
	private void updateDonenessTemp() {
		int probeTemp;
		if (owner.isFahrenheit()) {
			probeTemp = probeTemperature[0];
		} else {
			probeTemp = UtilityFuncs.ferToCel(probeTemperature[0]);
		}
		if (modePosition == 4 &&(currCatagory.equals("Meat") || currCatagory.equals("Seafood") || currCatagory.equals("Poultry"))){
			String donenessString = "";
			if (!currCatagory.equals("Seafood")) {
				donenessString = guidedCookingConstraints.getDonenessName(probeTemperature[0]);
			}
			donenessTempText.setText(probeTemp + "\u00B0 " + donenessString);
		}
	}

	/**
	 * Fills one option page with its title, description and tinted image, then starts its frame
	 * animation. The animation resource must produce an AnimationDrawable background or the cast
	 * fails.
	 */
	private void setupSubScreen(final View subScreen, int position) {
		((TextView) subScreen.findViewById(R.id.option_name))
				.setText(title[modePosition][position]);
		((TextView) subScreen.findViewById(R.id.option_desc))
				.setText(desc[modePosition][position]);
		ImageView image = (ImageView) subScreen
				.findViewById(R.id.option_image);
		image.setImageResource(titleImages[modePosition][position]);
		image.setColorFilter(Color.parseColor("#656565"),
				PorterDuff.Mode.SRC_ATOP);
		View animation = subScreen.findViewById(R.id.animation);
		animation
				.setBackgroundResource(animations[modePosition][position]);
		AnimationDrawable aDrawable = (AnimationDrawable) animation
				.getBackground();
		aDrawable.start();
	}

	/**
	 * Reads the title that setupSubScreen wrote into the option page, so that page must have been
	 * filled for the current mode.
	 */
	private String getModeOptionName() {
		return ((TextView) subScreenGroup.getChildAt(modeOptionPosition)
				.findViewById(R.id.option_name)).getText().toString();
	}

	/**
	 * The oven temperature moves in steps of 5 from 100 up to getMaxTemp. The limit is read when
	 * each press starts, so it follows the current mode. openNormalMode calls this each time,
	 * replacing the listeners.
	 */
	public void setupTempDial() {
		final View tempUp = topView.findViewById(R.id.temp_up);
		final View tempDown = topView.findViewById(R.id.temp_down);
		tempUp.setOnTouchListener(new OnTouchListener() {
			private MoveValueThread moveThread;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press starts repeating steps, and lifting or a cancel stops them. Other
					// events are not consumed.
					moveThread = new MoveValueThread(temperature,
							5,  1.5f, .02F,
							100, getMaxTemp());
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		tempDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(temperature, -5, 1.5f,.02F, 100, getMaxTemp());
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		updateTimeButton();
	}

	/**
	 * Upper limit for the oven temperature: 475 for CONV_SEAR, 150 for Defrost (position 6) or
	 * Dehydrate (position 8), and 550 otherwise.
	 */
	protected int getMaxTemp() {
		return selectedMode == CONV_SEAR? 475 : isLowTempType() ? 150 : 550;
	}

	private boolean isLowTempType() {
		return modePosition == 6 || modePosition == 8;
	}

	/**
	 * Shows zero-padded "HH:MM" on the cook time and guided time tabs, and unpadded values on the
	 * dial. For example, 2 h 5 min appears as "02:05".
	 */
	private void updateTimeButton() {
		String hrsPortion = "" + timeHrs[0];
		if (timeHrs[0] < 10) {
			hrsPortion = "0" + hrsPortion;
		}
		String minsPortion = "" + timeMins[0];
		if (timeMins[0] < 10) {
			minsPortion = "0" + minsPortion;
		}
		timeHrsTextView.setText(timeHrs[0] + " hrs");
		timeMinsTextView.setText(timeMins[0] + " mins");
		timeText.setTextColor(0xFFFFFFFF);
		timeText.setText(hrsPortion + ":" + minsPortion);
		guidedTimeText.setTextColor(0xFFFFFFFF);
		guidedTimeText.setText(hrsPortion + ":" + minsPortion);
		// A zero time shows "Optional" in gray on the cook time tab and leaves the guided time tab
		// blank.
		if (timeHrs[0] == 0 && timeMins[0] == 0) {
			timeText.setText("Optional");
			timeText.setTextColor(unclickableGray);
			guidedTimeText.setText("");
		}
	}

	/**
	 * Delay start dials: hours 0 to 23 and minutes 0 to 59, in steps of 1. Each step refreshes the
	 * delay text through MoveValueThread.
	 */
	public void makeDelayTimeDial() {
		final View delay_cook_minsUp = topView
				.findViewById(R.id.delay_cook_mins_up);
		final View delay_cook_minsDown = topView
				.findViewById(R.id.delay_cook_mins_down);
		final View delay_cook_hrsUp = topView
				.findViewById(R.id.delay_cook_hrs_up);
		final View delay_cook_hrsDown = topView
				.findViewById(R.id.delay_cook_hrs_down);
		delay_cook_minsUp.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(delayStartMins, 1, 1.5f, .02F, 0, 59);
					moveThread.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		delay_cook_minsDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(delayStartMins, -1, 1.5f, .02F, 0, 59);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
		delay_cook_hrsUp.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(delayStartHrs, 1, 1.5f, .02F, 0 , 23);
					moveThread.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		delay_cook_hrsDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(delayStartHrs, -1, 1.5f, .02F, 0, 23);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
	}

	/**
	 * Cook time dials: hours 0 to 12 and minutes 0 to 59, in steps of 1.
	 */
	public void makeTimeDial() {
		final View cook_minsUp = topView.findViewById(R.id.cook_mins_up);
		final View cook_minsDown = topView.findViewById(R.id.cook_mins_down);
		final View cook_hrsUp = topView.findViewById(R.id.cook_hrs_up);
		final View cook_hrsDown = topView.findViewById(R.id.cook_hrs_down);
		cook_minsUp.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(timeMins, 1, 1.5f, .02F,
							0, 59);
					moveThread.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		cook_minsDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(timeMins, -1, 1.5f, .02F,
							0, 59);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
		cook_hrsUp.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(timeHrs, 1, 1.5f, .02F, 0,
							12);
					moveThread.start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					break;
				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
		cook_hrsDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moveThread = new MoveValueThread(timeHrs, -1, 1.5f, .02F, 0,
							12);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
	}

	/**
	 * The dial text starts at 160 in Fahrenheit, or 71 in Celsius, which is 160 converted and
	 * truncated.
	 */
	public void makeProbeDial() {
		if (owner.isFahrenheit()) {
			probeTempTextView.setText("160\u00B0");
		} else {
			probeTempTextView.setText("71\u00B0");
		}
		final View probe_tempUp = topView.findViewById(R.id.probe_temp_up);
		final View probe_tempDown = topView.findViewById(R.id.probe_temp_down);
		probe_tempUp.setOnTouchListener(new OnTouchListener() {
			private MoveValueThread moveThread;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Pressing an arrow with the probe off switches it on first. The switch
					// listener then sets useProbe, so the value being changed is sent.
					if (!probeToggleButton.isChecked()) {
						probeToggleButton.performClick();
						probeToggleButton.setChecked(true);
					}
					if (probeTemperature[0] == 0) {
						probeTemperature[0] = 160;
					}

					// The probe target steps by 5 between 125 and 185. It starts from 160 when it
					// was 0.
					moveThread = new MoveValueThread(probeTemperature, 5, 1.5f,
							.02F, 125, 185);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
		probe_tempDown.setOnTouchListener(new OnTouchListener() {

			private MoveValueThread moveThread;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean consumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!probeToggleButton.isChecked()) {
						probeToggleButton.performClick();
						probeToggleButton.setChecked(true);
					}
					if (probeTemperature[0] == 0) {
						probeTemperature[0] = 160;
					}

					moveThread = new MoveValueThread(probeTemperature, -5,
							1.5f, .02F, 125, 185);
					moveThread.start();
					consumed = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					moveThread.end();
					consumed = true;
					break;
				default:
					break;
				}
				return consumed;
			}
		});
	}

	/**
	 * The mode summary chip takes its text from modeArray at modePosition.
	 */
	public void updateModeType() {
		modeChoiceText.setText("\u00B0 " + modeArray[modePosition]);
	}

	public void updateModeOptionType() {
		modeOptionChoiceText.setText("\u00B0 " + getModeOptionName());
	}

	/**
	 * Hides every guided-only tab. executeModeClickAt calls this before any mode opens, and the
	 * guided back arrow calls it too.
	 */
	public void hideGuidedButtons() {
		guidedDonenessSection.setVisibility(View.GONE);
		guidedPansizeSection.setVisibility(View.GONE);
		guidedCooktimeSection.setVisibility(View.GONE);
		weightSection.setVisibility(View.GONE);
	}

	/**
	 * Accordion tab handler. It remembers whether its screen was open, collapses every tab, and
	 * then either leaves its own tab closed with the view scrolled to the top, or reopens it,
	 * scrolls to scrollAmount and shows the open styling. At most one tab is therefore open after
	 * a click.
	 */
	class MenuButtonClickListener implements OnClickListener {
		private View button;
		protected View screen;
		private ImageView delta;
		private int scrollAmount;

		/**
		 * Views are looked up in topView when the listener is built, so it must be created after
		 * makeForeground.
		 */
		public MenuButtonClickListener(View button, int screenId, int deltaId,
				int scrollAmount) {
			this.button = button;
			this.screen = topView.findViewById(screenId);
			this.delta = (ImageView) topView.findViewById(deltaId);
			this.scrollAmount = scrollAmount;
		}

		@Override
		public void onClick(View view) {
			if (!measuring) {
				// Read before closeEverything, which hides every screen, this one included.
				int vis = screen.getVisibility();
				closeEverything();
				mainView.invalidate();
				if (vis == View.VISIBLE) {
					mainView.setScrollY(0);
					screen.setVisibility(View.GONE);
					button.setBackgroundColor(closedColor);
					delta.setImageResource(R.drawable.delta_right);
					openScreenSize = 0;
				} else {
					mainView.setScrollY(scrollAmount);
					screen.setVisibility(View.VISIBLE);
					button.setBackgroundResource(R.drawable.shadow_tab);
					delta.setImageResource(R.drawable.down_arrow);
				}
			}
		}
	}

	/**
	 * Start is always enabled here. Delay start follows canDelayStart and save follows
	 * canSaveMyModes.
	 */
	public void enableStart() {
		start.setClickable(true);
		start.setAlpha(1.0f);
		if (canDelayStart()) {
			delayStart.setClickable(true);
			delayStart.setAlpha(1.0f);
		} else {
			delayStart.setClickable(false);
			delayStart.setAlpha(0.8f);
		}
		if (canSaveMyModes()) {
			saveToMyModes.setClickable(true);
			saveToMyModes.setAlpha(1.0f);
		} else {
			saveToMyModes.setClickable(false);
			saveToMyModes.setAlpha(0.8f);
		}

	}

	/**
	 * A saved My Mode cannot be saved again as a new one.
	 */
	private boolean canSaveMyModes() {
		return modePosition != 5;
	}

	/**
	 * Broil Modes (2), Warm/Hold (7) and Proof (9) cannot be started with a delay.
	 */
	private boolean canDelayStart() {
		boolean canDelayStart = true;
		if (modePosition == 2 || modePosition == 7 || modePosition == 9) {
			canDelayStart = false;
		}
		return canDelayStart;
	}

	/**
	 * Sets the cook time from the weight when the recipe's time rule for the current probe target
	 * starts with 'C'. The first run of digits in that string is the minutes per pound. For
	 * example, "C20" with 3 lbs 8 ozs gives 3.5 * 20 = 70 minutes, shown as 1 h 10 min. The string
	 * must contain a digit, or group throws IllegalStateException.
	 */
	private void updateWeightTime() {
		String multiplier = guidedCookingConstraints.getTimeMulAt(probeTemperature[0]);
		Pattern intsOnly = Pattern.compile("\\d+");
		Matcher makeMatch = intsOnly.matcher(multiplier);
		makeMatch.find();
		String multiplierVal = makeMatch.group();
		if (multiplier.charAt(0) == 'C') {
			int mul = Integer.parseInt(multiplierVal);
			int minutes = (int) ((weightLbs[0] + weightOzs[0] / 16F) * mul);
			timeHrs[0] = minutes / 60;
			timeMins[0] = minutes % 60;
			updateTimeButton();
		}
	}

	// Quick Start
	public static void doQuickstart() {
		// The next create reads this flag, loads MainActivity's quick mode and temperature, and
		// clears it.
		isQuickStart = true;
		
	}
	
	/**
	 * Entry point for choosing a mode, whether clicked or restored. It clears the guided tabs,
	 * sets the position with option 0 and its mode code, then opens guided cooking, My Modes or a
	 * normal mode.
	 */
	public void executeModeClickAt(int position) {
		hideGuidedButtons();

		tempButton.setClickable(true);

		modePosition = position;
		modeOptionPosition = 0;
		selectedMode = modeNum[modePosition][modeOptionPosition];		
		if (position == 4) {
			setupGuidedCookingCatagories();
			openGuidedCooking();
		} else if (position == 5) {
			openMyModesCooking();
		} else {
			openNormalMode(position);
		}
	}

	/**
	 * Shows the recipe tab in place of the option, temperature, cook time and probe tabs, and
	 * turns delay start off. It then opens the category list. The probe switch is set on so each
	 * recipe starts probe-based.
	 */
	private void openGuidedCooking() {
		myModesSection.setVisibility(View.GONE);
		menuOptionButton.setAlpha(1.0f);
		menuOptionSection.setVisibility(View.VISIBLE);
		modeOptionSection.setVisibility(View.GONE);

		tempSection.setVisibility(View.GONE);
		cookTimeSection.setVisibility(View.GONE);
		probeTempSection.setVisibility(View.GONE);

		menuOptionButton.setClickable(true);
		tempButton.setClickable(true);
		cookTimeButton.setClickable(true);
		probeTempButton.setClickable(true);

		delayStart.setClickable(false);
		delayStart.setAlpha(0.8f);
		resetDelayStart(); 

		modeAdapter.notifyDataSetChanged();
		menuOptionButton.performClick();
		ImageView image = (ImageView) topView.findViewById(R.id.mode_image);
		image.setImageResource(titleImages[modePosition][0]);
		image.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
		modeChoice.setVisibility(View.VISIBLE);
		modeChoiceText.setText("\u00B0 Guided Cooking");
		modeOptionChoice.setVisibility(View.GONE);
		menuOptionChoice.setVisibility(View.GONE);

		guidedProbeToggleButton.setChecked(true);
	}

	/**
	 * Shows the saved modes tab in place of the other tabs, with every other tab unclickable and
	 * delay and save turned off. The tabs are refilled when a row is picked. setupMyModes ends by
	 * disabling start until that happens.
	 */
	private void openMyModesCooking() {
		menuOptionSection.setVisibility(View.GONE);
		myModesButton.setAlpha(1.0f);
		myModesSection.setVisibility(View.VISIBLE);
		modeOptionSection.setVisibility(View.GONE);

		tempSection.setVisibility(View.GONE);
		cookTimeSection.setVisibility(View.GONE);
		probeTempSection.setVisibility(View.GONE);

		modeOptionButton.setAlpha(1.0f);
		tempButton.setAlpha(1.0f);
		cookTimeButton.setAlpha(1.0f);
		probeTempButton.setAlpha(1.0f);

		modeOptionButton.setClickable(false);
		menuOptionButton.setClickable(false);
		tempButton.setClickable(false);
		cookTimeButton.setClickable(false);
		probeTempButton.setClickable(false);
		ImageView image = (ImageView) topView.findViewById(R.id.mode_image);

		image.setImageResource(titleImages[modePosition][0]);
		image.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
		modeChoice.setVisibility(View.VISIBLE);
		modeChoiceText.setText("\u00B0 My Modes");
		delayStart.setClickable(false);
		delayStart.setAlpha(0.8f);
		saveToMyModes.setClickable(false);
		saveToMyModes.setAlpha(0.8f);
		resetDelayStart();
		setupMyModes();

		modeAdapter.notifyDataSetChanged();
		myModesButton.performClick();
	}

	/**
	 * Shows the tabs for a normal mode and enables start. The option tab is opened before
	 * updateModeOption fills its pages. adjustVisibleTabs runs after the generic visibility is set
	 * so its per-mode hiding wins.
	 */
	public void openNormalMode(int position) {
		myModesSection.setVisibility(View.GONE);
		modeOptionSection.setVisibility(View.VISIBLE);
		menuOptionSection.setVisibility(View.GONE);

		tempSection.setVisibility(View.VISIBLE);
		cookTimeSection.setVisibility(View.VISIBLE);
		probeTempSection.setVisibility(View.VISIBLE);

		modeOptionButton.setAlpha(1.0f);
		tempButton.setAlpha(1.0f);
		cookTimeButton.setAlpha(1.0f);
		probeTempButton.setAlpha(1.0f);

		resetDelayStart();
		enableStart();

		modeOptionButton.setClickable(true);
		tempButton.setClickable(canTempChange(modeNum[modePosition][0]));
		cookTimeButton.setClickable(true);
		probeTempButton.setClickable(true);

		modeAdapter.notifyDataSetChanged();
		modeOptionButton.performClick();
		updateModeOption();
		setupTempDial();
		// For example, Broil Modes hides both the probe and cook time tabs, and Proof hides only
		// cook time.
		adjustVisibleTabs();
		ImageView image = (ImageView) topView.findViewById(R.id.mode_image);

		image.setImageResource(titleImages[modePosition][0]);
		image.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
		modeChoice.setVisibility(View.VISIBLE);

		modeOptionChoice.setVisibility(View.GONE);
		updateModeType();
		updateModeOptionType();
	}

	/**
	 * Hides the delay tab and zeroes it. updateDelayText then clears isDelayStart.
	 */
	private void resetDelayStart() {
		delayStartButton.setVisibility(View.GONE);
		delayStartHrs[0] = 0;
		delayStartMins[0] = 0;
		updateDelayText();
		delayStartSection.setVisibility(View.GONE);
	}

	/**
	 * The probe tab shows only for Pure Convection, Bake Modes and Roast Modes (positions 0, 1 and
	 * 3). Cook time is hidden for Broil Modes (2) and Proof (9).
	 */
	protected void adjustVisibleTabs() {
		probeTempSection.setVisibility(modePosition <= 3 && modePosition != 2? View.VISIBLE
				: View.GONE);
		cookTimeSection.setVisibility(modePosition == 2 || modePosition == 9? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Sent with the start command. The count-up and count-down buttons in initViews flip it.
	 */
	protected boolean isCountDown = true;
	protected boolean isDelayStart;
	/**
	 * One-element arrays so the delay dial's MoveValueThread can change them in place.
	 */
	protected int[] delayStartHrs = new int[] { 0 };
	protected int[] delayStartMins = new int[] { 0 };

	/**
	 * The next create reads this flag, opens the running oven's mode for a temperature change, and
	 * clears it.
	 */
	public static void doChangeTemp() {
		changeTempNextRun = true;
	}

	/**
	 * The row id of the My Mode being renamed, or -1 when a new one is being saved.
	 */
	private long myModeEditId;
	/**
	 * Its order defines modePosition. The rows of the description, title, image, animation,
	 * temperature and mode tables must follow it.
	 */
	private String modeArray[] = new String[] { "Pure Convection", "Bake Modes",
			"Broil Modes", "Roast Modes", "Guided Cooking", "My Modes", "Defrost", "Warm/Hold", "Dehydrate", "Proof" }; 
	private ArrayAdapter<String> mymodesAdapter;
	/**
	 * The list position drawn in the highlight colour, or -1 when no saved mode is chosen.
	 */
	private int selectedMyModePosition;

	/**
	 * Must run off the UI thread; both callers start a new Thread for it. It polls myModesName
	 * every 100 ms until the dialog's OK or its cancelling (Cancel, Back, a touch outside) sets
	 * it. On the UI thread the loop would block the dialog it waits for. "" means the dialog is
	 * still open.
	 */
	private void showMyModesPopup() {
		// Cleared before the dialog opens so the loop below waits for this dialog's answer rather
		// than an earlier one.
		myModesName = "";
		Runnable dialogRun = new Runnable() {
			@Override
			public void run() {
				simpleInputDialog();
			}
		};
		owner.runOnUiThread(dialogRun);

		while (myModesName.equals("")) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!myModesName.equals("\u00B0")) { // the degree sign marks a cancelled dialog
			// myModeEditId is a row id when editing, -1 for a new mode. Only an edit refreshes
			// the list, and that refresh is posted to the UI thread.
			if (myModeEditId > 0) {
				processMyModes(myModeEditId);
				Runnable updateMyModes = new Runnable() {
					@Override
					public void run() {
						setupMyModes();
					}
				};
				owner.runOnUiThread(updateMyModes);
			} else {
				processMyModes(-1);
			}
		}
	}

	/**
	 * Written by the dialog on the UI thread and polled by the thread running showMyModesPopup. ""
	 * means the dialog is still open, the degree sign means it was cancelled, and any other value
	 * is the accepted name.
	 */
	String myModesName;

	/**
	 * Builds the name dialog on the UI thread. OK stores a valid name in myModesName and closes
	 * the dialog, while every way of cancelling stores the degree sign.
	 */
	public void simpleInputDialog(){
		final Dialog dialog = new Dialog(owner);
		// Without a hardware keyboard, the soft keyboard is asked to show with the dialog.
		if (!owner.isHardwareKeyboardAvailable()) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mymodes_dialog);
		final EditText input = (EditText) dialog.findViewById(R.id.mymodesText);
		// When renaming, the dialog is preloaded with the row's current name. Any failure reading
		// the row is printed and the field is left empty.
		if (myModeEditId != -1) {
			try {
				myModesDbHelper.open();
				Cursor cursor = myModesDbHelper.getCertainModes("_id=" + myModeEditId);
				cursor.moveToFirst();
				String modeName = cursor.getString(cursor.getColumnIndex("mode_name"));
				cursor.close();
				input.setText(modeName);
				// The original name is kept as the tag, so saving an edit under its unchanged name
				// is not refused as a duplicate.
				input.setTag(modeName);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			myModesDbHelper.close();
		}
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Names are trimmed and stripped of apostrophes before validation. Empty names and
				// names of other saved modes are refused, and the dialog stays open.
				String name = cleanName(input.getText().toString().trim());
				if (name.equals("")) {
					owner.showToast("Please enter a name.");
				} else {
					myModesDbHelper.open();
					boolean containsName = myModesDbHelper.containsName(name) && !name.equals(input.getTag());
					myModesDbHelper.close();
					if (containsName) {
						owner.showToast("A mode with this name already exists. Please enter a unique name.");
					} else {
						myModesName = name;
						dialog.cancel();
					}
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The degree sign tells the waiting thread the dialog was cancelled.
				myModesName = "\u00B0";
				dialog.cancel();
			}
		});
		// Back or a touch outside cancels the dialog as Cancel does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface cancelled) {
				if (myModesName.equals("")) {
					myModesName = "\u00B0";
				}
			}
		});
		dialog.show();
	}

	/**
	 * Writes the current selection under myModesName: the mode code, the Fahrenheit temperature,
	 * cook time and delay in seconds, and the probe target only when useProbe is set. The name is
	 * passed for both name fields.
	 */
	public void processMyModes(long myModeId){
		// Any id above -1 updates that row. Otherwise a row is inserted and then updated with the
		// same values. If the insert fails (-1) or throws (0 stays), no update is made and the toast
		// says the mode was not saved.
		boolean update = myModeId > -1;
		long newRowId = 0;
		myModesDbHelper.open();
		if (!update) {
			try {
				newRowId = myModesDbHelper.insertMode(null, myModesName,
						selectedMode, myModesName, temperature[0],
						getCooktimeSec(), useProbe? probeTemperature[0] : 0, getDelayTime());
			} catch (Exception e) {
			}
			if (newRowId > 0) {
				myModesDbHelper.updateMode(newRowId, myModesName, selectedMode,
						myModesName, temperature[0], getCooktimeSec(), useProbe? probeTemperature[0] : 0, 
								getDelayTime());
			}
		} else {
			myModesDbHelper.updateMode(myModeId, myModesName, selectedMode,
					myModesName, temperature[0], getCooktimeSec(), useProbe? probeTemperature[0] : 0, getDelayTime());
		}
		myModesDbHelper.close();
		owner.showToast(update || newRowId > 0 ? "Mode Saved" : "The mode could not be saved.");
	}

	/**
	 * Drops every apostrophe and keeps all other characters, so "Sunday's Roast" becomes "Sundays
	 * Roast". An empty input returns "".
	 */
	private String cleanName(String name) {
		String newName = "";
		for (char character : name.toCharArray()) {
			if (character != '\'') {
				newName += character;
			}
		}
		return newName;
	}

	/**
	 * Reads every saved mode into parallel arrays indexed by list position, then closes the cursor
	 * and the database before the list is drawn. The click handlers read those arrays. The
	 * selection is reset and start disabled until a row is picked.
	 */
	private void setupMyModes() {
		myModesList = (ListView) topView.findViewById(R.id.mymodes_list);

		myModesDbHelper.open();
		Cursor cursor = myModesDbHelper.getAllModes();
		String[] mymodesArray = new String[cursor.getCount()];

		final long[] mymodesId = new long[cursor.getCount()];
		final int[] mymodesMode = new int[cursor.getCount()];
		final int[] mymodesTemp = new int[cursor.getCount()];
		final int[] mymodesCooktime = new int[cursor.getCount()];
		final int[] mymodesProbeTemp = new int[cursor.getCount()];
		final int[] mymodesDelayTime = new int[cursor.getCount()];

		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			mymodesId[i] = cursor.getLong(cursor.getColumnIndex("_id"));
			mymodesArray[i] = cursor.getString(cursor.getColumnIndex("mode_name"));
			mymodesMode[i] = cursor.getInt(cursor.getColumnIndex("mode"));
			mymodesTemp[i] = cursor.getInt(cursor.getColumnIndex("temp"));
			mymodesCooktime[i] = cursor.getInt(cursor.getColumnIndex("cook_time"));
			mymodesProbeTemp[i] = cursor.getInt(cursor.getColumnIndex("probe_temp"));
			mymodesDelayTime[i] = cursor.getInt(cursor.getColumnIndex("delay_time"));
			cursor.moveToNext();
		}
		cursor.close();

		myModesDbHelper.close();
		mymodesAdapter = new ArrayAdapter<String>(owner,
				R.layout.mymodes_list_item, mymodesArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewGroup row = (ViewGroup) (convertView != null? 
					convertView : owner.getLayoutInflater().inflate(R.layout.mymodes_list_item, null));
				TextView text = (TextView) row.findViewById(R.id.mymodes_name);
				text.setText(myModesList.getItemAtPosition(position).toString());

				TextView smallText = (TextView) row.findViewById(R.id.mymodes_desc);
				String smallString = modeToName.get(mymodesMode[position]) + " at " + mymodesTemp[position] + "\u00B0";

				// Stored times are in seconds. For a Bake row at 350 with 5400 s cook time and
				// 1800 s delay, the summary reads "Bake at 350°", then "1Hrs 30Mins", then "Delay
				// Start: 30Mins", each on its own line.
				int cooktimeMins = mymodesCooktime[position] / 60;
				int hrs = cooktimeMins / 60;
				int mins = cooktimeMins % 60;

				if (hrs > 0) {
					smallString += "\n" + hrs + "Hrs ";
				}
				if (mins > 0) {
					smallString += mins + "Mins";
				}
				int probeTemp = mymodesProbeTemp[position];
				if (probeTemp > 0) {
					smallString += "\nProbe: " + probeTemp + "\u00B0";
				}
				int delayTimeMins = mymodesDelayTime[position] / 60;
				if (delayTimeMins > 0) {
					hrs = delayTimeMins / 60;
					mins = delayTimeMins % 60;
					smallString += "\nDelay Start: ";
					if (hrs > 0) {
						smallString += hrs + "Hrs ";
					}
					if (mins > 0) {
						smallString += mins + "Mins";
					}
				}
				smallText.setText(smallString);
				if (selectedMyModePosition == position) {
					text.setTextColor(openColor);
				} else {
					text.setTextColor(0xFF000000);
				}
				return row;
			}
		};
		selectedMyModePosition = -1;
		// A long press first clicks the row so its settings are loaded, then offers edit or delete
		// for that row's id.
		myModesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				myModesList.performItemClick(
						myModesList.getAdapter().getView(position, null,
                                null), position, myModesList.getAdapter()
                        .getItemId(position));
				showMyModesContextDialog(mymodesId[position]);
				return false;
			}
		});
		// Loads the chosen row into the shared state and shows only the tabs that hold a value.
		// The mode code comes from the row, not from the option pages.
		myModesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				selectedMyModePosition = position;
				enableStart();

				selectedMode = mymodesMode[position];
				temperature[0] = mymodesTemp[position];
				modeOptionChoice.setVisibility(View.VISIBLE);
				modeOptionChoiceText.setText("\u00B0 "+ modeToName.get(selectedMode));
				selectedMyMode = myModesList.getItemAtPosition(position).toString();
				int cooktimeMins = mymodesCooktime[position] / 60;

				timeHrs[0] = cooktimeMins / 60;
				timeMins[0] = cooktimeMins % 60;
				probeTemperature[0] = mymodesProbeTemp[position];

				// A stored probe target of 0 means no probe.
				useProbe = probeTemperature[0] > 0;
				int delayTimeMins = mymodesDelayTime[position] / 60;

				// A stored delay of at least one minute is restored into the dial and tab.
				// Otherwise the delay is cleared.
				if (delayTimeMins > 0) {
					delayStartButton.setVisibility(View.VISIBLE);
					isDelayStart = true;
					delayStartHrs[0] = delayTimeMins / 60;
					delayStartMins[0] = delayTimeMins % 60;
					updateDelayText();
					delayStartSection.setVisibility(View.VISIBLE);
				} else {
					resetDelayStart();
				}

				updateTemperatureButton();
				updateTimeButton();

				modeOptionSection.setVisibility(View.VISIBLE);
				modeButton.setVisibility(View.VISIBLE);
				tempSection.setVisibility(View.VISIBLE);
				tempButton.setVisibility(View.VISIBLE);
				cookTimeSection.setVisibility(cooktimeMins > 0? View.VISIBLE : View.GONE);
				cookTimeButton.setVisibility(cooktimeMins > 0? View.VISIBLE : View.GONE);
				probeTempSection.setVisibility(useProbe? View.VISIBLE : View.GONE);
				probeTempButton.setVisibility(useProbe? View.VISIBLE : View.GONE);

				// The highlight is redrawn 100 ms later on the UI thread, so the list picks up the
				// new selectedMyModePosition.
				Thread updateListThread = new Thread() {
					@Override
					public void run() {
						Runnable updateList = new Runnable() {
							@Override
							public void run() {
								mymodesAdapter.notifyDataSetChanged();
							}
						};
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						owner.runOnUiThread(updateList);
					}
				};
				updateListThread.start();
			}
		});
		myModesList.setAdapter(mymodesAdapter);

		disableStart();
	}

	/**
	 * Name of the chosen saved mode, sent with the start command.
	 */
	protected String selectedMyMode;

	/**
	 * Edit and delete act on the given row id. Every button closes this dialog.
	 */
	private void showMyModesContextDialog(final long mymodesId) {
		final Dialog dialog = new Dialog(owner);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mymodes_context_dialog);
		Button edit = (Button) dialog.findViewById(R.id.edit);
		Button delete = (Button) dialog.findViewById(R.id.delete);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		// Renaming goes through showMyModesPopup, which polls, so it runs on a new thread with
		// myModeEditId set to this row.
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Thread dialogThread = new Thread() {
					@Override
					public void run() {
						myModeEditId = mymodesId;
						showMyModesPopup();
					}
				};
				dialogThread.start();
				dialog.cancel();
			}
		});
		// The row is deleted and the list rebuilt from the database, which also resets the
		// selection and disables start.
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				myModesDbHelper.open();
				myModesDbHelper.deleteMode(mymodesId);
				myModesDbHelper.close();
				setupMyModes();
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Switches guided timing between the probe and the clock. Off: Meat and Poultry open the
	 * weight tab and time from weight, while Seafood takes the recipe's flat cook time in minutes.
	 * On: the cook time is cleared and the weight tab is dimmed and unclickable.
	 */
	public void toggleDonenessProbe(boolean checked) {
		if (!checked) {
			if (!currCatagory.equals("Seafood")) {
				topView.findViewById(R.id.weight_section).setVisibility(View.VISIBLE);
				setupWeightScreen();
				weightButton.setClickable(true);
				weightButton.performClick();
			} else {
				// The flat time goes only into the minutes field, with hours left as they were.
				timeMins[0] = guidedCookingConstraints.getFlatCookTime();
				updateTimeButton();
			}
			guidedDonenessSection.setClickable(true);
		} else {
			timeHrs[0] = 0;
			timeMins[0] = 0;
			updateTimeButton();
			weightChoiceText.setText("");
			weightButtonText.setTextColor(unclickableGray);
			((ImageView) topView.findViewById(R.id.weight_delta))
			.setColorFilter(unclickableGray, PorterDuff.Mode.SRC_ATOP);
			weightButton.setClickable(false);
		}
	}

	/**
	 * Press-and-hold repeater. Each pass posts one step to the UI thread, which also refreshes
	 * every display, and then sleeps for a time that shrinks the longer the press lasts. It stops
	 * when end is called or when the next step would leave the minimum to maximum range.
	 */
	class MoveValueThread extends Thread {
		private boolean stop = false;
		private int[] changedValue;
		private int stepSize;
		private float base;
		private float minBetween;
		private int maxValue;
		private int minValue;

		public MoveValueThread(int[] changedValue, int stepSize, float base,
				float minBetween, int minValue, int maxValue) {
			this.changedValue = changedValue;
			this.stepSize = stepSize;
			this.base = base;
			this.minBetween = minBetween;
			this.maxValue = maxValue;
			this.minValue = minValue;
		}

		@Override
		public void run() {
			// Hold time is measured from this start to speed up the steps.
			long start = new Date().getTime();
			while (!stop) {
				// Checked on this thread to stop the loop at a limit. The posted step checks
				// again, because several steps may be queued before one runs.
				if (changedValue[0] + stepSize > maxValue
						|| changedValue[0] + stepSize < minValue) {
					break;
				}
				Runnable moveRun = new Runnable() {
					@Override
					public void run() {
						if (changedValue[0] + stepSize <= maxValue
								&& changedValue[0] + stepSize >= minValue) {
							changedValue[0] += stepSize;
							updateTemperatureButton();
							updateTimeButton();
							updateWeightButton();
							updateDelayText();
						}
					}
				};
				owner.runOnUiThread(moveRun);
				// Steps per second grow as base*t^2 + 2|step|*t + |step|, rounded down to a
				// multiple of |step|, and the sleep is |step| divided by that. For step 5 and base
				// 1.5: at t = 0 the rate is 5, giving 1 s; at t = 1 it is 16.5, rounded to 15,
				// giving 0.33 s; at t = 3 it is 48.5, rounded to 45, giving 0.11 s. The rate never
				// drops below |step|, so the division is never by zero.
				float timeSinceStart = (new Date().getTime() - start) / 1000F;
				float velo = base * timeSinceStart * timeSinceStart + 2 * Math.abs(stepSize)
						* timeSinceStart + Math.abs(stepSize);
				velo -= velo % Math.abs(stepSize);
				Log.d("MainMenu", "velo = " + velo);
				float secondsPerPress = Math.abs(stepSize) / velo;
				try {
					// The sleep never goes below minBetween seconds, so 0.02 caps the rate at 50
					// steps per second.
					Thread.sleep((long) Math.max(minBetween * 1000,secondsPerPress * 1000));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Read by run at the top of each pass, so one more step may still be posted after this is
		 * called.
		 */
		public void end() {
			stop = true;
		}
	}

	/**
	 * Each touch restarts the 30-second idle countdown. The prepare message is resent only once
	 * the counter has dropped below 28, about three ticks after the last reset, so rapid touches
	 * do not send it each time.
	 */
	@Override
	public void onTouch() {
		if (tillTimeout < 28) {
			owner.getRemote().sendPrepOven();
		}
		tillTimeout = 30;
	}
}
