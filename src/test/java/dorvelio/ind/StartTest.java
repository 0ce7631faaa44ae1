package dorvelio.ind;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as Android does it: the application and the launcher activity come from the manifest.
 * `mvn -B test -Dtest=StartTest` (with the stand-in server running) starts it and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	@Test
	public void startShowsLoginPanelWhenNoUserIsStored() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dorvelio.ind");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null);

		assertTrue(activity.getApplication() instanceof BeViewCache);
		assertEquals(activity.getString(R.string.main_necessario_sincronizar),
				((android.widget.TextView) activity.findViewById(R.id.txtViewStatus)).getText().toString());
		assertNotNull(activity.findViewById(R.id.backgroundImageView));
		screenshot(activity, "start");
	}
}
