/*
 * Holds a permission name as a string constant for code to reference.
 */
package dorvelio.ind.android.multidex.myapplication;

public final class Manifest {

	public static final class permission {
		
		public static final String C2D_MESSAGE ="dorvelio.dorvelio.permission.C2D_MESSAGE";

	}
}
