/*
 * Exercises the login form on the start screen and the long-press code dialog that switches the
 * server addresses held by the application object. inicia builds MainActivity through create,
 * start and resume and waits for the login button; entra fills in e-mail and password and taps the
 * button. After a login, the tests read the stored user and agencies back through a fresh
 * Repositorio, closing it each time. The code dialog toggles between the normal and homologation
 * addresses, and the textHomologado label is visible only while the homologation ones are in use.
 */
package dorvelio.ind;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.utility.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: log in from the start screen, and the switch to the homologation servers. */
public class LoginTest extends AppTestBase {

	private MainActivity inicia() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null);
		return activity;
	}

	private static void entra(MainActivity activity, String email, String senha) {
		((EditText) activity.findViewById(R.id.txtLogin)).setText(email);
		((EditText) activity.findViewById(R.id.txtSenha)).setText(senha);
		activity.findViewById(R.id.bt_login).performClick();
	}

	@Test
	public void loginOpensThePanelAndStoresTheAgencies() throws Exception {
		MainActivity activity = inicia();
		entra(activity, EMAIL, SENHA);
		// The panel fragment's arrival marks the end of the login, so the stored data is read only
		// after it.
		waitUntil("the management panel", () -> activity.getSupportFragmentManager().findFragmentByTag("painel_fragment") != null);

		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_login"));
		Repositorio rep = new Repositorio(activity);
		assertEquals(EMAIL, rep.buscarUsuarioAtual().email);
		List<Imobiliaria> imobiliarias = rep.listarImobiliarias(EMAIL);
		// The account as served has two agencies, and agency 10 is the one marked current after
		// the login.
		assertEquals(2, imobiliarias.size());
		assertEquals(10, rep.buscarImobiliariaAtual(EMAIL).id);
		rep.fechar();
	}

	@Test
	public void wrongPasswordShowsTheErrorDialogAndStoresNothing() throws Exception {
		MainActivity activity = inicia();
		entra(activity, EMAIL, "senhaerrada");
		String titulo = activity.getString(R.string.login_task_dados_incorretos_titulo);
		// The wait matches on the error title rather than on any dialog, since another dialog can
		// be the latest one before the error appears.
		waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& titulo.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.login_task_dados_incorretos_mensagem), shadowOf(dialog).getMessage().toString());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_login"));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("painel_fragment"));
		Repositorio rep = new Repositorio(activity);
		// A refused login leaves no current user stored.
		assertNull(rep.buscarUsuarioAtual());
		rep.fechar();
	}

	@Test
	public void aFieldShorterThanTwoCharactersSendsNothing() throws Exception {
		MainActivity activity = inicia();
		entra(activity, EMAIL, "1");
		// Both taps happen before the checks, so the assertions cover the one-character password
		// and the one-character e-mail together.
		entra(activity, "z", SENHA);

		// a login would show its progress dialog at once
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_login"));
	}

	@Test
	public void homologationCodeSwitchesTheServersAndAWrongCodeShowsItsToast() throws Exception {
		MainActivity activity = inicia();
		BeViewCache app = BeViewCache.getApplication(activity);

		// A code other than the accepted one keeps the normal addresses and only shows the
		// invalid-password toast.
		codigo(activity, "1234");
		assertEquals(activity.getString(R.string.senha_invalida), ShadowToast.getTextOfLatestToast());
		assertEquals(Constants.BASE_URL_NORMAL, app.getBASE_URL());
		assertEquals(View.GONE, activity.findViewById(R.id.textHomologado).getVisibility());

		codigo(activity, "3329");
		assertEquals(Constants.BASE_URL_DEVELOP, app.getBASE_URL());
		assertEquals(Constants.API_LOG_ACESSO_HOMOLOGA, app.getBASE_LOG_ACESSO());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textHomologado).getVisibility());
		// nanoTime makes the password unique to this run, so finding it among the posts to the
		// homologation host proves that this login went there, not an earlier one.
		String senha = "h" + System.nanoTime();
		entra(activity, EMAIL, senha);
		waitUntil("the login at the homologation server", () -> {
			// The condition lambda cannot throw checked exceptions, so any exception from posts is
			// rethrown unchecked.
			try {
				return posts("homologa-gerenciador.example", "api_getAllImobiliariaWindows").toString().contains(senha);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// the same code again goes back to the normal servers
		codigo(activity, "3329");
		assertEquals(Constants.BASE_URL_NORMAL, app.getBASE_URL());
		assertEquals(View.GONE, activity.findViewById(R.id.textHomologado).getVisibility());
	}

	/** A long press on the logo asks for the code. */
	private static void codigo(MainActivity activity, String codigo) throws Exception {
		// Clearing the recorded dialogs makes the latest dialog the one opened by this long press.
		ShadowAlertDialog.reset();
		// performLongClick returns true only when a long-click listener handled the press, so this
		// also checks that the logo has one.
		assertTrue(activity.findViewById(R.id.imgViewLogoBeView).performLongClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(codigo);
		// The dialog's view is the code field, and the positive button submits what was typed into
		// it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the main looper", () -> true);
	}
}
