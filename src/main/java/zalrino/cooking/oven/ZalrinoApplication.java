/*
 * Application subclass that keeps a static reference to itself and sets itself as the default
 * handler for uncaught exceptions when constructed. In onCreate it starts ACRA with a
 * ZalrinoReportSender. When an uncaught exception arrives, it is logged and a crash_reports folder
 * is created on external storage if missing.
 */
package zalrino.cooking.oven;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "") 
public class ZalrinoApplication extends Application implements Thread.UncaughtExceptionHandler{
	
	private static ZalrinoApplication currInstance;
	public static Typeface font;

	/**
	 * If no instance exists, constructing one stores it in currInstance through the constructor,
	 * so the result is not null.
	 */
	public static ZalrinoApplication getInstance(){
		if(currInstance == null){
			new ZalrinoApplication();
		}
		return currInstance;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        ACRA.getErrorReporter().setReportSender(new ZalrinoReportSender(this));
    } 
    
    public ZalrinoApplication(){
    	currInstance = this;
    	Thread.setDefaultUncaughtExceptionHandler(this);
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.d("Zalrino Application", "Uncaught exception, restarting application"+ ex.getMessage());
		
		File root = new File(Environment.getExternalStorageDirectory()+"/crash_reports/");
		if(!root.exists())
		{
			root.mkdirs();
		}
		// The exception is passed to ACRA, which sends it through ZalrinoReportSender.
		ACRA.getErrorReporter().handleException(ex);
	}
}
