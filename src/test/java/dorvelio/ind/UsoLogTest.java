package dorvelio.ind;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;

import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.models.LogUse;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.LoginTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: a resume of the start screen records a usage log, and the logs reach the server. */
public class UsoLogTest extends AppTestBase {

	/** The user logged in on an earlier run of the app: the login task's own work, off the main thread as its AsyncTask runs it. */
	private static void loginAnterior() throws Exception {
		Usuario usuario = new Usuario();
		usuario.email = EMAIL;
		usuario.senha = SENHA;
		LoginTask login = new LoginTask(RuntimeEnvironment.getApplication(), usuario, null, false);
		Thread t = new Thread(() -> {
			try {
				login.getImobiliarias();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		waitUntil("the login", () -> !t.isAlive());
	}

	private static ConnectivityManager rede() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void resumeRecordsAUsageLogThatReachesTheServer() throws Exception {
		loginAnterior();
		NetworkInfo conectada = rede().getActiveNetworkInfo();

		// offline, the log stays on the device
		shadowOf(rede()).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		List<LogUse> logs = new DAOLogUse().findAllLogUse();
		assertEquals(1, logs.size());
		LogUse log = logs.get(0);
		assertEquals(EMAIL, log.getEmail());
		assertEquals(10, log.getReal_estate_id());
		String key = log.getKey();

		// back online, the next resume sends it
		shadowOf(rede()).setActiveNetworkInfo(conectada);
		controller.pause().resume();
		waitUntil("the log at the server", () -> {
			try {
				return posts("mega.example", "user_use-log").toString().contains(key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitUntil("the sent log deleted", () -> new DAOLogUse().findAllLogUse().isEmpty());
	}

	@Test
	public void aResumeWithinTenMinutesRecordsNoSecondLog() throws Exception {
		loginAnterior();
		shadowOf(rede()).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, new DAOLogUse().findAllLogUse().size());

		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, new DAOLogUse().findAllLogUse().size());
	}

	@Test
	public void resumesMoreThanTenMinutesAfterTheLastLogRecordAnotherAndLeaveItsTimeAlone() throws Exception {
		loginAnterior();
		shadowOf(rede()).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		BeViewCache cache = BeViewCache.getApplication(controller.get());
		Date ultimo = new Date(System.currentTimeMillis() - 11 * 60 * 1000);
		cache.setDateLog(ultimo);
		long hora = ultimo.getTime();

		// the first resume past the ten minutes arms the log, the next one records it
		controller.pause().resume();
		assertEquals(hora, cache.getDateLog().getTime());
		controller.pause().resume();
		assertEquals(2, new DAOLogUse().findAllLogUse().size());
	}
}
