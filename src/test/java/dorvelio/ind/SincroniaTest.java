/*
 * Checks what a sync of agency 10 leaves behind: the stored properties by id, the downloaded
 * images and documents on disk, and the logs posted to the server. sincronizado(10) returns a
 * start screen after a first sync; later syncs go through the panel's sync-now row and its confirm
 * dialog. Server posts are counted before each step, and only the posts added after that count are
 * searched. ids lists agency 10's stored property ids in ascending order. Overlays that change
 * server records are removed after every test.
 */
package dorvelio.ind;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.utility.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: the management panel synchronises the selected agency (record, properties, files, logs). */
public class SincroniaTest extends AppTestBase {

	@After
	public void semOverlay() throws Exception {
		Files.deleteIfExists(OVERLAY);
	}

	@Test
	public void syncStoresPropertiesAndFilesAndPostsTheSyncLog() throws Exception {
		// Posts from earlier tests may already be recorded, so this count limits the search to the
		// posts this test causes.
		int logs = posts("logs.example", "log_synchronization").size();
		MainActivity activity = sincronizado(10);

		assertEquals("[101, 102, 103, 104]", ids(activity).toString());
		assertTrue(new File("/data/data/dorvelio.ind/horizonte_fundo.png").isFile());
		assertTrue(new File("/data/data/dorvelio.ind/imovel101_principal.jpeg").isFile());
		assertTrue(new File("/data/data/dorvelio.ind/imovel101_sala.jpeg").isFile());
		assertTrue(new File(Constants.APP_DIR_EXTERNO + "imovel101_tabela_precos.pdf").isFile());
		assertTrue(new File(Constants.APP_DIR_IMGS_PANORAMICAS + "imovel101_pano_frente.jpeg").isFile());
		List<String> enviados = posts("logs.example", "log_synchronization");
		// The message argument prints the new posts if none of them carries agency 10 with udid
		// 501.
		assertTrue(enviados.subList(logs, enviados.size()).toString(), enviados.subList(logs, enviados.size()).stream()
				.anyMatch(log -> log.contains("\"real_estate_id\":10") && log.contains("\"udid_id\":501")));
	}

	@Test
	public void secondSyncRemovesThePropertyTheServerDroppedAndPostsTheUsageLogs() throws Exception {
		MainActivity activity = sincronizado(10);
		Repositorio rep = new Repositorio(activity);
		// A usage log is stored before the sync so that the sync has one to upload.
		new DAOLogUse(activity, rep.buscarImobiliariaAtual(EMAIL), rep.buscarUsuarioAtual()).insertLogUse();
		rep.fechar();
		int usos = posts("logs.example", "user_use-log").size();
		// Property 103 is hidden on the server, so this sync has one stored property to drop.
		overlay("{\"imoveis\": {\"103\": {\"_oculto\": true}}}");

		activity.findViewById(R.id.bt_painel).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.relativeLayoutSincronizarAgora).performClick();
		// Sync now asks for confirmation, and the positive button starts the sync.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		View progresso = activity.findViewById(R.id.linearLayoutAtualizarStatusSincronizazao);
		// The progress area is visible right after confirming, while the sync runs.
		assertEquals(View.VISIBLE, progresso.getVisibility());
		List<String> vistos = new ArrayList<>();
		String sincronizada = activity.getString(R.string.main_toque_iniciar);
		// Each poll records any new progress text, because the text changes during the sync and
		// only this recorded history can be checked afterwards. The sync counts as over once the
		// panel list is gone and the status shows the tap-to-start text.
		waitUntil("the synced start screen", () -> {
			TextView texto = activity.findViewById(R.id.textProgressoSincronizacao);
			if (texto != null && !vistos.contains(texto.getText().toString()))
				vistos.add(texto.getText().toString());
			return activity.findViewById(R.id.listViewImobiliarias) == null
					&& sincronizada.equals(((TextView) activity.findViewById(R.id.txtViewStatus)).getText().toString());
		});
		Files.deleteIfExists(OVERLAY);

		assertEquals("[101, 102, 104]", ids(activity).toString());
		// startsWith is used because the progress text only has to begin with the saved-properties
		// string.
		assertTrue(vistos.toString(), vistos.stream().anyMatch(t -> t.startsWith(activity.getString(R.string.fragment_sincronia_imoveis_salvos))));
		List<String> enviados = posts("logs.example", "user_use-log");
		assertTrue(enviados.subList(usos, enviados.size()).toString(), enviados.subList(usos, enviados.size()).stream()
				.anyMatch(log -> log.contains("\"email\":\"" + EMAIL + "\"") && log.contains("\"real_estate_id\":10")));
	}

	@Test
	public void recordsTheAppCannotReadAreSkippedAndTheSyncStillEnds() throws Exception {
		// A property with an unreadable field: the others are stored.
		overlay("{\"imoveis\": {\"104\": {\"suites\": \"muitas\"}}}");
		// The unreadable suites value makes property 104 fail to be read, while 101 to 103 are
		// stored.
		MainActivity activity = sincronizado(10);
		assertEquals("[101, 102, 103]", ids(activity).toString());

		// The agency's record with an unreadable date: the sync still ends by saving the agency.
		Repositorio rep = new Repositorio(activity);
		ContentValues antiga = new ContentValues();
		// A known last-sync value is written, so any change to it shows that the agency record was
		// saved again.
		antiga.put("ultima_sincronizacao", "2020-01-01 00:00:00");
		rep.atualizar("Imobiliarias", antiga, "id = ?", new String[] {"10"});
		rep.fechar();
		// The property change is repeated alongside the unreadable agency date, so 104 stays
		// unreadable in this sync as well.
		overlay("{\"imoveis\": {\"104\": {\"suites\": \"muitas\"}}, \"imobiliarias\": {\"10\": {\"updated_at\": \"sem data\"}}}");
		activity.findViewById(R.id.bt_painel).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.relativeLayoutSincronizarAgora).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each poll opens and closes its own Repositorio to read the stored last-sync value.
		waitUntil("the agency saved at the end of the sync", () -> {
			Repositorio r = new Repositorio(activity);
			String ultima = r.buscarImobiliariaAtual(EMAIL).data_ultima_sincronizacao;
			r.fechar();
			return !"2020-01-01 00:00:00".equals(ultima);
		});
		// The unreadable property is still absent after the second sync.
		assertEquals("[101, 102, 103]", ids(activity).toString());
	}

	static List<Long> ids(MainActivity activity) {
		Repositorio rep = new Repositorio(activity);
		List<Long> ids = new ArrayList<>();
		// Ordering by id lets the list's string form be compared directly with the expected text.
		for (Imovel imovel : rep.listarImoveis("imobiliaria_id = 10", "id ASC", false))
			ids.add(imovel.id);
		rep.fechar();
		return ids;
	}
}
