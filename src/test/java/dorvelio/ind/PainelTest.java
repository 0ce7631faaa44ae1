/*
 * Checks the management panel on both the start screen and the catalogue activity: opening and
 * closing it, switching between its sync and settings tabs, keeping its agency list in step with
 * what the server returns, and choosing an agency. logado logs in through the form and returns
 * once the agency list has rows; agencias reads that list's row count, and aba taps a tab and then
 * drains the main looper. Server changes are written with overlay before the panel opens. The
 * overlay file is removed in each such test right after the wait and again after every test, so it
 * cannot reach the next test. Stored data is read back through a fresh Repositorio that each test
 * closes.
 */
package dorvelio.ind;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;

import dorvelio.ind.database.Repositorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10 and 11: the management panel opens, closes and switches tabs; its agency list follows the server; an agency is chosen. */
public class PainelTest extends AppTestBase {

	@After
	public void semOverlay() throws Exception {
		// deleteIfExists also covers tests that never wrote an overlay.
		Files.deleteIfExists(OVERLAY);
	}

	/** Starts MainActivity and logs in through the login panel; the management panel then shows. */
	static MainActivity logado() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null);
		((EditText) activity.findViewById(R.id.txtLogin)).setText(EMAIL);
		((EditText) activity.findViewById(R.id.txtSenha)).setText(SENHA);
		activity.findViewById(R.id.bt_login).performClick();
		// The panel opens by itself after a login, and a non-empty agency list is the sign that it
		// has finished loading.
		waitUntil("the management panel", () -> agencias(activity) > 0);
		return activity;
	}

	/** The rows of the panel's agency list, 0 while the panel is closed. */
	static int agencias(FragmentActivity activity) {
		ListView lista = activity.findViewById(R.id.listViewImobiliarias);
		// findViewById returns null while the panel is not shown, and that case counts as 0 rows.
		return lista == null ? 0 : lista.getCount();
	}

	/** Taps a tab of the open panel (0 sync, 1 settings). */
	static void aba(FragmentActivity activity, int aba) {
		((FragmentTabHost) activity.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(aba).performClick();
		// Running the queued main-thread work lets the tab switch finish before the caller looks
		// up views.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void panelOpensClosesAndSwitchesTabsOnTheStartScreen() throws Exception {
		MainActivity activity = logado();
		// Tapping the transparent area beside the panel closes it, which takes its tab host out of
		// the view tree.
		activity.findViewById(R.id.containerTransparenciaPainelGerenciador).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(activity.findViewById(R.id.tabHost));

		activity.findViewById(R.id.bt_painel).performClick();
		waitUntil("the panel's sync tab", () -> agencias(activity) == 2);
		assertNotNull(activity.findViewById(R.id.relativeLayoutSincronizarAgora));
		aba(activity, 1);
		// Only the selected tab's content is in the view tree: the settings tab shows the e-mail,
		// drops the agency list and gives its label the highlight colour.
		assertEquals(1, ((FragmentTabHost) activity.findViewById(R.id.tabHost)).getCurrentTab());
		assertEquals(EMAIL, ((TextView) activity.findViewById(R.id.txtEmail)).getText().toString());
		assertNull(activity.findViewById(R.id.listViewImobiliarias));
		assertEquals(Color.parseColor("#4B8FFF"), ((TextView) activity.findViewById(R.id.textViewConfig)).getCurrentTextColor());
		aba(activity, 0);
		assertNotNull(activity.findViewById(R.id.relativeLayoutSincronizarAgora));
		assertNull(activity.findViewById(R.id.bt_logout));

		// The back key closes the panel as well.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(activity.findViewById(R.id.tabHost));
	}

	@Test
	public void panelOpensAndClosesOnTheCatalogue() throws Exception {
		MainActivity main = sincronizado(10);
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.backgroundImageView).performClick();
		// The tap only records the intent, so the catalogue activity is then built from that same
		// intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TelaPrincipalActivity.class.getName(), intent.getComponent().getClassName());
		TelaPrincipalActivity activity = Robolectric.buildActivity(TelaPrincipalActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();

		activity.findViewById(R.id.bt_painel).performClick();
		waitUntil("the panel on the catalogue", () -> agencias(activity) == 2);
		aba(activity, 1);
		// On the catalogue, the settings tab carries a logout button.
		assertNotNull(activity.findViewById(R.id.bt_logout));
		aba(activity, 0);
		// On the catalogue the same button toggles the panel, so a second tap closes it.
		activity.findViewById(R.id.bt_painel).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(activity.findViewById(R.id.tabHost));
	}

	@Test
	public void anAgencyAddedOnTheServerIsLoadedWhenThePanelOpens() throws Exception {
		MainActivity activity = logado();
		// The panel is closed first, so that the next opening loads the agency list after the
		// overlay is in place.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// The overlay makes the server list agency 30 as visible, which adds a third row to the
		// panel and a third record to the database.
		overlay("{\"imobiliarias\": {\"30\": {\"_oculto\": false}}}");
		activity.findViewById(R.id.bt_painel).performClick();
		waitUntil("the third agency in the panel", () -> agencias(activity) == 3);
		Files.deleteIfExists(OVERLAY);
		Repositorio rep = new Repositorio(activity);
		assertEquals(3, rep.listarImobiliarias(EMAIL).size());
		rep.fechar();
	}

	@Test
	public void anAgencyRemovedOnTheServerLeavesThePanel() throws Exception {
		MainActivity activity = logado();
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// Marking agency 20 hidden on the server makes the opening drop it from both the panel and
		// the database, leaving only agency 10.
		overlay("{\"imobiliarias\": {\"20\": {\"_oculto\": true}}}");
		activity.findViewById(R.id.bt_painel).performClick();
		waitUntil("one agency in the panel", () -> agencias(activity) == 1);
		Files.deleteIfExists(OVERLAY);
		Repositorio rep = new Repositorio(activity);
		assertEquals(10, rep.listarImobiliarias(EMAIL).get(0).id);
		rep.fechar();
	}

	@Test
	public void anEmptyServerListResetsTheDatabaseAndShowsTheLogin() throws Exception {
		MainActivity activity = logado();
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// An empty agency list for the user clears the stored user and agencies, and the login
		// panel replaces the management panel.
		overlay("{\"usuarios\": {\"" + EMAIL + "\": {\"imobiliarias\": []}}}");
		activity.findViewById(R.id.bt_painel).performClick();
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null && activity.findViewById(R.id.tabHost) == null);
		Files.deleteIfExists(OVERLAY);
		Repositorio rep = new Repositorio(activity);
		assertNull(rep.buscarUsuarioAtual());
		assertEquals(0, rep.listarImobiliarias(EMAIL).size());
		rep.fechar();
	}

	@Test
	public void choosingTheOtherAgencyMakesItCurrentOnTheStartScreen() throws Exception {
		MainActivity activity = sincronizado(10);
		activity.findViewById(R.id.bt_painel).performClick();
		waitUntil("the panel", () -> agencias(activity) == 2);
		ListView lista = activity.findViewById(R.id.listViewImobiliarias);
		// getView(1, null, lista) builds the second row's view to pass as the clicked view;
		// position and id are both 1, which picks the second of the two agencies.
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
		ShadowLooper.idleMainLooper();

		Repositorio rep = new Repositorio(activity);
		assertEquals(20, rep.buscarImobiliariaAtual(EMAIL).id);
		rep.fechar();
		// The newly chosen agency has no synced data yet, so the status asks for a sync.
		assertEquals(activity.getString(R.string.main_necessario_sincronizar),
				((TextView) activity.findViewById(R.id.txtViewStatus)).getText().toString());
		// The application's current agency is checked only after the panel closes.
		activity.findViewById(R.id.containerTransparenciaPainelGerenciador).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(20, BeViewCache.getApplication(activity).getImobiliaria().id);
	}
}
