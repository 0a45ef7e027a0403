/*
 * Loads one recipe's cooking parameters from the NeosGuidedCookingMatrixVersion9 table in the
 * constructor, then serves them through getters. Meat, Poultry and Seafood recipes get one mode,
 * one set temperature and a temperature span. Meat and Poultry also get a weight span and a table
 * of doneness names keyed by range tops, while Seafood gets a flat cook time. Other categories get
 * parallel per-row arrays of mode, cook time, pan size and temperature, which the pan-size getters
 * reach through indexOfPan. getTimeMulAt queries the table again on each call through the stored
 * database.
 */
package zalrino.cooking.oven.remote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuidedCookingRecipe {
	private SQLiteDatabase database;
	private String recipeName;
	private int[] modes, cookTimes, cookTemps, donenessRangeTops;
	private String[] panSizes, donenessRangeNames;
	/**
	 * Filled by the constructor with each entry of modeStrings mapped to its position plus one, so
	 * the first name gives 1 and the seventeenth gives 17. MODE text from the table becomes a
	 * number through this map.
	 */
	private Map<String, Byte> modeMap = new HashMap<String, Byte>();
	private int minWeight, maxWeight, minTemperature, maxTemperature, flatCooktime;
	
	private String[] modeStrings = {
			"PURE CONVECTION", "BAKE", "SURROUND BAKE", "CONVECTION BAKE", "BROIL", "MAX BROIL", "CONVECTION BROIL", 
			"ROAST", "CONVECTION ROAST", "DEFROST", "WARM HOLD", "DEHYDRATE", "PROOF", "SELF CLEAN", "SLOW COOK", 
			"SABBATH BAKE", "SABBATH",
	};
	
	/**
	 * All state is read here, and every getter returns fields set by this constructor. The recipe
	 * name is upper-cased into the where clause, and each query is distinct, so rows that repeat
	 * all selected columns are merged.
	 */
	public GuidedCookingRecipe(SQLiteDatabase db, String catagory, String recipe){
		for (int i = 0; i < modeStrings.length; i++) {
			byte b = (byte) (i+1);
			modeMap.put(modeStrings[i], b);
		}
		
		recipeName = recipe;
		database = db;
		
		String where = "\"ZALRINO_GUIDE_RECIPE\"=\""+recipe.toUpperCase()+"\"";
		
		Cursor cursor;
		if(catagory.equals("Meat") || catagory.equals("Poultry") || catagory.equals("Seafood")) {
			modes = new int[1];
			cookTemps = new int[1];
			cursor = db.query(true, "NeosGuidedCookingMatrixVersion9", new String[] { "ZALRINO_GUIDE_RECIPE", "COOK_TIME", "MODE", "DONENESS", "DONENESS_TEMP_RANGE", "SET_TEMP", "\"PAN/WEIGHT_RANGE\"" },
					where, null, null, null, null, null);
			cursor.moveToFirst();
			// A MODE value that is not among modeStrings gives null from the map, and unboxing
			// that null into the int array throws.
			modes[0] = modeMap.get(cursor.getString(cursor.getColumnIndex("MODE")));
			String setTemp = cursor.getString(cursor.getColumnIndex("SET_TEMP"));
			// Only the first three characters of SET_TEMP are parsed, so the value must begin with
			// three digits.
			int temp = Integer.parseInt(setTemp.substring(0, 3));
			cookTemps[0] = temp;
			int panSizeIndex = cursor.getColumnIndex("PAN/WEIGHT_RANGE");
			cursor.moveToFirst();
			
			if(!catagory.equals("Seafood")) {
				String weightRange = cursor.getString(panSizeIndex);
				// The weight text is split at the first "to". The first digit run before it
				// becomes minWeight and the first digit run after it becomes maxWeight, so a value
				// such as "3 lbs to 5 lbs" gives 3 and 5. A value without "to" makes indexOf
				// return -1 and substring throw.
				String minText = weightRange.substring(0, weightRange.indexOf("to"));
				String maxText = weightRange.substring(weightRange.indexOf("to"));
				
				Pattern p = Pattern.compile("\\d+");
				
				Matcher m = p.matcher(minText);
				m.find();
				minText = m.group();
				
				m = p.matcher(maxText);
				m.find();
				maxText = m.group();
				
				minWeight = Integer.parseInt(minText);
				maxWeight = Integer.parseInt(maxText);
				
				// Get completness
				int currDonenessIndex = 0;
				// The rows are walked from last to first, so index 0 holds the last row's range
				// top. getDonenessName depends on this order when it returns the first top at or
				// below a temperature.
				donenessRangeTops = new int[cursor.getCount()];
				donenessRangeNames = new String[cursor.getCount()];
				
				for(cursor.moveToLast(); cursor.getPosition() > -1; cursor.moveToPrevious()) {
					// A range top is the first three characters of DONENESS_TEMP_RANGE read as a
					// number.
					int rangeTop = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DONENESS_TEMP_RANGE")).substring(0, 3));
					donenessRangeTops[currDonenessIndex] = rangeTop;
					
					String currDoneness = cursor.getString(cursor.getColumnIndex("DONENESS"));
					currDoneness = currDoneness.replace("MediumRare", "Medium Rare");
					currDoneness = currDoneness.replace("(default)", "");
					donenessRangeNames[currDonenessIndex] = currDoneness;
					currDonenessIndex++;
				}
			}
			cursor.close();
			
			// The query is reopened with DONENESS_TEMP_RANGE as the first column, so index 0 below
			// reads it. minTemperature comes from the first row and maxTemperature from the last.
			cursor = db.query(true, "NeosGuidedCookingMatrixVersion9", new String[] { "DONENESS_TEMP_RANGE", "DONENESS", "MODE", "ZALRINO_GUIDE_RECIPE", "_id", "COOK_TIME" },
					where, null, null, null, null, null);
			cursor.moveToFirst();
			
			if(catagory.equals("Seafood")) {
				// Grab it, cut it to ints and call it day
				String cut = cursor.getString(cursor.getColumnIndex("COOK_TIME"));
				// The text before " minutes" is parsed as a float and truncated, so "12.5 minutes"
				// would give 12.
				float num = Float.parseFloat(cut.substring(0, cut.indexOf(" minutes")));
				flatCooktime = (int) num;
			}
			
			String rangeLow = cursor.getString(0);
			minTemperature = Integer.parseInt(rangeLow.substring(0, 3));
			
			cursor.moveToLast();
			String rangeHigh = cursor.getString(0);
			// When the first and last rows carry the same range text, the span is a single
			// temperature.
			if(rangeLow.equals(rangeHigh)) {
				maxTemperature = minTemperature;
			}
			else {
				if(rangeHigh.contains("to")) {
					// When the last row's text contains "to", characters 7 to 9 are read as the
					// upper bound and one is added. Otherwise its first three characters are used
					// as they are.
					rangeHigh = rangeHigh.substring(7, 10);
					maxTemperature = Integer.parseInt(rangeHigh);
					maxTemperature++;
				}
				else {
					rangeHigh = rangeHigh.substring(0, 3);
					maxTemperature = Integer.parseInt(rangeHigh);
				}
			}
			cursor.close();
		}
		else {
			cursor = db.query(true, "NeosGuidedCookingMatrixVersion9", new String[] { "ZALRINO_GUIDE_RECIPE", "MODE", "COOK_TIME", "SET_TEMP", "\"PAN/WEIGHT_RANGE\"" },
					where, null, null, null, null, null);
			cursor.moveToFirst();
			// Every matching row is copied in cursor order into four parallel arrays that share
			// one index, which indexOfPan later looks up by pan size.
			int count = cursor.getCount();
			modes = new int[count];
			cookTimes = new int[count];
			panSizes = new String[count];
			cookTemps = new int[count];
			int currentIndex = 0;
			String modeTemp;
			String setTemp;
			int temp;
			String panSizeTemp;
			String modifierTemp;
			for(int i = 0; i < count; i++) {
				modeTemp = cursor.getString(cursor.getColumnIndex("MODE"));
				modes[currentIndex] = modeMap.get(modeTemp);
				setTemp = cursor.getString(cursor.getColumnIndex("SET_TEMP"));
				temp = Integer.parseInt(setTemp.substring(0, 3));
				panSizeTemp = cursor.getString(cursor.getColumnIndex("PAN/WEIGHT_RANGE"));
				modifierTemp = cursor.getString(cursor.getColumnIndex("COOK_TIME"));

				Pattern p1 = Pattern.compile("\\d+");
				
				// Only the first digit run of COOK_TIME is kept, so "25 to 30 minutes" would give
				// 25.
				Matcher m1 = p1.matcher(modifierTemp);
				m1.find();
				modifierTemp = m1.group();
				
				int modifier = Integer.parseInt(modifierTemp);
				
				cookTimes[currentIndex] = modifier;
				panSizes[currentIndex] = panSizeTemp;
				cookTemps[currentIndex] = temp;
				currentIndex++;
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	/**
	 * Returns the name for this cook temp
	 */
	public String getDonenessName(int temperature) {
		// A temperature above maxTemperature gives "Error". A recipe without a doneness table
		// (Seafood and the non-meat categories) gives an empty string, and so does a temperature
		// below every range top.
		if(temperature > maxTemperature) return "Error";
		
		if(donenessRangeTops != null) {
			for(int i = 0; i < donenessRangeTops.length; i++) {
				if(temperature >= donenessRangeTops[i]) {
					if(i < donenessRangeNames.length) {
						return donenessRangeNames[i];
					}
				}
			}
		}
		else return "";
		
		return "";
	}
	
	/**
	 * Not supported; always returns 0.
	 */
	public int getCooktimeAt(int temperature) {
		return 0;
	}
	
	public String getRecipeName() {
		return recipeName;
	}
	
	public int getMode() {
		// For Meat, Poultry and Seafood, index 0 is the only mode. For other categories it is the
		// first row's mode.
		return modes[0];
	}
	
	/**
	 * Gets the mode at the pan.
	 */
	public int getMode(String panSize) {
		int index = indexOfPan(panSize);
		return modes[index];
	}
	
	public int getMinTemperature() {
		return minTemperature;
	}
	
	public int getMaxTemperature() {
		return maxTemperature;
	}
	
	public int getMinWeight() {
		return minWeight;
	}
	
	public int getMaxWeight() {
		return maxWeight;
	}
	
	public String[] getPanSizes() {
		return panSizes;
	}
	
	/**
	 * Gets the cook time at the pan size. Should be used when there are 
	 * actually pan sizes, NOT DONENESS LEVELES!!!
	 */
	public int getCooktimeAt(String panSize) {
		int index = indexOfPan(panSize);
		return cookTimes[index];
	}
	
	/**
	 * Gets the temperature at the pan size
	 */
	public int getTemperatureAt(String panSize) {
		int index = indexOfPan(panSize);
		return cookTemps[index];
	}
	
	/**
	 * Returns the position of the first exact match, and an unknown pan size falls back to 0, the
	 * first row. panSizes is filled only for categories other than Meat, Poultry and Seafood, so
	 * the pan-size getters need such a recipe.
	 */
	private int indexOfPan(String panSize) {
		for(int i = 0; i < panSizes.length; i++) {
			if(panSize.equals(panSizes[i])) return i;
		}
		return 0;
	}
	
	/**
	 * Gets the temperature
	 */
	public int getTemperature() {
		return cookTemps[0];
	}
	
	/**
	 * return cook time based off of doneness
	 */
	public String getTimeMulAt(int tempForGivenDoneness){
		
		// This clause is upper-cased with Locale.US, unlike the one the constructor builds.
		String where = "ZALRINO_GUIDE_RECIPE=\""+recipeName.toUpperCase(Locale.US)+"\"";
		Cursor c = database.query(true, "NeosGuidedCookingMatrixVersion9", new String[] { "DONENESS_TEMP_RANGE", "DONENESS", "MODE", "ZALRINO_GUIDE_RECIPE", "_id", "COOK_TIME" },
				where, null, null, null, null, null);
		Boolean shouldStop = false;
		// Walks back from the last row and stops at the first row whose range top is at or below
		// the given temperature. If the walk runs past the first row, it returns to the first row,
		// so a temperature below every top gets the first row's COOK_TIME.
		c.moveToLast();
		while(true) {
			if(c.getPosition() > -1) {
				int currentDonenessTempNum = Integer.parseInt(c.getString(0).substring(0, 3));
				if(tempForGivenDoneness >= currentDonenessTempNum){
					shouldStop = true;
				}
			}
			else {
				shouldStop = true;
				c.moveToFirst();
			}
			
			if(!shouldStop) c.moveToPrevious();
			else break;
		}
		String cookTime = c.getString(c.getColumnIndex("COOK_TIME"));
		c.close();
		return cookTime;
	}
	
	/**
	 * Returns cook time for seafood
	 */
	public int getFlatCookTime() {
		return flatCooktime;
	}
}
