package dorvelio.ind;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Robolectric's own TabHost shadow keeps tabs in a list of its own; this one lets the real TabHost run. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	/** Robolectric's TabSpec shadow keeps its own tag, which the real TabHost never sets; this lets the real TabSpec run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
