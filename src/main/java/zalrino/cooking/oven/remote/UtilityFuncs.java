package zalrino.cooking.oven.remote;

/**
 * ferToCel truncates: 350 F gives 318*5/9 = 176.
 */
public class UtilityFuncs {
	//unit in fahrenheit.
	public static int ferToCel(int unitInFer) {
		// Simply C = (5/9)(F-32);
		return (unitInFer - 32) * 5/9;  // Let's not use round at this point.
	}

	//unit in fahrenheit, rounded up to a multiple of 5.
	public static int celToFer(int unitInCel) {
		double trueFer = celToFerTrue(unitInCel);
		// 176 C gives 348, and (348+4)/5*5 = 350, so 350 F comes back unchanged.
		return (int)(trueFer + 4)/5 * 5;
	}
	
	public static int celToFerTrue(int unitInCel) {
		return (int)(1.8 * unitInCel + 32);  // Fer = C * (9/5) + 32
	}
}
