/*
 * Robolectric tests of what a tap on the start screen's background image does. With agency 10
 * synced, it starts the catalogue activity and adds no licence-notice fragment. Before any sync,
 * it opens the management panel and starts nothing. The second test nulls the agency's background
 * and reduced logo in the database, builds a fresh start screen, and goes on through the catalogue
 * grid to a detail screen. Robolectric does not launch started activities, so each next screen is
 * built from the intent the previous one left in its shadow's queue.
 */
package dorvelio.ind;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dorvelio.ind.database.Repositorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a tap on the start screen opens the catalogue of a synced agency. */
public class CatalogoTest extends AppTestBase {

	@Test
	public void tapOnTheStartScreenOfASyncedAgencyOpensTheCatalogue() throws Exception {
		// Comes from the shared base class, with agency 10 already synced.
		MainActivity activity = sincronizado(10);
		// Drops intents started during setup, so getNextStartedActivity below sees only what the
		// tap started.
		shadowOf(activity).clearNextStartedActivities();

		activity.findViewById(R.id.backgroundImageView).performClick();
		waitUntil("the main looper", () -> true);

		Intent catalogo = shadowOf(activity).getNextStartedActivity();
		assertNotNull(catalogo);
		assertEquals(TelaPrincipalActivity.class.getName(), catalogo.getComponent().getClassName());
		// With no fragment under the licence-notice tag, the tap went straight to the catalogue.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_aviso_licenca"));
	}

	@Test
	public void anAgencyWithoutBackgroundAndReducedLogoStillShowsItsStartScreenCatalogueAndDetails() throws Exception {
		sincronizado(10);
		Repositorio rep = new Repositorio(RuntimeEnvironment.getApplication());
		ContentValues semImagens = new ContentValues();
		semImagens.putNull("background");
		semImagens.putNull("logomarca_reduzida");
		// Only row id 10 of the agencies table loses its two image columns. The repository is
		// closed before the new activity reads the database.
		rep.atualizar("Imobiliarias", semImagens, "id = ?", new String[] {"10"});
		rep.fechar();

		// The start screen is built only after the update, so it loads the agency without images.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(activity.getString(R.string.main_toque_iniciar), ((TextView) activity.findViewById(R.id.txtViewStatus)).getText().toString());
		activity.findViewById(R.id.backgroundImageView).performClick();
		// iniciada waits for the intent the tap started, and the catalogue is built from it.
		TelaPrincipalActivity catalogo = Robolectric.buildActivity(TelaPrincipalActivity.class,
				DetalhesTest.iniciada(activity, TelaPrincipalActivity.class)).setup().get();
		TelaPrincipalTest.esperaGrade(catalogo, "1001", "1002", "1003", "1004");

		GridView grade = TelaPrincipalTest.grade(catalogo);
		grade.performItemClick(grade.getAdapter().getView(0, null, grade), 0, 0);
		// The test passes only if building, pausing and resuming the detail screen throws nothing.
		Robolectric.buildActivity(TelaDetalhesImovelActivity.class, DetalhesTest.iniciada(catalogo, TelaDetalhesImovelActivity.class))
				.setup().pause().resume();
	}

	@Test
	public void tapBeforeTheAgencyIsSyncedOpensTheManagementPanelInstead() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a sync, the start screen first offers the login panel, which may appear only
		// after queued work.
		waitUntil("the login panel", () -> activity.findViewById(R.id.bt_login) != null);
		((EditText) activity.findViewById(R.id.txtLogin)).setText(EMAIL);
		((EditText) activity.findViewById(R.id.txtSenha)).setText(SENHA);
		activity.findViewById(R.id.bt_login).performClick();
		waitUntil("the management panel", () -> activity.getSupportFragmentManager().findFragmentByTag("painel_fragment") != null);
		activity.onBackPressed();
		waitUntil("the panel closed", () -> activity.getSupportFragmentManager().findFragmentByTag("painel_fragment") == null);
		// Once the panel is closed, the status text asks for a sync instead of inviting a tap.
		assertEquals(activity.getString(R.string.main_necessario_sincronizar), ((TextView) activity.findViewById(R.id.txtViewStatus)).getText().toString());
		shadowOf(activity).clearNextStartedActivities();

		activity.findViewById(R.id.backgroundImageView).performClick();
		waitUntil("the management panel", () -> activity.getSupportFragmentManager().findFragmentByTag("painel_fragment") != null);
		// A tap before sync reopens the panel but starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
