/*
 * Drives the home screen. create inflates its layout into the owner's fragment area, wires the
 * menu, timer, settings and quick-start buttons to view switches, and relabels the oven menu
 * buttons from the singleness and range flags. A background thread posts that relabeling to the UI
 * thread every two seconds while homeScreenActive is true, and finish clears the flag so the loop
 * ends at its next check. The oven menu and quick-start buttons act only when owner.doPrepWork
 * returns true.
 */
package zalrino.cooking.oven.remote;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Controller for the home screen.  The back key
 * sends the app to the background instead of
 * navigating back, except in demo mode.
 */
class HomeScreenActivity extends MainViewBase {

    /**
     * @param act The context
     */
    public HomeScreenActivity(MainActivity act) {
        super(act);
    }

    public void finish() {
        homeScreenActive = false;
        super.finish();
    }

    /**
     * Order matters here. The layout must be added before initButtons and the findViewById calls
     * can find its views, and both menu fields must be set before the first updateSingleness call.
     */
    public void create() {
        super.create();
        owner.listenToLocal();
        makeForeground();
        initButtons();
        owner.getButtonBar().setVisibility(View.INVISIBLE);
        lowerMenu = (TextView) owner.findViewById(R.id.lower_menu);
        upperMenu = (TextView) owner.findViewById(R.id.upper_menu);

        // The flag is set before the thread starts, so the loop runs at least once.
        homeScreenActive = true;
        updateSingleness();

        // Start runnable on a separate thread to update the home screen dynamically
        Thread thread = new Thread() {
            public void run() {
                Runnable sensing = new Runnable() {
                    @Override
                    public void run() {
                        updateSingleness();
                    }
                };

                while(homeScreenActive) {
                    // Views are changed only on the UI thread, so the update is posted there
                    // rather than run on this thread.
                    owner.runOnUiThread(sensing);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
        // Stopped by finish() clearing homeScreenActive; not joined
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // In demo mode, back resets demo and returns to the connection screen. Otherwise back
        // starts the launcher home as a new task, leaving this app in the background. Only back
        // is consumed; other keys keep their default handling.
        if (MainActivity.isDemoMode() && KeyEvent.KEYCODE_BACK == keyCode) {
            owner.resetDemoMode();
            owner.setMainView(MainViewType.ConnectionScreen);
        }
        else if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            owner.startActivity(startMain);
        }

        return KeyEvent.KEYCODE_BACK == keyCode;
    }

    public void updateSingleness(){

        // Show/hide lower oven based on singleness.
        lowerMenu.setVisibility((MainActivity.isSingle())? View.GONE : View.VISIBLE);
        // A single oven hides the lower button and reads "Oven Menu", and a double wall oven reads
        // "Upper Oven Menu". A double range overrides both labels with right and left.
        upperMenu.setText((MainActivity.isSingle())? "Oven Menu" : "Upper Oven Menu");
        if (MainActivity.isRange() && !MainActivity.isSingle()) {
            upperMenu.setText("Right Oven Menu");
            lowerMenu.setText("Left Oven Menu");
        }
    }

    private View topView;
    private TextView lowerMenu;
    private TextView upperMenu;

    /**
     * Volatile so the background loop sees the false that finish writes from another thread.
     */
    private volatile boolean homeScreenActive;

    private void makeForeground() {
        topView = owner.getLayoutInflater().inflate(R.layout.main_view_home, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topView.setLayoutParams(lp);
        owner.getFragSpace().addView(topView);
        owner.setTitle("Zalrino iQ");
    }

    private void initButtons() {
        owner.findViewById(R.id.upper_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(owner.doPrepWork()) {
                    // The oven type is stored statically in MainMenuActivity before the view
                    // switches, so the main menu opens for oven 1 here and for oven 2 from the
                    // lower button.
                    MainMenuActivity.setOvenType(1);
                    owner.setMainView(MainViewType.MainMenu);

                }
            }
        });

        owner.findViewById(R.id.lower_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner.doPrepWork()) {
                    MainMenuActivity.setOvenType(2);
                    owner.setMainView(MainViewType.MainMenu);
                }
            }
        });

        // The timer and settings buttons switch views without the doPrepWork check.
        owner.findViewById(R.id.timers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.setMainView(MainViewType.Timer);
            }
        });

        owner.findViewById(R.id.oven_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.setMainView(MainViewType.Preferences);
            }
        });

        owner.findViewById(R.id.quick_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (owner.doPrepWork()) {
                    // Quick start takes the owner's quick oven type and sets up quick start before
                    // the main menu opens.
                    MainMenuActivity.setOvenType(MainActivity.getQuickOvenType());
                    MainMenuActivity.doQuickstart();
                    owner.setMainView(MainViewType.MainMenu);
                }
            }
        });
    }

}
