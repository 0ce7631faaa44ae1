package dorvelio.ind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
