package dorvelio.ind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 17, 26 and 27: the properties grid of the catalogue (TelaPrincipalActivity) opened from the start screen of
 * the synced agency 10 of the stand-in's data set (properties 101 to 104; 105 is hidden), the update prompt and the
 * "properties updated" notice. The helpers here open the catalogue and read its grid for the other catalogue tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelaPrincipalTest extends AppTestBase {

	static final String TABLET = "w1280dp-h800dp-land";

	static ActivityController<TelaPrincipalActivity> controle;

	private static volatile String mantido;
	private static Thread guarda;

	/**
	 * Puts the overlay in place and puts it back while the test needs it: other tests, starting meanwhile on the
	 * same server, delete it (AppTestBase's set-up).
	 */
	static void mantemOverlay(String json) throws Exception {
		tiraOverlay();
		overlay(json);
		mantido = json;
		guarda = new Thread(() -> {
			while (mantido != null) {
				try {
					if (!Files.exists(OVERLAY))
						overlay(mantido);
					Thread.sleep(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		guarda.setDaemon(true);
		guarda.start();
	}

	@After
	public void removeOverlay() throws Exception {
		tiraOverlay();
	}

	/** Stops putting the overlay back, and removes it. */
	static void tiraOverlay() throws Exception {
		mantido = null;
		if (guarda != null)
			guarda.join();
		guarda = null;
		Files.deleteIfExists(OVERLAY);
	}

	/** The start screen of the synced agency 10, then a tap on it: the catalogue MainActivity starts. */
	static TelaPrincipalActivity abreCatalogo() throws Exception {
		return abreCatalogo(null);
	}

	/** The same, with the server's data changed by the overlay after the sync and before the tap. */
	static TelaPrincipalActivity abreCatalogo(String overlay) throws Exception {
		MainActivity main = sincronizado(10);
		if (overlay != null)
			mantemOverlay(overlay);
		Application app = RuntimeEnvironment.getApplication();
		main.findViewById(R.id.backgroundImageView).performClick();
		Intent[] aberta = new Intent[1];
		waitUntil("the catalogue to be started", () -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(TelaPrincipalActivity.class.getName()))
					aberta[0] = i;
			return aberta[0] != null;
		});
		controle = Robolectric.buildActivity(TelaPrincipalActivity.class, aberta[0]).setup();
		TelaPrincipalActivity tela = controle.get();
		waitUntil("the grid", () -> tela.findViewById(R.id.gridViewImoveis) != null);
		return tela;
	}

	static GridView grade(Activity tela) {
		return (GridView) tela.findViewById(R.id.gridViewImoveis);
	}

	/** Each cell's title, reference and price as the grid shows them, in grid order. */
	static List<String> celulas(Activity tela) {
		GridView grade = grade(tela);
		List<String> celulas = new ArrayList<String>();
		if (grade == null)
			return celulas;
		ListAdapter adapter = grade.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View celula = adapter.getView(i, null, grade);
			celulas.add(texto(celula, R.id.txtViewTituloTelaPrincipal) + " | " + texto(celula, R.id.txtViewReferencia)
					+ " | " + texto(celula, R.id.txtViewValorImovel));
		}
		return celulas;
	}

	/** The references the grid shows, in grid order. */
	static List<String> referencias(Activity tela) {
		List<String> refs = new ArrayList<String>();
		for (String celula : celulas(tela))
			refs.add(celula.split(" \\| ")[1]);
		return refs;
	}

	/** Waits until the grid shows exactly these references, in this order. */
	static void esperaGrade(Activity tela, String... refs) throws Exception {
		List<String> esperadas = Arrays.asList(refs);
		try {
			waitUntil("the grid to show " + esperadas, () -> referencias(tela).equals(esperadas));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", it shows " + referencias(tela));
		}
	}

	/** Waits for the next activity the app starts with this action. */
	static Intent iniciada(String acao) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] achada = new Intent[1];
		waitUntil("an activity started with " + acao, () -> {
			for (Intent i; achada[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
				if (acao.equals(i.getAction()))
					achada[0] = i;
			return achada[0] != null;
		});
		return achada[0];
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	static AlertDialog dialogo(String titulo) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && titulo.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	@Test
	public void gridShowsTheSyncedPropertiesOnAPhone() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		assertTrue(BeViewCache.getApplication(tela).getIsPhone());
		esperaGrade(tela, "1001", "1002", "1003", "1004");

		assertEquals(Arrays.asList(
				"Residencial Jardim das Flores | 1001 | R$ 450.000,00",
				"Casa Vila Verde | 1002 | R$ 780.000,00",
				"Sala Comercial Centro | 1003 | R$ 210.000,00",
				"Residencial Araucária | 1004 | R$ 189.000,00"), celulas(tela));
		assertEquals(tela.getString(R.string.tela_principal_total_imoveis) + 4, ShadowToast.getTextOfLatestToast());
		// The phone layout: its bottom bar, one page of the pager, the search in the filter panel only.
		assertNotNull(tela.findViewById(R.id.bt_galeria_celular));
		assertNull(tela.findViewById(R.id.txtFiltroMaster));
		assertEquals(1, ((android.support.v4.view.ViewPager) tela.findViewById(R.id.viewPager)).getAdapter().getCount());
		screenshot(tela, "catalogo_telefone");
	}

	@Test
	@Config(qualifiers = TABLET)
	public void gridShowsTheSyncedPropertiesOnATablet() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		assertFalse(BeViewCache.getApplication(tela).getIsPhone());
		esperaGrade(tela, "1001", "1002", "1003", "1004");

		View primeira = grade(tela).getAdapter().getView(0, null, grade(tela));
		assertEquals("LANÇAMENTO", texto(primeira, R.id.txtViewCategoria));
		assertEquals("APARTAMENTO", texto(primeira, R.id.txtViewTipo));
		// Property 101 is the data set's highlighted one; none is a favourite yet.
		assertEquals(View.VISIBLE, primeira.findViewById(R.id.textViewDestaque).getVisibility());
		assertEquals(View.GONE, grade(tela).getAdapter().getView(1, null, grade(tela)).findViewById(R.id.textViewDestaque).getVisibility());
		assertFalse(primeira.findViewById(R.id.imgViewFavorito).getVisibility() == View.VISIBLE);
		assertNotNull(tela.findViewById(R.id.txtFiltroMaster));
		assertNull(tela.findViewById(R.id.bt_galeria_celular));
		screenshot(tela, "catalogo_tablet");
	}

	@Test
	public void aNewerPublishedVersionShowsTheUpdateDialogOnce() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo("{\"versao\": {\"version\": \"2\"}}");
		String titulo = tela.getString(R.string.tela_principal_nova_versao_titulo);
		waitUntil("the update dialog", () -> dialogo(titulo) != null);
		tiraOverlay();

		AlertDialog dialogo = dialogo(titulo);
		assertEquals(tela.getString(R.string.tela_principal_nova_versao_mensagem), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent loja = iniciada(Intent.ACTION_VIEW);
		assertEquals("market://details?id=dorvelio.ind", loja.getDataString());
		assertFalse(dialogo.isShowing());

		// The answer is kept for the day: coming back to the catalogue does not ask again.
		controle.pause().resume();
		controle.pause().resume();
		waitUntil("the main looper", () -> true);
		assertSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The panel button, then "sync now" and yes to syncing off Wi-Fi. */
	static void sincronizaPeloPainel(TelaPrincipalActivity tela) throws Exception {
		tela.findViewById(R.id.bt_painel).performClick();
		waitUntil("the management panel", () -> tela.findViewById(R.id.relativeLayoutSincronizarAgora) != null);
		tela.findViewById(R.id.relativeLayoutSincronizarAgora).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aSyncThatRemovesAPropertyShowsTheNotice() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		esperaGrade(tela, "1001", "1002", "1003", "1004");

		// A sync that changes nothing only closes the panel.
		sincronizaPeloPainel(tela);
		waitUntil("the panel to close", () -> tela.findViewById(R.id.relativeLayoutSincronizarAgora) == null
				&& !BeViewCache.getApplication(tela).getSincronizando());
		AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(ultimo.isShowing());

		mantemOverlay("{\"imoveis\": {\"103\": {\"_oculto\": true}}}");
		sincronizaPeloPainel(tela);
		String aviso = tela.getString(R.string.tela_principal_imoveis_atualizados);
		waitUntil("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& aviso.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		tiraOverlay();

		// Confirming closes the panel and reloads the grid without the removed property.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperaGrade(tela, "1001", "1002", "1004");
		waitUntil("the panel to close", () -> tela.findViewById(R.id.relativeLayoutSincronizarAgora) == null);
	}
}
