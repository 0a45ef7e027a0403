/*
 * Exposes one permission name as a string constant in a nested class.
 */
package zalrino.cooking.oven.remote;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="zalrino.cooking.oven.remote.permission.C2D_MESSAGE";
	}
}
