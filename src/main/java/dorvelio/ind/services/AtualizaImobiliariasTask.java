package dorvelio.ind.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;

import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.JData;

import java.util.Arrays;
import java.util.List;

/**
 * Atualiza as imobiliarias do usuario quando o painel de sincronia encontra no servidor uma lista
 * diferente da local (PainelSincroniaFragment.validaImobiliariasNovas). As atividades fecham o
 * painel logo apos o execute, e esta task o abre de novo ao terminar.
 */
public class AtualizaImobiliariasTask extends AsyncTask<Void, Void, Void> {
	private Activity ctx;
	private Usuario usuario;
	private LoginTask loginTask;
	ProgressDialog progressDialog;

	public AtualizaImobiliariasTask(Activity ctx, Usuario user, boolean _isPhone) {
		this.ctx = ctx;
		this.usuario = user;
		this.progressDialog = new ProgressDialog(ctx);
		// Same request, parsing and inserts as the login. LoginTask shows its error messages
		// through the panel fragment, which the callers close right after execute, so none is
		// passed: on those paths getImobiliarias throws, doInBackground catches it, and the panel
		// reopens with the agencies it had.
		this.loginTask = new LoginTask(ctx, user, null, _isPhone);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// As in LoginTask: the orientation is locked so a rotation does not recreate the activity
		// that reopens the panel at the end.
		int currentOrientation = ctx.getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		progressDialog.setTitle(R.string.login_task_atualizando_empresas);
		progressDialog.setMessage(ctx.getString(R.string.login_task_atualizando_empresas));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Inserts the agencies that are new. The ones already stored keep their rows (and their
			// sync state), because the insert of an existing id fails.
			loginTask.getImobiliarias();

			removeImobiliariasExcluidas();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Remove as imobiliarias que o servidor nao lista mais para o usuario. getImobiliarias so
	 * insere, e sem esta remocao o painel acharia as listas diferentes a cada abertura.
	 */
	private void removeImobiliariasExcluidas() throws Exception {
		// Same request and reduction of the reply as PainelSincroniaFragment.validaImobiliariasNovas.
		String resultado = JData.readJson("GET", Constants.API_IMOBILIARIA_BY_LICENCA_EMAIL + usuario.email, ctx, usuario);
		// Error replies come back as a status code ("401", "erro", ...), never as a JSON array.
		if (!resultado.trim().startsWith("["))
			return;
		List<String> ids = Arrays.asList(resultado.replace("\"", "").replace("[", "").replace(" ", "").replace("]", "").trim().split(","));

		Repositorio rep = new Repositorio(ctx);
		try {
			for (Imobiliaria imobiliaria : rep.listarImobiliarias(usuario.email)) {
				if (!ids.contains(String.valueOf(imobiliaria.id)))
					rep.remover(Repositorio.TABELA_IMOBILIARIAS, "id = ? AND usuario = ?",
							new String[]{String.valueOf(imobiliaria.id), usuario.email});
			}
		} finally {
			rep.fechar();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			progressDialog.dismiss();
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			// Reopens the panel, as PainelSincroniaFragment.finalizaDownloadImobiliariasNovas does
			// after LoginTask. BeViewCache ajustar_lista, set before the refresh, makes the new
			// panel select the cached agency again.
			((FragmentPanelListener) ctx).attachPainelFragment(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
