/*
 * Robolectric tests of the catalogue's favourites view. The helpers mark favourites the way a user
 * does: they open a property's detail screen from the grid and tap its star. They then switch the
 * filter panel into the favourites view and drive the share dialogs. Tests call them in order:
 * abreCatalogo, esperaGrade, marcaFavorito, abreFiltros, alternaFavoritos. They then check the
 * grid's references, the buttons shown, toasts, started chooser intents and how many realty_share
 * posts api.example has recorded. The static controller controle from TelaPrincipalTest is shared,
 * so the activity passed in must be the one abreCatalogo opened.
 */
package dorvelio.ind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static dorvelio.ind.FiltrosTest.abreFiltros;
import static dorvelio.ind.FiltrosTest.escolhe;
import static dorvelio.ind.TelaPrincipalTest.TABLET;
import static dorvelio.ind.TelaPrincipalTest.abreCatalogo;
import static dorvelio.ind.TelaPrincipalTest.controle;
import static dorvelio.ind.TelaPrincipalTest.esperaGrade;
import static dorvelio.ind.TelaPrincipalTest.grade;
import static dorvelio.ind.TelaPrincipalTest.iniciada;
import static dorvelio.ind.TelaPrincipalTest.mantemOverlay;
import static dorvelio.ind.TelaPrincipalTest.tiraOverlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23 and 24: the favourites view of the catalogue, clearing the favourites, and sharing them by e-mail or
 * WhatsApp through the links the server makes (api.example realty/share). Favourites are marked as a user does:
 * a tap on a property opens its detail screen, whose star marks it.
 */
public class FavoritosTest extends AppTestBase {

	/**
	 * Runs after each test, failed ones included, so a server overlay set with mantemOverlay never
	 * carries into the next test.
	 */
	@After
	public void removeOverlay() throws Exception {
		tiraOverlay();
	}

	/** Opens the property at this grid position, taps the detail screen's star and comes back to the catalogue. */
	static void marcaFavorito(TelaPrincipalActivity tela, int posicao) throws Exception {
		// Positions follow grid order, so the grid must already show the expected properties;
		// vistaFavoritos waits for that first.
		GridView grade = grade(tela);
		grade.performItemClick(grade.getAdapter().getView(posicao, null, grade), posicao, posicao);
		// Drains the started-activity queue and keeps the last intent aimed at the detail screen;
		// every other intent is dropped.
		Intent detalhes = null;
		for (Intent i; (i = shadowOf(tela).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(TelaDetalhesImovelActivity.class.getName()))
				detalhes = i;
		// Pausing and stopping the catalogue mirrors the detail screen covering it.
		controle.pause().stop();
		// setup() creates, starts and resumes the detail screen with the intent the grid sent.
		ActivityController<TelaDetalhesImovelActivity> tela2 = Robolectric.buildActivity(TelaDetalhesImovelActivity.class, detalhes).setup();
		tela2.get().findViewById(R.id.bt_favorito).performClick();
		// The detail screen is torn down before the catalogue comes back, so the star tap is done
		// before the catalogue resumes; the test at 113 then sees the favourite icon.
		tela2.pause().stop().destroy();
		controle.restart().resume();
		waitUntil("the main looper", () -> true);
	}

	/** The catalogue, with the properties at these grid positions marked as favourites, in the favourites view. */
	static TelaPrincipalActivity vistaFavoritos(int... posicoes) throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		// Positions 0 to 3 are references 1001 to 1004 in this order. For example,
		// vistaFavoritos(0, 2) marks 1001 and 1003.
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		for (int posicao : posicoes)
			marcaFavorito(tela, posicao);
		abreFiltros(tela);
		alternaFavoritos(tela);
		return tela;
	}

	/** The favourites button of the filter panel. */
	static void alternaFavoritos(TelaPrincipalActivity tela) {
		tela.findViewById(R.id.bt_favoritos).performClick();
	}

	/** The share button, then the content dialog: "select all" and send. */
	static AlertDialog enviaConteudo(TelaPrincipalActivity tela) throws Exception {
		tela.findViewById(R.id.bt_compartilhar_favoritos).performClick();
		// Fetched right after the click, so this relies on the dialog being shown synchronously.
		AlertDialog conteudo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tela.getString(R.string.compartilhar_conteudo), shadowOf(conteudo).getTitle().toString());
		// "Select all", then send.
		ListView itens = conteudo.getListView();
		itens.performItemClick(itens.getAdapter().getView(0, null, itens), 0, 0);
		conteudo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the main looper", () -> true);
		// Returned so callers can detect a newer dialog by identity.
		return conteudo;
	}

	/** The share, then e-mail (positive) or WhatsApp (negative) in the next dialog. */
	static void compartilhaFavoritos(TelaPrincipalActivity tela, int botao) throws Exception {
		AlertDialog conteudo = enviaConteudo(tela);
		// The server post happens before the next dialog appears, so this waits until the latest
		// dialog is no longer the content dialog.
		waitUntil("the choice of e-mail or WhatsApp", () -> ShadowAlertDialog.getLatestAlertDialog() != conteudo);
		AlertDialog forma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tela.getString(R.string.escolha_forma_compartilhamento), shadowOf(forma).getTitle().toString());
		// botao is BUTTON_POSITIVE for e-mail or BUTTON_NEGATIVE for WhatsApp.
		forma.getButton(botao).performClick();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void favouritesViewShowsOnlyFavouritesAndClearingEmptiesIt() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		// Positions 1 and 3 are 1002 and 1004, the two references the favourites view must show at
		// 117.
		marcaFavorito(tela, 1);
		marcaFavorito(tela, 3);
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		assertEquals(View.VISIBLE, grade(tela).getAdapter().getView(1, null, grade(tela)).findViewById(R.id.imgViewFavorito).getVisibility());

		abreFiltros(tela);
		alternaFavoritos(tela);
		esperaGrade(tela, "1002", "1004");
		assertTrue(tela.findViewById(R.id.bt_compartilhar_favoritos).isShown());
		assertTrue(tela.findViewById(R.id.bt_limpar_favoritos).isShown());

		// Clearing also leaves the favourites view: all four properties come back and the share
		// button hides.
		tela.findViewById(R.id.bt_limpar_favoritos).performClick();
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		assertFalse(tela.findViewById(R.id.bt_compartilhar_favoritos).isShown());
		// The favourites view again: none is left.
		alternaFavoritos(tela);
		// No references: the grid must be empty.
		esperaGrade(tela);
		assertEquals(tela.getString(R.string.tela_principal_nenhum_imovel), ShadowToast.getTextOfLatestToast());
		assertFalse(tela.findViewById(R.id.bt_compartilhar_favoritos).isShown());
	}

	@Test
	public void sharingFavouritesByEmailPostsOneShareAPropertyAndMailsTheLinks() throws Exception {
		TelaPrincipalActivity tela = vistaFavoritos(0, 2);
		esperaGrade(tela, "1001", "1003");
		// Earlier posts are counted first, so only this share's posts are measured.
		int antes = posts("api.example", "realty_share").size();

		compartilhaFavoritos(tela, DialogInterface.BUTTON_POSITIVE);
		// No Gmail here: the app offers to install it, or to send the mail anyway ("later").
		String gmail = tela.getString(R.string.gmail);
		waitUntil("the Gmail question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& gmail.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		List<String> enviados = posts("api.example", "realty_share");
		// One post per favourite, in grid order: references 1001 and 1003 go out as realty_id 101
		// and 103.
		assertEquals(2, enviados.size() - antes);
		assertTrue(enviados.get(antes), enviados.get(antes).contains("\"realty_id\":101"));
		assertTrue(enviados.get(antes + 1), enviados.get(antes + 1).contains("\"realty_id\":103"));

		// The negative button is the "later" choice, which still sends the mail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent escolha = iniciada(Intent.ACTION_CHOOSER);
		Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		String texto = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(texto, texto.contains("Residencial Jardim das Flores") && texto.contains("Sala Comercial Centro"));
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// links. For example, "a L b L" splits into three pieces, which means two links, one per
		// favourite.
		assertEquals(2, texto.split("http://imoveis.example/\\?content=", -1).length - 1);
		assertEquals("Imobiliária Horizonte", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void sharingFavouritesByWhatsAppSendsTheLinksAndAnEmptyListOnlyShowsTheToast() throws Exception {
		// Position 3 is 1004 alone.
		TelaPrincipalActivity tela = vistaFavoritos(3);
		esperaGrade(tela, "1004");
		int antes = posts("api.example", "realty_share").size();

		compartilhaFavoritos(tela, DialogInterface.BUTTON_NEGATIVE);
		Intent escolha = iniciada(Intent.ACTION_CHOOSER);
		Intent whatsapp = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		String texto = whatsapp.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texto, texto.startsWith("Residencial Araucária\nRef: 1004\n") && texto.contains("http://imoveis.example/?content="));
		assertEquals(1, posts("api.example", "realty_share").size() - antes);

		// A second share, of the price alone, sends that and the link the server made for it.
		tela.findViewById(R.id.bt_compartilhar_favoritos).performClick();
		AlertDialog soValor = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is chosen alone, which makes the share send only the price.
		shadowOf(soValor).clickOnItem(2);
		soValor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the choice of e-mail or WhatsApp", () -> ShadowAlertDialog.getLatestAlertDialog() != soValor);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String segundo = ((Intent) iniciada(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertNotEquals(texto, segundo);
		assertEquals(segundo, 1, segundo.split("http://imoveis.example/\\?content=", -1).length - 1);
		assertEquals(2, posts("api.example", "realty_share").size() - antes);
		String pedido = posts("api.example", "realty_share").get(antes + 1);
		// The second post must carry only the price flag.
		assertTrue(pedido, pedido.contains("\"showSellingPrice\":true") && pedido.contains("\"showTechnicalInfo\":false"));

		// A filter that leaves no favourite: sharing posts nothing and says so.
		escolhe((ListView) tela.findViewById(R.id.listViewFiltros), 0, "Pronto");
		esperaGrade(tela);
		AlertDialog conteudo = enviaConteudo(tela);
		// No new dialog after sending: the content dialog is still the latest, and only the toast
		// answers.
		assertSame(conteudo, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(tela.getString(R.string.tela_principal_nenhum_favorito), ShadowToast.getTextOfLatestToast());
		// Still two posts: the empty share posted nothing.
		assertEquals(2, posts("api.example", "realty_share").size() - antes);
	}

	@Test
	public void clearingFiltersInTheFavouritesViewKeepsOnlyTheFavourites() throws Exception {
		// 1001 is Lançamento and 1002 is Pronto, so the Pronto category at 198 keeps only 1002.
		TelaPrincipalActivity tela = vistaFavoritos(0, 1);
		esperaGrade(tela, "1001", "1002");
		escolhe((ListView) tela.findViewById(R.id.listViewFiltros), 0, "Pronto");
		esperaGrade(tela, "1002");

		tela.findViewById(R.id.bt_limpar_filtros).performClick();
		// Clearing filters brings back both favourites but not the other two properties: the
		// favourites view survives the clearing.
		esperaGrade(tela, "1001", "1002");
	}

	@Test
	public void aShareTheServerRefusesShowsItsReasonAndSendsNothing() throws Exception {
		TelaPrincipalActivity tela = vistaFavoritos(3);
		esperaGrade(tela, "1004");

		// 403: the server no longer knows this device; its reason is shown, with an offer to sync.
		mantemOverlay("{\"usuarios\": {\"" + EMAIL + "\": {\"udids\": {\"10\": 999}}}}");
		compartilhaFavoritos(tela, DialogInterface.BUTTON_NEGATIVE);
		String titulo = tela.getString(R.string.tela_principal_bad_resquest_titulo);
		// dialogo looks a dialog up by its title string.
		waitUntil("the refusal", () -> TelaPrincipalTest.dialogo(titulo) != null);
		assertEquals("Dispositivo não autorizado (udid 501).", shadowOf(TelaPrincipalTest.dialogo(titulo)).getMessage().toString());
		TelaPrincipalTest.dialogo(titulo).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// 422: the property is gone from the server; the report button opens the support form.
		mantemOverlay("{\"imoveis\": {\"104\": {\"_oculto\": true}}}");
		compartilhaFavoritos(tela, DialogInterface.BUTTON_NEGATIVE);
		String erro = tela.getString(R.string.tela_principal_unprocess_titulo);
		waitUntil("the error", () -> TelaPrincipalTest.dialogo(erro) != null);
		tiraOverlay();
		TelaPrincipalTest.dialogo(erro).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the support form", () -> tela.getSupportFragmentManager().findFragmentByTag("formulario_suporte") != null);
		assertEquals("Imóvel 104 não encontrado.", BeViewCache.getApplication(tela).getSuporte_descricao());
		// Nothing was offered to e-mail or WhatsApp.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			assertFalse(Intent.ACTION_CHOOSER.equals(i.getAction()));
	}
}
