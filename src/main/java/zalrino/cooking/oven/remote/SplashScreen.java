/*
 * Shows the splash layout, then a background thread waits 3.2 seconds and starts MainActivity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance forward instead of creating
 * another. Finishing the splash afterwards removes it from the back stack, so pressing Back does
 * not return to it.
 */
package zalrino.cooking.oven.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity
{
      /** Called when the activity is first created. */
      @Override
      public void onCreate(Bundle savedInstanceState)
      {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash_screen);
            Thread changeScreen = new Thread()
            {
                  @Override
                  public void run()
                  {
                        try
                        {
                              Thread.sleep(3200);
                        } catch (InterruptedException e)
                        {
                              e.printStackTrace();
                        }
                        Intent toHome = new Intent(SplashScreen.this, MainActivity.class);
                        toHome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(toHome);
                        finish();
                  }
            };
            changeScreen.start();
      }
}
