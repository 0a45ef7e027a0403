/*
 * Holds the views of one oven panel and refills them from that oven's current data. A caller
 * assigns the public view fields and then sets initalized. After that, update looks up the oven by
 * ovenType through MainActivity.getOven. For an active oven it copies the cooking data into the
 * views via setViewsFromOven; for an inactive one it blanks them with makeInactiveOven and turns
 * the whole panel into a touch target that opens the main menu. setViewsFromOven also picks the
 * mode and probe icons and one of 101 progress images, then rewrites the displayed temperatures
 * when the two Fahrenheit settings disagree.
 */
package zalrino.cooking.oven.remote;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalrino.cooking.oven.OvenInfo;

/*
 * Container class for oven view.
 * Views are only updated once initalized is set.
 */
@SuppressLint("NewApi")
public class OvenViewContainer
{
	/**
	 * Selects the oven: 1 means the upper oven, or the right one on a range, and any other value
	 * means the lower or left one; it is also the key passed to MainActivity.getOven and
	 * MainMenuActivity.setOvenType.
	 */
	public int ovenType;

	/**
	 * Every view field below is dereferenced without null checks, so all must be assigned before
	 * update runs with initalized set or either fill method is called directly.
	 */
	public View ovenBox;
	public ImageView progress;
	public TextView  ovenString;
	public TextView  rTime;
	public TextView  remainTime;
	public TextView  probeTemp;
	public TextView  targetTemp;
	public TextView  mode;
	public TextView  temp;
	public TextView  ovenState;
	public TextView  ovenPromptOne;
	public TextView  ovenPromptTwo;
	public TextView touchText;

	public ImageView probe;
	public ImageView modeIcon;

	public boolean initalized;


	private ActiveCookingActivity owner;

	public OvenViewContainer( int _ovenType, ActiveCookingActivity _owner)
	{
		ovenType = _ovenType;
		owner = _owner;
	}

	/*
	 * Updates views with new data
	 */
	public void update( View view)
	{
		if (initalized)
		{
			final OvenInfo ovenInfo = MainActivity.getOven(ovenType);
			// A null result from getOven leaves every view untouched.
			if (ovenInfo!=null)
			{
				if (ovenInfo.isActive)
				{ 		// Use updated dataset
					setViewsFromOven(ovenInfo);

					// For an active oven the contents panel is forced visible only while the
					// matching change menu is INVISIBLE; if that menu is VISIBLE or GONE, the
					// contents keep their current visibility.
					if (ovenInfo.ovenType == 1)
					{
						if (view.findViewById(R.id.upperOvenChangeMenu   ).getVisibility()==View.INVISIBLE)
							view.findViewById(R.id.upperOvenContents).setVisibility(View.VISIBLE);
					}
					else
					{
						if (view.findViewById(R.id.lowerOvenChangeMenu   ).getVisibility()==View.INVISIBLE)
							view.findViewById(R.id.lowerOvenContents).setVisibility(View.VISIBLE);
					}
				}
				else
				{ 		// Oven inactive: show the prompt to start using it
					makeInactiveOven();

					// In this branch the change menu is always hidden and the contents shown,
					// which now carry the touch prompt set by makeInactiveOven.
					if (ovenInfo.ovenType == 1)
					{
						view.findViewById(R.id.upperOvenChangeMenu   ).setVisibility(View.INVISIBLE);
						view.findViewById(R.id.upperOvenContents).setVisibility(View.VISIBLE);
					}
					else
					{
						view.findViewById(R.id.lowerOvenChangeMenu   ).setVisibility(View.INVISIBLE);
						view.findViewById(R.id.lowerOvenContents).setVisibility(View.VISIBLE);
					}
				}
			}
	    }
	}


	@SuppressLint("NewApi")
	public void setViewsFromOven( OvenInfo oven)
	{
		// Full opacity and a hidden touch prompt undo what makeInactiveOven set, since the same
		// views serve both the active and inactive states.
		ovenBox.setAlpha(1.0f);
		touchText.setVisibility(View.INVISIBLE);
		
		// Target and current temperatures are first written from the numeric OvenInfo fields with
		// a degree sign; the restoreTextView calls below then run on the same views.
		targetTemp.setText(oven.targetTemp+"°");
		temp      .setText(oven.currentTemp+"°");

		oven.cookingDataInfo.ovenMode          .restoreTextView(mode);
		oven.cookingDataInfo.ovenPrompt        .restoreTextView(ovenPromptOne);
		oven.cookingDataInfo.ovenPromptTwo     .restoreTextView(ovenPromptTwo);
		oven.cookingDataInfo.ovenState         .restoreTextView(ovenState);
		oven.cookingDataInfo.ovenTitle         .restoreTextView(ovenString);
		// Spaces are stripped from the restored title, so "Upper Oven" becomes "UpperOven", while
		// line breaks are kept.
		ovenString.setText( ovenString.getText().toString().replace( " ", ""));

		oven.cookingDataInfo.RTime             .restoreTextView(rTime);
		oven.cookingDataInfo.RemainTime        .restoreTextView(remainTime);
		oven.cookingDataInfo.ProbeTemp         .restoreTextView(probeTemp);
		oven.cookingDataInfo.OvenTemp          .restoreTextView(temp);
		oven.cookingDataInfo.OvenTargetTemp    .restoreTextView(targetTemp);

		probe   .setVisibility( oven.cookingDataInfo.probeVisibility);
		progress.setVisibility( oven.cookingDataInfo.progressBarVisibility);

		// progressLevel indexes progressIds directly, so it must lie in 0..100; for example 45
		// selects progress_45, and a value outside that range throws before the conversion block
		// is reached.
		progress.setBackgroundResource(progressIds[oven.cookingDataInfo.progressLevel]);

		setProbeIcon( oven);
		setModeIcon( oven);

		// Convert displayed temperatures when the oven's units differ from the app's units
		try 
		{
			// The numbers are read back from the text after restoreTextView has run, so the
			// conversion acts on what is displayed rather than on the numeric OvenInfo fields.
			int localTemp = getTempFromTextView( temp);
			int localTargetTemp = getTempFromTextView( targetTemp);
			int localProbe = getTempFromTextView( probeTemp);
			int localProbeTarget = 0;
			if (oven.cookingDataInfo.Probe)
			{
				String ovenStateText = ovenState.getText().toString();
				try
				{
					// The probe target is taken from the text after the first colon, trimmed, so
					// "Target: 160" yields 160. Text with no colon is parsed whole, and anything
					// non-numeric is logged and leaves 0.
					localProbeTarget = Integer.parseInt( ovenStateText.substring( ovenStateText.indexOf(":") + 1 , ovenStateText.length()).trim());
				}
				catch(Exception e) { Log.e( "Oven View Container", "Unexpected ovenState format with probe"); }
			}

			// When both flags agree, neither branch runs and the restored text stays as it is.
			// Each value of 0 is skipped, so a field that failed to parse (read as 0) is not
			// rewritten, and neither is a real reading of 0°.
			if(MainViewBase.owner.isLocalFahrenheit() && !MainViewBase.owner.isFahrenheit())
			{
				if( localTemp != 0 )
					temp.setText( UtilityFuncs.ferToCel( localTemp ) + "°");
				if( localTargetTemp != 0 )
					targetTemp.setText( UtilityFuncs.ferToCel( localTargetTemp ) + "°");
				if( localProbe != 0 )
					probeTemp.setText( UtilityFuncs.ferToCel( localProbe ) + "°");
				// A converted probe target replaces the whole ovenState text with "Target: " plus
				// the value, dropping anything else that text held.
				if( localProbeTarget != 0 )
					ovenState.setText( "Target: " + UtilityFuncs.ferToCel( localProbeTarget ) + "°");
			}
			else if( !MainViewBase.owner.isLocalFahrenheit() && MainViewBase.owner.isFahrenheit())
			{
				if( localTemp != 0 )
					temp.setText( UtilityFuncs.celToFer( localTemp ) + "°");
				if( localTargetTemp != 0 )
					targetTemp.setText( UtilityFuncs.celToFer( localTargetTemp ) + "°");
				if( localProbe != 0 )
					probeTemp.setText( UtilityFuncs.celToFer( localProbe ) + "°");
				if( localProbeTarget != 0 )
					ovenState.setText( "Target: " + UtilityFuncs.celToFer( localProbeTarget ) + "°");
			}
		} 
		catch( Exception ex )
		{
			Log.e("Oven View Container", "Failed to match units properly " + ex);
		}
	}

	// Returns the number in front of the degree sign, or 0 if there is none
	private int getTempFromTextView( TextView textView)
	{
		int temp = 0;
		String text = textView.getText().toString();
		int index = text.indexOf("°");
		if( index != -1)
		{
			try
			{
				// Only the text before the first degree sign is parsed, untrimmed: "-5°" gives -5,
				// but " 350°" with a leading space fails and returns 0.
				temp = Integer.parseInt( text.substring( 0, index));
			}
			catch(Exception e) { }
		}
		return temp;
	}

	public void makeInactiveOven()
	{
		ovenBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The oven type is stored first so that it is already set when the main menu view
				// is switched in.
				MainMenuActivity.setOvenType( ovenType);
				MainViewBase.owner.setMainView(MainViewType.MainMenu);
			}
		});

		ovenBox.setAlpha(.70f);
		touchText.setVisibility(View.VISIBLE);
		
		// On a range the two ovens are labeled right and left, otherwise upper and lower, with
		// ovenType 1 mapping to right or upper.
		if (MainActivity.isRange())
		{
			
			ovenString.setText(ovenType == 1? "Right\nOven" : "Left\nOven" );
			touchText.setText("Touch here to begin using\n" +  (ovenType == 1? "right oven." : "left oven.") );
		}
		else
		{
			ovenString.setText(ovenType == 1? "Upper\nOven" : "Lower\nOven" );
			touchText.setText("Touch here to begin using\n" +  (ovenType == 1? "upper oven." : "lower oven.") );
		}
		
		// All readouts are cleared and the progress and probe images hidden, so nothing from an
		// earlier active state remains; the first prompt shows "Off".
		modeIcon.setBackgroundResource(R.drawable.oven_off);
		mode         .setText("");
		rTime        .setText("");
		remainTime   .setText("");
		probeTemp    .setText("");
		temp         .setText("");
		targetTemp   .setText("");
		ovenPromptOne.setText("Off");
		ovenPromptTwo.setText("");
		ovenState    .setText("");
		progress     .setVisibility(View.INVISIBLE);
		probe        .setVisibility(View.INVISIBLE);

	}


	private void setProbeIcon( OvenInfo oven)
	{
		if (oven.cookingDataInfo.brightProbe)
		{
			probe.setBackgroundResource(R.drawable.white_probe_icon);
		}
		else
		{
			probe.setBackgroundResource(R.drawable.faded_probe_icon);
		}
	}
	private void setModeIcon( OvenInfo oven)
	{
		// The numeric mode is shown only when neither myModes nor guidedCooking is set, and with a
		// delay set the delayed cook mode is shown instead of the current one.
		if (oven.myModes) modeIcon.setBackgroundResource(R.drawable.oven_on_my_menus_icon_red);
		else if (oven.guidedCooking) modeIcon.setBackgroundResource(R.drawable.oven_on_guided_cooking_icon_red);
		else
		{
			byte modeNum = oven.delaySet ? oven.delayCookMode : oven.mode;
			setOvenIconFromMode( modeNum);
		}
	}

	private void setOvenIconFromMode( byte mode)
	{
		// Values without a case, such as 10 to 18 or anything above 28, leave the previous icon in
		// place.
		switch (mode)
		{
		case NO_MODE:
			modeIcon.setBackgroundResource(R.drawable.oven_off);
			break;
		case PURE_CONV:
			modeIcon.setBackgroundResource(R.drawable.oven_on_pure_convection_icon_red);
			break;
		case BAKE:
			modeIcon.setBackgroundResource(R.drawable.oven_on_bake_icon_red);
			break;
		case SURROUND_BAKE:
			modeIcon.setBackgroundResource(R.drawable.oven_on_surround_bake_icon_red);
			break;
		case CONV_BAKE:
			modeIcon.setBackgroundResource(R.drawable.oven_on_convection_bake_icon_red);
			break;
		case BROIL:
			modeIcon.setBackgroundResource(R.drawable.oven_on_broil_icon_red);
			break;
		case MAX_BROIL:
			modeIcon.setBackgroundResource(R.drawable.oven_on_max_broil_icon_red);
			break;
		case CONV_BROIL:
			modeIcon.setBackgroundResource(R.drawable.oven_on_convection_broil_icon_red);
			break;
		case ROAST:
			modeIcon.setBackgroundResource(R.drawable.oven_on_roast_icon_red);
			break;
		case CONV_ROAST:
			modeIcon.setBackgroundResource(R.drawable.oven_on_convection_roast_icon_red);
			break;
		case DEFROST:
			modeIcon.setBackgroundResource(R.drawable.oven_on_defrost_icon_red);
			break;
		case WARM_HOLD:
			modeIcon.setBackgroundResource(R.drawable.oven_on_warm_hold_icon_red);
			break;
		case DEHYDRATE:
			modeIcon.setBackgroundResource(R.drawable.oven_on_dehydrate_icon_red);
			break;
		case PROOF:
			modeIcon.setBackgroundResource(R.drawable.oven_on_proof_icon_red);
			break;
		case SELF_CLEAN:
			modeIcon.setBackgroundResource(R.drawable.oven_on_self_clean_icon_red);
			break;
		case SLOW_COOK:
			modeIcon.setBackgroundResource(R.drawable.oven_on_slow_cook_icon_red);
			break;
		// SABBATH_BAKE and SABBATH share one icon.
		case SABBATH_BAKE:
			modeIcon.setBackgroundResource(R.drawable.oven_on_sabbath_icon_red);
			break;
		case SABBATH:
			modeIcon.setBackgroundResource(R.drawable.oven_on_sabbath_icon_red);
			break;
		case CONV_SEAR:
			modeIcon.setBackgroundResource(R.drawable.oven_on_conv_sear_icon_red);
			break;
		case GREEN_CLEAN:
			modeIcon.setBackgroundResource(R.drawable.oven_on_green_clean_icon_red);
			break;
		}
	}

	/**
	 * These are the mode codes compared against OvenInfo.mode and delayCookMode in
	 * setOvenIconFromMode; the numbering skips 10 to 18.
	 */
	public static final byte NO_MODE     =  0;
	public static final byte PURE_CONV   =  1;
	public static final byte BAKE        =  2;
	public static final byte SURROUND_BAKE=  3;
	public static final byte CONV_BAKE   =  4;
	public static final byte BROIL       =  5;
	public static final byte MAX_BROIL   =  6;
	public static final byte CONV_BROIL  =  7;
	public static final byte ROAST       =  8;
	public static final byte CONV_ROAST  =  9;
	public static final byte DEFROST     = 19;
	public static final byte WARM_HOLD   = 20;
	public static final byte DEHYDRATE   = 21;
	public static final byte PROOF       = 22;
	public static final byte SELF_CLEAN  = 23;
	public static final byte SLOW_COOK   = 24;
	public static final byte SABBATH_BAKE= 25;
	public static final byte SABBATH     = 26;
	public static final byte CONV_SEAR   = 27;
	public static final byte GREEN_CLEAN = 28;
	/**
	 * Has the same value as NO_MODE.
	 */
	public static final byte NONE        =  0;

	/**
	 * Holds 101 drawables, progress_0 through progress_100, indexed by
	 * cookingDataInfo.progressLevel.
	 */
	public final int[] progressIds =
	{
			R.drawable.progress_0,
			R.drawable.progress_1,
			R.drawable.progress_2,
			R.drawable.progress_3,
			R.drawable.progress_4,
			R.drawable.progress_5,
			R.drawable.progress_6,
			R.drawable.progress_7,
			R.drawable.progress_8,
			R.drawable.progress_9,
			R.drawable.progress_10,
			R.drawable.progress_11,
			R.drawable.progress_12,
			R.drawable.progress_13,
			R.drawable.progress_14,
			R.drawable.progress_15,
			R.drawable.progress_16,
			R.drawable.progress_17,
			R.drawable.progress_18,
			R.drawable.progress_19,
			R.drawable.progress_20,
			R.drawable.progress_21,
			R.drawable.progress_22,
			R.drawable.progress_23,
			R.drawable.progress_24,
			R.drawable.progress_25,
			R.drawable.progress_26,
			R.drawable.progress_27,
			R.drawable.progress_28,
			R.drawable.progress_29,
			R.drawable.progress_30,
			R.drawable.progress_31,
			R.drawable.progress_32,
			R.drawable.progress_33,
			R.drawable.progress_34,
			R.drawable.progress_35,
			R.drawable.progress_36,
			R.drawable.progress_37,
			R.drawable.progress_38,
			R.drawable.progress_39,
			R.drawable.progress_40,
			R.drawable.progress_41,
			R.drawable.progress_42,
			R.drawable.progress_43,
			R.drawable.progress_44,
			R.drawable.progress_45,
			R.drawable.progress_46,
			R.drawable.progress_47,
			R.drawable.progress_48,
			R.drawable.progress_49,
			R.drawable.progress_50,
			R.drawable.progress_51,
			R.drawable.progress_52,
			R.drawable.progress_53,
			R.drawable.progress_54,
			R.drawable.progress_55,
			R.drawable.progress_56,
			R.drawable.progress_57,
			R.drawable.progress_58,
			R.drawable.progress_59,
			R.drawable.progress_60,
			R.drawable.progress_61,
			R.drawable.progress_62,
			R.drawable.progress_63,
			R.drawable.progress_64,
			R.drawable.progress_65,
			R.drawable.progress_66,
			R.drawable.progress_67,
			R.drawable.progress_68,
			R.drawable.progress_69,
			R.drawable.progress_70,
			R.drawable.progress_71,
			R.drawable.progress_72,
			R.drawable.progress_73,
			R.drawable.progress_74,
			R.drawable.progress_75,
			R.drawable.progress_76,
			R.drawable.progress_77,
			R.drawable.progress_78,
			R.drawable.progress_79,
			R.drawable.progress_80,
			R.drawable.progress_81,
			R.drawable.progress_82,
			R.drawable.progress_83,
			R.drawable.progress_84,
			R.drawable.progress_85,
			R.drawable.progress_86,
			R.drawable.progress_87,
			R.drawable.progress_88,
			R.drawable.progress_89,
			R.drawable.progress_90,
			R.drawable.progress_91,
			R.drawable.progress_92,
			R.drawable.progress_93,
			R.drawable.progress_94,
			R.drawable.progress_95,
			R.drawable.progress_96,
			R.drawable.progress_97,
			R.drawable.progress_98,
			R.drawable.progress_99,
			R.drawable.progress_100

	};
}
