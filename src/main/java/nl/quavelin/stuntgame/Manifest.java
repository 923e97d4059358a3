/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package nl.quavelin.stuntgame;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "nl.quavelin.stuntgame.permission.C2D_MESSAGE";
	}
}
