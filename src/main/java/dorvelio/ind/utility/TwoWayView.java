package dorvelio.ind.utility;

import android.view.ViewGroup;

/**
 * Holds the layout params type that GaleriaMapaAdapter gives its items.
 */
public class TwoWayView {

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
