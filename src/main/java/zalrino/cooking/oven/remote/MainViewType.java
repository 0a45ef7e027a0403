package zalrino.cooking.oven.remote;

/**
 * Code to generate the necessary identifiers for main views.
 * Every time a new main view is instantiated, one of these
 * values should be written to the stack in order to provide
 * backwards navigation.
 */

public enum MainViewType {
	/**
	 * A new main view needs a constant here so it can be pushed for back navigation.
	 */
	ConnectionScreen,
	SearchOven,
	HomeScreen,
	MainMenu,
	ActiveCooking,
	Timer,
	Preferences,  // Oven Preferences Menu
	Help,
	Tutorial,
	TimerInput,
	About,
	QuickStart,
	UnitSettings,
	EnergySaving,
	PairRemote,
	Wallpaper,
	SpeechView
}
