/*
 * Drives the start screen with one licence record written straight into the licence table, and
 * checks whether tapping the background opens the catalogue activity or shows the licence warning
 * fragment. Each test gets its start screen from sincronizado(10), then replaces the table's
 * content through licenca. It clears the activity starts recorded so far, so
 * getNextStartedActivity reports only what the tap started. Offline, the record's age decides the
 * outcome: six days back still opens the catalogue, and eight days back shows the warning.
 */
package dorvelio.ind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import dorvelio.ind.DAOs.DAOLicenseValidity;
import dorvelio.ind.utility.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: with a licence record marked expired the catalogue stays closed and the warning shows. */
public class LicencaTest extends AppTestBase {

	/**
	 * The table is emptied before the insert, so exactly one record exists. Its date is diasAtras
	 * days before now: for 8 days that is 8*24*3600*1000 = 691,200,000 ms back, computed in long
	 * because diasAtras is long.
	 */
	private static void licenca(boolean vencida, long diasAtras) {
		DAOLicenseValidity dao = new DAOLicenseValidity();
		dao.deleteAllLicenseValidity();
		dao.insertLogUse(vencida, Constants.dateFormat.format(new Date(System.currentTimeMillis() - diasAtras * 24 * 3600 * 1000)));
	}

	private static Fragment aviso(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentByTag("fragment_aviso_licenca");
	}

	@Test
	public void expiredLicenceRecordRefusesTheCatalogueAndShowsTheWarning() throws Exception {
		MainActivity activity = sincronizado(10);
		licenca(true, 0);
		shadowOf(activity).clearNextStartedActivities();

		activity.findViewById(R.id.backgroundImageView).performClick();
		// aviso is checked for null before isVisible, because the fragment is only present once
		// the app has reacted to the tap.
		waitUntil("the licence warning", () -> aviso(activity) != null && aviso(activity).isVisible());

		assertTrue(BeViewCache.getApplication(activity).isLicenca_usuario_vencida());
		assertTrue(((TextView) activity.findViewById(R.id.textView_versao)).getText().toString()
				.startsWith(activity.getString(R.string.fragment_licenca_versao) + " 1.0"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineAnExpiredRecordBlocksOnlyOnceTheLastCheckIsOverSevenDaysOld() throws Exception {
		MainActivity activity = sincronizado(10);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees itself as offline, which is the case where the
		// record's age matters.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(activity).clearNextStartedActivities();

		licenca(true, 6);
		activity.findViewById(R.id.backgroundImageView).performClick();
		waitUntil("the main looper", () -> true);
		assertEquals(TelaPrincipalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(aviso(activity));

		licenca(true, 8);
		activity.findViewById(R.id.backgroundImageView).performClick();
		waitUntil("the licence warning", () -> aviso(activity) != null && aviso(activity).isVisible());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
