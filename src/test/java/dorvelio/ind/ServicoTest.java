/*
 * Tests the background sync service: that a boot broadcast and the start screen each start it, and
 * what one run of its timer task does online and offline. Rather than waiting for the service's
 * own timer, rodaLoop reads the private loopTask by reflection and runs it on this class's
 * single-thread executor, blocking until the run ends. Results are read back through the DAO
 * classes, the Repositorio and the shadow NotificationManager, and effects on the server are read
 * through posts. The overlay file and the executor are cleaned up after every test.
 */
package dorvelio.ind;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dorvelio.ind.DAOs.DAOLicenseValidity;
import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.DAOs.DAOPermissionUdid;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.LicenseValidity;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the background service, started at boot and by the app, and its loop. */
public class ServicoTest extends AppTestBase {

	@After
	public void semOverlay() throws Exception {
		Files.deleteIfExists(OVERLAY);
		// Shutting the executor down lets its thread end, and each test instance creates its own
		// executor.
		timer.shutdown();
	}

	/** The thread of the service's timer, which runs each turn of its task. */
	private final ExecutorService timer = Executors.newSingleThreadExecutor();

	/** Runs the service's timer task once, on the timer's thread. */
	private void rodaLoop(BeViewSincService servico) throws Exception {
		// loopTask is private, so it is read by reflection; a TimerTask is a Runnable, so it can
		// be submitted to the executor.
		Field f = BeViewSincService.class.getDeclaredField("loopTask");
		f.setAccessible(true);
		// get blocks until the run ends, rethrows any exception of the task wrapped in an
		// ExecutionException, and times out after 30 seconds instead of hanging the test.
		timer.submit((TimerTask) f.get(servico)).get(30, TimeUnit.SECONDS);
	}

	private static List<Notification> notificacoes() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void bootAndTheAppStartTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is delivered on the main looper, which is drained before the started
		// service is checked.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(BeViewSincService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The first assertion has already consumed the service start from the boot, so this check
		// sees only the start caused by the activity.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(BeViewSincService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loopUploadsTheLogsAsksForUpdatesAndStoresTheLicence() throws Exception {
		sincronizado(10);
		// the start screen shown again (its resume allows the update notice)
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Repositorio rep = new Repositorio(activity);
		Usuario usuario = rep.buscarUsuarioAtual();
		Imobiliaria imobiliaria = rep.buscarImobiliariaAtual(usuario.email);
		rep.fechar();
		// Exactly one usage-log record is written and its key kept, so its arrival at the server
		// can be matched.
		new DAOLogUse(activity, imobiliaria, usuario).insertLogUse();
		String key = new DAOLogUse().findAllLogUse().get(0).getKey();
		// startCommand(0, 1) delivers flags 0 and start id 1 after onCreate.
		BeViewSincService servico = Robolectric.buildService(BeViewSincService.class).create().startCommand(0, 1).get();

		// nothing newer on the server: no notice
		rodaLoop(servico);
		waitUntil("the log at the server", () -> {
			try {
				return posts("sync.example", "user_use-log").toString().contains(key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The licence answer leaves a single record in the table, here marked expired.
		waitUntil("the licence answer", () -> new DAOLicenseValidity().findAllLogUse().size() == 1);
		assertTrue(new DAOLicenseValidity().findAllLogUse().get(0).isLicense_expired());
		// one permission record for each of the user's agencies
		assertEquals(2, new DAOPermissionUdid().findAllPermissionUdid().size());
		// The usage logs are deleted locally once uploaded.
		assertTrue(new DAOLogUse().findAllLogUse().isEmpty());
		assertTrue(notificacoes().isEmpty());

		// the agency changed on the server later: a notice, once
		overlay("{\"imobiliarias\": {\"10\": {\"updated_at\": \"2031-01-01 00:00:00\"}}}");
		rodaLoop(servico);
		waitUntil("the update notice", () -> !notificacoes().isEmpty());
		Files.deleteIfExists(OVERLAY);
		assertEquals(activity.getString(R.string.sinc_service_existem_imoveis),
				String.valueOf(notificacoes().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		rep = new Repositorio(activity);
		assertEquals("0", rep.buscarImobiliariaAtual(usuario.email).idioma_padrao);
		rep.fechar();
	}

	@Test
	public void offlineTheLoopStartsTheLicenceClockAndMarksItExpiredAfterSevenDays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the loop takes its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Only onCreate runs here, because the test drives the loop itself.
		BeViewSincService servico = Robolectric.buildService(BeViewSincService.class).create().get();
		DAOLicenseValidity dao = new DAOLicenseValidity();

		// With no licence record present, the first offline run writes one that is not expired.
		rodaLoop(servico);
		List<LicenseValidity> registros = dao.findAllLogUse();
		assertEquals(1, registros.size());
		assertFalse(registros.get(0).isLicense_expired());

		dao.deleteAllLicenseValidity();
		// A record dated eight days back, 8L*24*3600*1000 = 691,200,000 ms before now, is past the
		// seven-day limit.
		String oitoDias = Constants.dateFormat.format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		dao.insertLogUse(false, oitoDias);
		rodaLoop(servico);
		registros = dao.findAllLogUse();
		assertEquals(1, registros.size());
		// The run sets the expired flag but keeps the original date, so the age is counted from
		// when the record was first written, not from the latest run.
		assertTrue(registros.get(0).isLicense_expired());
		assertEquals(oitoDias, registros.get(0).getDate_time());
	}
}
