/*
 * Robolectric tests of the detail screen of property 101, together with helpers that other test
 * classes reuse. abreImovel goes from the synced start screen through the catalogue to the detail
 * screen, and keeps its ActivityController in the static field controle so tests can pause and
 * resume it. iniciada and iniciadaAcao drain an activity's queue of started intents and return the
 * last one that matches. aba and tocaConteudo tap tabs and content cells, then wait. The tests
 * cover the description, panorama and construction tabs, the favourite toggle and the
 * password-guarded owner information.
 */
package dorvelio.ind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import dorvelio.ind.database.DBScript;
import dorvelio.ind.models.Imovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28 to 35: the detail screen of property 101, opened from the synced start screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetalhesTest extends AppTestBase {

	/**
	 * Each abreImovel call overwrites this. A test's pause and resume calls act on the screen its
	 * own abreImovel opened.
	 */
	static ActivityController<TelaDetalhesImovelActivity> controle;

	/** The start screen of agency 10, a tap into the catalogue, a tap on the property's cell. */
	static TelaDetalhesImovelActivity abreImovel(long id) throws Exception {
		MainActivity main = sincronizado(10);
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.backgroundImageView).performClick();
		TelaPrincipalActivity catalogo = Robolectric.buildActivity(TelaPrincipalActivity.class,
				iniciada(main, TelaPrincipalActivity.class)).setup().get();
		// Cells come from the adapter, so the test waits until one tagged with the property
		// appears.
		waitUntil("the properties grid", () -> celula(catalogo, id) != null);
		GridView grade = catalogo.findViewById(R.id.gridViewImoveis);
		View celula = celula(catalogo, id);
		// The position is read from the cell view, so it holds wherever the property sits in the
		// grid.
		grade.performItemClick(celula, grade.getPositionForView(celula), 0);
		controle = Robolectric.buildActivity(TelaDetalhesImovelActivity.class, iniciada(catalogo, TelaDetalhesImovelActivity.class)).setup();
		waitUntil("the main looper", () -> true);
		return controle.get();
	}

	/** The activity of class c that a started last, after its queued work ran. */
	static Intent iniciada(Activity a, Class<? extends Activity> c) throws Exception {
		Intent[] achada = new Intent[1];
		waitUntil(c.getSimpleName() + " started", () -> {
			// Draining the queue drops intents for other classes too. A later match overwrites an
			// earlier one, so the last is returned.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
					achada[0] = i;
			return achada[0] != null;
		});
		return achada[0];
	}

	/** A tap on the detail screen's tab at index aba (0 description ... 8 share). */
	static void aba(TelaDetalhesImovelActivity detalhes, int aba) throws Exception {
		((TabHost) detalhes.findViewById(R.id.tabHost)).getTabWidget().getChildAt(aba).performClick();
		// An always-true condition, used only to wait for the tab switch's queued work.
		waitUntil("the main looper", () -> true);
	}

	/** A tap on the cell of file nome in the content grid shown inside the view dentro. */
	static void tocaConteudo(View dentro, String nome) throws Exception {
		waitUntil("the cell of " + nome, () -> conteudo(dentro, nome) != null);
		View celula = conteudo(dentro, nome);
		// Content cells sit directly in their grid, so the parent gives the grid for the item
		// click.
		GridView grade = (GridView) celula.getParent();
		grade.performItemClick(celula, grade.getPositionForView(celula), 0);
		waitUntil("the main looper", () -> true);
	}

	private static View conteudo(View dentro, String nome) {
		GridView grade = dentro.findViewById(R.id.gridViewConteudo);
		// Before the grid is laid out this returns null, and the caller's waitUntil tries again.
		if (grade == null)
			return null;
		for (int i = 0; i < grade.getChildCount(); i++)
			if (nome.equals(grade.getChildAt(i).getTag(R.string.tag2)))
				return grade.getChildAt(i);
		return null;
	}

	private static View celula(TelaPrincipalActivity catalogo, long id) {
		GridView grade = catalogo.findViewById(R.id.gridViewImoveis);
		if (grade == null)
			return null;
		for (int i = 0; i < grade.getChildCount(); i++)
			if (grade.getChildAt(i).getTag() instanceof Imovel && ((Imovel) grade.getChildAt(i).getTag()).id == id)
				return grade.getChildAt(i);
		return null;
	}

	@Test
	public void descriptionTabShowsTitleReferenceAndPrice() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		screenshot(detalhes, "detalhes");

		assertEquals("Residencial Jardim das Flores", ((TextView) detalhes.findViewById(R.id.txtTituloImovelCel)).getText().toString());
		assertEquals("1001", ((TextView) detalhes.findViewById(R.id.txtReferencia)).getText().toString());
		// The formatted price may hold a no-break space, which is turned into a plain space before
		// comparing.
		assertEquals("R$ 450.000,00", ((TextView) detalhes.findViewById(R.id.txtValor)).getText().toString().replace('\u00a0', ' '));
	}

	@Test
	public void panoramaTabAsksForThePropertysPanoramaPage() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		aba(detalhes, 5);
		// Tab 5 holds the panoramas, and the panorama cell is looked up inside the tab content.
		tocaConteudo(detalhes.findViewById(android.R.id.tabcontent), "imovel101_pano_frente.jpeg");

		Intent pagina = iniciadaAcao(detalhes, Intent.ACTION_VIEW);
		assertEquals("http://gerenciador.example/clientefinal/panoramas3d/panorama:9101", pagina.getDataString());
		// The panorama fragment, read by reflection, must have built its view.
		assertNotNull(((Fragment) ReflectionHelpers.getField(detalhes, "panoramicasFragment")).getView());
	}

	@Test
	public void constructionTabShowsItsTextAndPhotos() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		// Tab 6 holds the construction text and photos.
		aba(detalhes, 6);

		assertEquals("Estrutura concluída, alvenaria em andamento.",
				((TextView) detalhes.findViewById(R.id.txtViewDescricaoImovelObra)).getText().toString());
		View fotos = detalhes.findViewById(R.id.fragmentObraImagens);
		waitUntil("the construction photos", () -> conteudo(fotos, "imovel101_obra1.jpeg") != null
				&& conteudo(fotos, "imovel101_obra2.jpeg") != null);
		screenshot(detalhes, "detalhes_obra");
		tocaConteudo(fotos, "imovel101_obra2.jpeg");
		ViewPager galeria = detalhes.findViewById(R.id.viewPagerFotos);
		assertEquals(2, galeria.getAdapter().getCount());
		// Tapping the second photo opens a two-photo gallery on index 1.
		assertEquals(1, galeria.getCurrentItem());
	}

	@Test
	public void favouriteButtonMarksThePropertyAndASecondPressUnmarksIt() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		ImageButton favorito = detalhes.findViewById(R.id.bt_favorito);
		// The stored flag starts at 0, so the first tap is a mark.
		assertEquals(0, favorito(detalhes, 101));

		favorito.performClick();
		assertEquals(1, favorito(detalhes, 101));
		assertEquals(R.drawable.bt_favoritos_on, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		// Leaving the screen and coming back keeps the mark (onResume reads the property from the cache).
		controle.pause().resume();
		assertEquals(R.drawable.bt_favoritos_on, shadowOf(favorito.getDrawable()).getCreatedFromResId());

		favorito.performClick();
		assertEquals(0, favorito(detalhes, 101));
		// A second tap writes 0 back and restores the plain icon.
		assertEquals(R.drawable.bt_favoritos, shadowOf(favorito.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void ownerInformationOpensWithTheAgencysPasswordAndAWrongOneIsRefused() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		View restrito = detalhes.findViewById(R.id.bt_info_restrita);
		assertEquals(View.VISIBLE, restrito.getVisibility());

		restrito.performClick();
		digitaSenha("8765");
		assertEquals(detalhes.getString(R.string.senha_invalida), ShadowToast.getTextOfLatestToast());
		// A wrong password shows a toast and leaves the popup field null.
		assertNull(ReflectionHelpers.getField(detalhes, "popup"));

		restrito.performClick();
		digitaSenha("4321");
		PopupWindow popup = ReflectionHelpers.getField(detalhes, "popup");
		assertTrue(popup.isShowing());
		// The right password shows the popup with the keys label followed by the stored owner
		// text.
		assertEquals(detalhes.getString(R.string.chaves) + " 12 Proprietário: Construtora Pinheiro, tel. (41) 5555-0101",
				((TextView) popup.getContentView().findViewById(R.id.txtViewInfoRestrita)).getText().toString());

		// Closed by a tap outside it, it stays closed when the screen comes back (from a PDF viewer, say).
		popup.dismiss();
		controle.pause().resume();
		// Idles 100 ms of main-looper time, so any delayed work from the resume runs before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(((PopupWindow) ReflectionHelpers.getField(detalhes, "popup")).isShowing());
	}

	private static void digitaSenha(String senha) throws Exception {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// The password dialog's custom view is the EditText itself.
		EditText campo = (EditText) shadowOf(dialogo).getView();
		campo.setText(senha);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the main looper", () -> true);
	}

	private static int favorito(Activity a, long id) {
		// Reads the stored flag straight from the database file in read-only mode, bypassing the
		// app's repository.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath(DBScript.NOME_BANCO).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.query("Imoveis", new String[] {"favorito"}, "id = ?", new String[] {String.valueOf(id)}, null, null, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	/** The last activity a started for action acao, after its queued work ran. */
	static Intent iniciadaAcao(Activity a, String acao) throws Exception {
		Intent[] achada = new Intent[1];
		waitUntil(acao + " started", () -> {
			// Drains the queue like iniciada, but matches on the intent action instead of the
			// target class.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
				if (acao.equals(i.getAction()))
					achada[0] = i;
			return achada[0] != null;
		});
		return achada[0];
	}
}
