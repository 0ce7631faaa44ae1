package dorvelio.ind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * What every test shares: the app's data folder as Android makes it at install, the stand-in server
 * (stubs/server, started by .ci/run or the README), its overlay and the requests it kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String EMAIL = "corretor@teste.example", SENHA = "senha123";
	static final Path OVERLAY = Paths.get("/tmp/standin-overlay.json");
	static final Path POSTS = Paths.get("/tmp/standin-posts");

	@BeforeClass
	public static void aguardaServidor() throws Exception {
		for (int i = 0; i < 120; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(500);
			}
		}
		fail("the stand-in server (stubs/server/StandInServer.java) is not listening on port 80");
	}

	@Before
	public void instalacao() throws Exception {
		new File("/data/data/dorvelio.ind/").mkdirs();
		Files.deleteIfExists(OVERLAY);
	}

	/**
	 * The app's AsyncTasks run one after the other on threads that outlive the test, and wait for Ion replies that
	 * come on the main looper: one left waiting at the end of a test would hold up every later test's tasks.
	 */
	@After
	public void tarefasTerminadas() throws Exception {
		ThreadPoolExecutor tarefas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil("the app's background tasks", () -> tarefas.getActiveCount() == 0);
	}

	/** The server's data changes: see the top of StandInServer.java. */
	static void overlay(String json) throws Exception {
		Path tmp = Paths.get(OVERLAY + ".tmp");
		Files.write(tmp, json.getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, OVERLAY, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** The bodies the server kept for host and path ("/" as "_"), oldest first. */
	static List<String> posts(String host, String path) throws Exception {
		Path p = POSTS.resolve(host).resolve(path + ".log");
		return Files.exists(p) ? Files.readAllLines(p, StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** Runs the main looper while the app's background work goes on, until cond holds. */
	static void waitUntil(String what, BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * A user's way to a synced agency: starts MainActivity, logs in through the login panel, picks the agency in the
	 * management panel's list, taps "sync now", accepts the no-Wi-Fi question and waits until the panel has closed and
	 * the start screen says the agency is synced. Returns the started MainActivity.
	 */
	static MainActivity sincronizado(long imobiliariaId) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null);
		((EditText) activity.findViewById(R.id.txtLogin)).setText(EMAIL);
		((EditText) activity.findViewById(R.id.txtSenha)).setText(SENHA);
		activity.findViewById(R.id.bt_login).performClick();
		waitUntil("the management panel", () -> activity.findViewById(R.id.listViewImobiliarias) != null
				&& ((ListView) activity.findViewById(R.id.listViewImobiliarias)).getCount() > 0);
		ListView lista = activity.findViewById(R.id.listViewImobiliarias);
		for (int i = 0; i < lista.getCount(); i++) {
			View linha = lista.getAdapter().getView(i, null, lista);
			if (Long.valueOf(imobiliariaId).equals(linha.findViewById(R.id.txtItemImobiliaria).getTag()))
				lista.performItemClick(linha, i, i);
		}
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.relativeLayoutSincronizarAgora).performClick();
		AlertDialog semWifi = ShadowAlertDialog.getLatestAlertDialog();
		semWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String sincronizada = activity.getString(R.string.main_toque_iniciar);
		waitUntil("the synced start screen", () -> activity.findViewById(R.id.listViewImobiliarias) == null
				&& sincronizada.equals(((TextView) activity.findViewById(R.id.txtViewStatus)).getText().toString()));
		// MainActivity started the sync service, which Android keeps running; the catalogue and the detail screen
		// bind to it without starting it.
		BeViewSincService servico = Robolectric.buildService(BeViewSincService.class).create().get();
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, BeViewSincService.class), servico.onBind(null));
		return activity;
	}

	/** Draws the activity's window into target/NAME.png (needs @GraphicsMode(NATIVE)). */
	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
