/*
 * Robolectric tests of the settings tab in the management panel: logout, database reset, content
 * reset, help and the support form. toca opens the panel if it is not showing and switches to the
 * settings tab. It then taps a button and answers yes if that tap opened a new alert dialog.
 * linhas counts a table's rows through Repositorio. Each test checks the effect in the database,
 * in files on disk, in the views shown or in the intent started.
 */
package dorvelio.ind;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import dorvelio.ind.database.Repositorio;
import dorvelio.ind.utility.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 16: the settings tab of the management panel (logout, reset database, reset content, help, support form). */
public class ConfigTest extends AppTestBase {

	/** Opens the settings tab of the panel on the start screen and taps the button, answering yes to its question if it asks one. */
	static void toca(MainActivity activity, int botao) {
		// No tab host means the panel is closed. Idling the looper lets the panel open before the
		// tab switch.
		if (activity.findViewById(R.id.tabHost) == null) {
			activity.findViewById(R.id.bt_painel).performClick();
			ShadowLooper.idleMainLooper();
		}
		PainelTest.aba(activity, 1);
		// The dialog shown before the tap, used to tell whether the tap opened a new one.
		Dialog antes = ShadowAlertDialog.getLatestDialog();
		activity.findViewById(botao).performClick();
		ShadowLooper.idleMainLooper();
		// A different latest dialog means the button asked a question, and positive answers yes.
		if (ShadowAlertDialog.getLatestAlertDialog() != antes) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	static int linhas(MainActivity activity, String tabela) {
		Repositorio rep = new Repositorio(activity);
		// With no selection, all rows are read. The cursor and repository are closed before the
		// count is returned.
		Cursor c = rep.getCursor(tabela, null, null);
		int n = c.getCount();
		c.close();
		rep.fechar();
		return n;
	}

	@Test
	public void logoutReturnsToTheLoginPanelAndForgetsThePassword() throws Exception {
		MainActivity activity = PainelTest.logado();
		toca(activity, R.id.bt_logout);
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null && activity.findViewById(R.id.tabHost) == null);

		Repositorio rep = new Repositorio(activity);
		// Logout leaves no current user, an empty users table and an empty password field.
		assertNull(rep.buscarUsuarioAtual());
		rep.fechar();
		assertEquals(0, linhas(activity, Repositorio.TABELA_USUARIOS));
		assertEquals("", ((EditText) activity.findViewById(R.id.txtSenha)).getText().toString());
	}

	@Test
	public void resetDatabaseEmptiesTheTables() throws Exception {
		MainActivity activity = sincronizado(10);
		// Rows must exist first, or an empty table after the reset would prove nothing.
		assertTrue(linhas(activity, Repositorio.TABELA_IMOVEIS) > 0);
		toca(activity, R.id.bt_redefinir_BD);
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null && activity.findViewById(R.id.tabHost) == null);

		// All six tables must be empty after the reset.
		for (String tabela : Arrays.asList(Repositorio.TABELA_USUARIOS, Repositorio.TABELA_IMOBILIARIAS, Repositorio.TABELA_IMOVEIS,
				Repositorio.TABELA_ARQUIVOS, Repositorio.TABELA_PANORAMICAS, Repositorio.TABELA_HISTORICO))
			assertEquals(tabela, 0, linhas(activity, tabela));
	}

	@Test
	public void resetContentDeletesTheDownloadedFiles() throws Exception {
		MainActivity activity = sincronizado(10);
		// One downloaded file from each of the three places content is kept: the app's data
		// directory, the external directory and the panorama directory.
		File[] arquivos = {new File("/data/data/dorvelio.ind/imovel101_principal.jpeg"),
				new File(Constants.APP_DIR_EXTERNO + "imovel101_tabela_precos.pdf"),
				new File(Constants.APP_DIR_IMGS_PANORAMICAS + "imovel101_pano_frente.jpeg")};
		for (File f : arquivos)
			assertTrue(f.getPath(), f.isFile());
		int imoveis = linhas(activity, Repositorio.TABELA_IMOVEIS);
		toca(activity, R.id.bt_redefinir_conteudo);
		// Waits until none of the three files is left.
		waitUntil("the content files deleted", () -> Arrays.stream(arquivos).noneMatch(File::exists));

		// The property rows and the database file remain, so the content reset touched only
		// downloaded files.
		assertEquals(imoveis, linhas(activity, Repositorio.TABELA_IMOVEIS));
		assertTrue(new File(activity.getDatabasePath("catalog_imoveis").getPath()).isFile());
	}

	@Test
	public void helpButtonAsksForTheHelpPage() throws Exception {
		MainActivity activity = PainelTest.logado();
		shadowOf(activity).clearNextStartedActivities();
		toca(activity, R.id.bt_duvidas_frequentes);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The help button opens a view intent on the help page.
		assertEquals(Uri.parse("http://ajuda.example"), intent.getData());
	}

	@Test
	public void supportFormWantsEveryFieldAndThenAsksForAnEmailToSupport() throws Exception {
		MainActivity activity = PainelTest.logado();
		shadowOf(activity).clearNextStartedActivities();
		toca(activity, R.id.bt_entre_em_contato);
		((EditText) activity.findViewById(R.id.edit_nome)).setText("Ana Corretora");
		((EditText) activity.findViewById(R.id.edit_telefone)).setText("11 99999-0000");
		((EditText) activity.findViewById(R.id.edit_pergunta)).setText("Sincronia lenta");
		activity.findViewById(R.id.bt_enviar).performClick();
		// With the additional-info field empty, the form shows a toast, moves focus to that field
		// and starts nothing.
		assertEquals(activity.getString(R.string.preencha_todos_os_campos), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.edit_adcionais).hasFocus());
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.edit_adcionais)).setText("Demora no Wi-Fi do escritorio");
		activity.findViewById(R.id.bt_enviar).performClick();
		Intent escolha = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		// The mail goes through a chooser as a send-multiple intent. The support address is among
		// the recipients, and the subject is the question.
		assertTrue(Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("support@vendor.example"));
		assertEquals("Sincronia lenta", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String corpo = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		for (String campo : Arrays.asList("Ana Corretora", "11 99999-0000", "Sincronia lenta", "Demora no Wi-Fi do escritorio"))
			assertTrue(corpo, corpo.contains(campo));

		// Sent again after a correction: the mail has the fields as they are now, once.
		((EditText) activity.findViewById(R.id.edit_adcionais)).setText("Demora no 4G");
		activity.findViewById(R.id.bt_enviar).performClick();
		corpo = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(corpo, corpo.contains("Demora no 4G") && !corpo.contains("Wi-Fi"));
		// After a correction, the new text replaces the old one. The name appears once (first
		// index equals last), so the body is built afresh rather than appended.
		assertEquals(corpo, corpo.indexOf("Ana Corretora"), corpo.lastIndexOf("Ana Corretora"));

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// Back closes the form and returns to the panel's tab host.
		assertNull(activity.findViewById(R.id.edit_nome));
		assertNotNull(activity.findViewById(R.id.tabHost));
	}
}
