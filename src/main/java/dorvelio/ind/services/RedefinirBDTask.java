package dorvelio.ind.services;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.PainelConfigFragment;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.models.Usuario;

/**
 * Redefine o banco de dados e faz o logout. Usada pelo logout e pela redefinicao do banco
 * (PainelConfigFragment) e quando o servidor nao lista nenhuma imobiliaria para o usuario
 * (PainelSincroniaFragment).
 */
public class RedefinirBDTask extends AsyncTask<Void, Void, Void> {
	private Context ctx;
	private Fragment fragmentOrigem;

	/**
	 * The user is not needed here: the tables are emptied for every user, and logout() uses the
	 * fragment's own.
	 */
	public RedefinirBDTask(Context ctx, Fragment painelOrigem, Usuario user) {
		this.ctx = ctx;
		this.fragmentOrigem = painelOrigem;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Repositorio rep = null;
		try {
			rep = new Repositorio(ctx);
			// Empties every table of the app: the tables of DBScript.SCRIPT_DATABASE_DELETE, in its
			// order, after Historico. The tables themselves stay. The Realm data (usage logs, licence
			// record) is not part of this database and is kept.
			rep.remover(Repositorio.TABELA_HISTORICO, null, null);
			rep.remover(Repositorio.TABELA_ARQUIVOS, null, null);
			rep.remover(Repositorio.TABELA_PANORAMICAS, null, null);
			rep.remover(Repositorio.TABELA_IMOVEIS, null, null);
			rep.remover(Repositorio.TABELA_IMOBILIARIAS, null, null);
			// With the Usuarios rows goes the stored password, so no user is current afterwards.
			rep.remover(Repositorio.TABELA_USUARIOS, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rep != null)
				rep.fechar();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// The config fragment finishes with its logout: it closes the panel and shows the login.
			// Any other origin (the sync panel) closes the panel and asks its activity for the
			// login.
			if (fragmentOrigem instanceof PainelConfigFragment) {
				((PainelConfigFragment) fragmentOrigem).logout();
			} else {
				((FragmentPanelListener) ctx).detachPainelFragment();
				((FragmentPanelListener) ctx).attachLoginFragment();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
